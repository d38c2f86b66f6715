/*
 * Wraps the barcode_details_fragment layout, giving typed access to its ConstraintLayout root and
 * twelve children: nine TextViews, one nested ConstraintLayout and two MaterialButtons. Either
 * inflate overload ends in bind. bind looks up all twelve ids in the order the fields are declared
 * and only then builds the binding. The first absent id stops bind with a NullPointerException
 * naming it, so every public field of a returned binding is non-null.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.google.android.material.button.MaterialButton;

public final class BarcodeDetailsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field name here matches the R.id constant that bind uses to find it, including this
   * capitalised one.
   */
  @NonNull
  public final TextView BLsTextView;

  @NonNull
  public final TextView barcodeStaticTextView;

  @NonNull
  public final TextView barcodeTextView;

  /**
   * Found by id under the root, unlike the root itself, so it is a separate view from the one
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView makeModelTextView;

  /**
   * findChildViewById is generic, so the cast to MaterialButton happens at the assignment in bind.
   * A view with this id of another class throws ClassCastException there rather than reporting a
   * missing id.
   */
  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final TextView staticBLTextView;

  @NonNull
  public final TextView staticMakeModelTextView;

  @NonNull
  public final TextView staticVinTextView;

  @NonNull
  public final TextView vinTextView;

  @NonNull
  public final TextView workflowTitleTextView;

  /**
   * Private and called only from bind. Its twelve child parameters are positional, so their order
   * must match the constructor call at the end of bind.
   */
  private BarcodeDetailsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView BLsTextView, @NonNull TextView barcodeStaticTextView,
      @NonNull TextView barcodeTextView, @NonNull ConstraintLayout contentContainer,
      @NonNull TextView makeModelTextView, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull TextView staticBLTextView,
      @NonNull TextView staticMakeModelTextView, @NonNull TextView staticVinTextView,
      @NonNull TextView vinTextView, @NonNull TextView workflowTitleTextView) {
    this.rootView = rootView;
    this.BLsTextView = BLsTextView;
    this.barcodeStaticTextView = barcodeStaticTextView;
    this.barcodeTextView = barcodeTextView;
    this.contentContainer = contentContainer;
    this.makeModelTextView = makeModelTextView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.staticBLTextView = staticBLTextView;
    this.staticMakeModelTextView = staticMakeModelTextView;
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
  public static BarcodeDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so only when requested, and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.barcode_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeDetailsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      // The lookups follow a fixed order and the block is left at the first null. If both
      // vinTextView and workflowTitleTextView are absent, only vinTextView is reported.
      id = R.id.BLsTextView;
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

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.makeModelTextView;
      TextView makeModelTextView = ViewBindings.findChildViewById(rootView, id);
      if (makeModelTextView == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.staticBLTextView;
      TextView staticBLTextView = ViewBindings.findChildViewById(rootView, id);
      if (staticBLTextView == null) {
        break missingId;
      }

      id = R.id.staticMakeModelTextView;
      TextView staticMakeModelTextView = ViewBindings.findChildViewById(rootView, id);
      if (staticMakeModelTextView == null) {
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

      // Nine of the arguments share the type TextView, so swapping two of them here would still
      // compile but would bind fields to the wrong views. Keep this order aligned with the
      // constructor parameters. The root cast throws ClassCastException if the top view is not a
      // ConstraintLayout.
      return new BarcodeDetailsFragmentBinding((ConstraintLayout) rootView, BLsTextView,
          barcodeStaticTextView, barcodeTextView, contentContainer, makeModelTextView,
          primaryButton, secondaryButton, staticBLTextView, staticMakeModelTextView,
          staticVinTextView, vinTextView, workflowTitleTextView);
    }
    // id still holds the constant that failed; for example, a missing primaryButton yields a
    // message ending in that button's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
