/*
 * Wraps the arrival_fragment layout, giving typed access to its LinearLayoutCompat root and four
 * child views: a ConstraintLayout, a TextView, a LinearLayout and a FrameLayout. Both inflate
 * overloads create the view tree, detached or attached, and end in bind. bind resolves the four
 * children in declaration order and builds the binding only when all of them exist. A missing
 * child aborts with a NullPointerException carrying that child's resource name, so no instance
 * with absent views is ever handed out.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class ArrivalFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout arrivalContainer;

  @NonNull
  public final TextView helpTextView;

  @NonNull
  public final LinearLayout helperLayout;

  @NonNull
  public final FrameLayout scannerContainer;

  /**
   * Only bind calls this, and only after each argument has been checked for null.
   */
  private ArrivalFragmentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout arrivalContainer, @NonNull TextView helpTextView,
      @NonNull LinearLayout helperLayout, @NonNull FrameLayout scannerContainer) {
    this.rootView = rootView;
    this.arrivalContainer = arrivalContainer;
    this.helpTextView = helpTextView;
    this.helperLayout = helperLayout;
    this.scannerContainer = scannerContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ArrivalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArrivalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false for the inflater; the explicit addView below handles attaching and
    // throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.arrival_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArrivalFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      // The lookups run in a fixed order and the block is left at the first failure. If both
      // helpTextView and scannerContainer are absent, only helpTextView is reported.
      id = R.id.arrivalContainer;
      ConstraintLayout arrivalContainer = ViewBindings.findChildViewById(rootView, id);
      if (arrivalContainer == null) {
        break missingId;
      }

      id = R.id.helpTextView;
      TextView helpTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTextView == null) {
        break missingId;
      }

      id = R.id.helperLayout;
      LinearLayout helperLayout = ViewBindings.findChildViewById(rootView, id);
      if (helperLayout == null) {
        break missingId;
      }

      id = R.id.scannerContainer;
      FrameLayout scannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (scannerContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new ArrivalFragmentBinding((LinearLayoutCompat) rootView, arrivalContainer,
          helpTextView, helperLayout, scannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
