/*
 * Wraps the barcode_search_progress layout: the inflate overloads build the view tree and pass its
 * root to bind. bind looks up the progress indicator, the error image and the success text by id,
 * then either returns an object holding them or throws naming the first id it could not find. The
 * root, cast to ConstraintLayout, fills both the private root field and resultsSuccessContainer,
 * so the two refer to one view.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class BarcodeSearchProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircularProgressIndicator circularProgressIndicator;

  @NonNull
  public final ImageView errorIndicatorView;

  /**
   * Same object as rootView: bind assigns the cast root here instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  @NonNull
  public final TextView successTextView;

  private BarcodeSearchProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularProgressIndicator circularProgressIndicator,
      @NonNull ImageView errorIndicatorView, @NonNull ConstraintLayout resultsSuccessContainer,
      @NonNull TextView successTextView) {
    this.rootView = rootView;
    this.circularProgressIndicator = circularProgressIndicator;
    this.errorIndicatorView = errorIndicatorView;
    this.resultsSuccessContainer = resultsSuccessContainer;
    this.successTextView = successTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeSearchProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeSearchProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view, so the root is attached once, below, only when asked; with
    // attachToParent true and a null parent, parent.addView throws.
    View root = inflater.inflate(R.layout.barcode_search_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeSearchProgressBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in a fixed order and the first null breaks out, so with both
    // circularProgressIndicator and errorIndicatorView absent the message names only
    // circularProgressIndicator.
    missingId: {
      id = R.id.circularProgressIndicator;
      CircularProgressIndicator circularProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressIndicator == null) {
        break missingId;
      }

      id = R.id.errorIndicatorView;
      ImageView errorIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (errorIndicatorView == null) {
        break missingId;
      }

      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      id = R.id.successTextView;
      TextView successTextView = ViewBindings.findChildViewById(rootView, id);
      if (successTextView == null) {
        break missingId;
      }

      return new BarcodeSearchProgressBinding((ConstraintLayout) rootView, circularProgressIndicator,
          errorIndicatorView, resultsSuccessContainer, successTextView);
    }
    // getResourceName turns the int id into a name of the form package:id/entry for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
