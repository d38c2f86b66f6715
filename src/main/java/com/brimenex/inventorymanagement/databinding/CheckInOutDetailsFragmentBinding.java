/*
 * Binds the check_in_out_details_fragment layout, exposing twelve child views (eight TextViews, a
 * LinearLayout, a NestedScrollView, a MaterialButton and an inner ConstraintLayout) alongside the
 * ConstraintLayout root. Both inflate overloads inflate the layout and delegate to bind, so every
 * construction path runs the same lookups. bind fetches each child by id in a fixed sequence and
 * builds the object only once all twelve are found; otherwise it throws naming the first one
 * missing.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.google.android.material.button.MaterialButton;

public final class CheckInOutDetailsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Name matches the view id R.id.BLsTextView exactly, leading capitals included, so renaming the
   * id in the layout changes this field name.
   */
  @NonNull
  public final TextView BLsTextView;

  @NonNull
  public final TextView barcodeStaticTextView;

  @NonNull
  public final TextView barcodeTextView;

  @NonNull
  public final LinearLayout checkInOutReasonsContainer;

  @NonNull
  public final NestedScrollView checkinOutScrollView;

  @NonNull
  public final MaterialButton completeCheckInOutButton;

  /**
   * A child found by id, not the root, unlike resultsSuccessContainer and reasonsRootView in the
   * other bindings, which alias their roots.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView staticBLTextView;

  @NonNull
  public final TextView staticSelectReasonTextView;

  @NonNull
  public final TextView staticVinTextView;

  @NonNull
  public final TextView vinTextView;

  @NonNull
  public final TextView workflowTitleTextView;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private CheckInOutDetailsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView BLsTextView, @NonNull TextView barcodeStaticTextView,
      @NonNull TextView barcodeTextView, @NonNull LinearLayout checkInOutReasonsContainer,
      @NonNull NestedScrollView checkinOutScrollView,
      @NonNull MaterialButton completeCheckInOutButton, @NonNull ConstraintLayout contentContainer,
      @NonNull TextView staticBLTextView, @NonNull TextView staticSelectReasonTextView,
      @NonNull TextView staticVinTextView, @NonNull TextView vinTextView,
      @NonNull TextView workflowTitleTextView) {
    this.rootView = rootView;
    this.BLsTextView = BLsTextView;
    this.barcodeStaticTextView = barcodeStaticTextView;
    this.barcodeTextView = barcodeTextView;
    this.checkInOutReasonsContainer = checkInOutReasonsContainer;
    this.checkinOutScrollView = checkinOutScrollView;
    this.completeCheckInOutButton = completeCheckInOutButton;
    this.contentContainer = contentContainer;
    this.staticBLTextView = staticBLTextView;
    this.staticSelectReasonTextView = staticSelectReasonTextView;
    this.staticVinTextView = staticVinTextView;
    this.vinTextView = vinTextView;
    this.workflowTitleTextView = workflowTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckInOutDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckInOutDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent without
    // adding it; the addView below does the attaching, and throws if attachToParent is true while
    // parent is null.
    View root = inflater.inflate(R.layout.check_in_out_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckInOutDetailsFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Example: if the layout lacks vinTextView, the first ten lookups succeed, id is then set to
    // R.id.vinTextView, findChildViewById returns null, and the break skips workflowTitleTextView
    // and the return, so the message ends with vinTextView's resource name and the ten views
    // already found are dropped.
    missingId: {
      id = R.id.BLsTextView;
      // findChildViewById searches each child subtree of rootView in order, so a view can sit at
      // any depth, the first match wins on a duplicate id, and the root's own id is never matched.
      TextView BLsTextView = ViewBindings.findChildViewById(rootView, id);
      if (BLsTextView == null) {
        break missingId;
      }

      id = R.id.barcodeStaticTextView;
      TextView barcodeStaticTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeStaticTextView == null) {
        break missingId;
      }

      id = R.id.barcodeTextView;
      TextView barcodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTextView == null) {
        break missingId;
      }

      id = R.id.checkInOutReasonsContainer;
      LinearLayout checkInOutReasonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInOutReasonsContainer == null) {
        break missingId;
      }

      id = R.id.checkinOutScrollView;
      NestedScrollView checkinOutScrollView = ViewBindings.findChildViewById(rootView, id);
      if (checkinOutScrollView == null) {
        break missingId;
      }

      id = R.id.completeCheckInOutButton;
      MaterialButton completeCheckInOutButton = ViewBindings.findChildViewById(rootView, id);
      if (completeCheckInOutButton == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.staticBLTextView;
      TextView staticBLTextView = ViewBindings.findChildViewById(rootView, id);
      if (staticBLTextView == null) {
        break missingId;
      }

      id = R.id.staticSelectReasonTextView;
      TextView staticSelectReasonTextView = ViewBindings.findChildViewById(rootView, id);
      if (staticSelectReasonTextView == null) {
        break missingId;
      }

      id = R.id.staticVinTextView;
      TextView staticVinTextView = ViewBindings.findChildViewById(rootView, id);
      if (staticVinTextView == null) {
        break missingId;
      }

      id = R.id.vinTextView;
      TextView vinTextView = ViewBindings.findChildViewById(rootView, id);
      if (vinTextView == null) {
        break missingId;
      }

      id = R.id.workflowTitleTextView;
      TextView workflowTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (workflowTitleTextView == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a root that is not a ConstraintLayout but
      // has every child fails with ClassCastException, not the missing-view exception.
      return new CheckInOutDetailsFragmentBinding((ConstraintLayout) rootView, BLsTextView,
          barcodeStaticTextView, barcodeTextView, checkInOutReasonsContainer, checkinOutScrollView,
          completeCheckInOutButton, contentContainer, staticBLTextView, staticSelectReasonTextView,
          staticVinTextView, vinTextView, workflowTitleTextView);
    }
    // getResourceName maps the int id to a package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
