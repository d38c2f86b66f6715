/*
 * Binds the scan failure layout: an action button, an error icon, an error text and a contents
 * layout, with the ConstraintLayout root also exposed as resultsSuccessContainer. inflate hands
 * the inflated root to bind. bind looks up the four children in order, then casts the root for the
 * container field, and either returns the binding or throws naming the first absent view.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.google.android.material.button.MaterialButton;

public final class ScanFailureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView errorIndicatorView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final LinearLayout resultsContents;

  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  private ScanFailureBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageView errorIndicatorView,
      @NonNull TextView errorTextView, @NonNull LinearLayout resultsContents,
      @NonNull ConstraintLayout resultsSuccessContainer) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.errorIndicatorView = errorIndicatorView;
    this.errorTextView = errorTextView;
    this.resultsContents = resultsContents;
    this.resultsSuccessContainer = resultsSuccessContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanFailureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself for bind; the parent, if given, only
    // supplies layout params until the optional addView.
    View root = inflater.inflate(R.layout.scan_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanFailureBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.errorIndicatorView;
      ImageView errorIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (errorIndicatorView == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      // If actionButton, errorIndicatorView and errorTextView are found but resultsContents is
      // absent, id still holds R.id.resultsContents when the break exits, so the message names it.
      id = R.id.resultsContents;
      LinearLayout resultsContents = ViewBindings.findChildViewById(rootView, id);
      if (resultsContents == null) {
        break missingId;
      }

      // The root is cast for resultsSuccessContainer only after all four lookups succeed, so a
      // missing child is reported by id even when the root type is also wrong. A root that is not
      // a ConstraintLayout throws ClassCastException here.
      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      return new ScanFailureBinding((ConstraintLayout) rootView, actionButton, errorIndicatorView,
          errorTextView, resultsContents, resultsSuccessContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
