/*
 * Wraps the assignment_results_in_progress layout, exposing its ConstraintLayout root and five
 * views: two TextViews, an ImageView, a Button and the container, which is the root itself.
 * inflate creates the tree and hands it to bind. bind looks up four children by id in a fixed
 * order and stops at the first missing one with a NullPointerException naming it. The root is cast
 * to ConstraintLayout twice, once for the container field and once for the private root, so both
 * fields refer to one object.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class AssignmentResultsInProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView barcodeValueTextView;

  @NonNull
  public final ImageView inProgressCheckMark;

  /**
   * The same instance that getRoot returns; it is not searched for by id.
   */
  @NonNull
  public final ConstraintLayout inProgressContainer;

  @NonNull
  public final Button rescanButton;

  @NonNull
  public final TextView vinValueTextView;

  private AssignmentResultsInProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView barcodeValueTextView, @NonNull ImageView inProgressCheckMark,
      @NonNull ConstraintLayout inProgressContainer, @NonNull Button rescanButton,
      @NonNull TextView vinValueTextView) {
    this.rootView = rootView;
    this.barcodeValueTextView = barcodeValueTextView;
    this.inProgressCheckMark = inProgressCheckMark;
    this.inProgressContainer = inProgressContainer;
    this.rescanButton = rescanButton;
    this.vinValueTextView = vinValueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentResultsInProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentResultsInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; the addView below does so when asked, and it fails on
    // a null parent.
    View root = inflater.inflate(R.layout.assignment_results_in_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentResultsInProgressBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      // Every lookup sets id first, so a failure reports the view that was being searched for.
      id = R.id.barcodeValueTextView;
      TextView barcodeValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeValueTextView == null) {
        break missingId;
      }

      id = R.id.inProgressCheckMark;
      ImageView inProgressCheckMark = ViewBindings.findChildViewById(rootView, id);
      if (inProgressCheckMark == null) {
        break missingId;
      }

      // Taken directly from the root between lookups, so id still holds R.id.inProgressCheckMark
      // here and a failure can never report this container. A wrong root type throws
      // ClassCastException at this point, before rescanButton is checked.
      ConstraintLayout inProgressContainer = (ConstraintLayout) rootView;

      id = R.id.rescanButton;
      Button rescanButton = ViewBindings.findChildViewById(rootView, id);
      if (rescanButton == null) {
        break missingId;
      }

      id = R.id.vinValueTextView;
      TextView vinValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (vinValueTextView == null) {
        break missingId;
      }

      return new AssignmentResultsInProgressBinding((ConstraintLayout) rootView,
          barcodeValueTextView, inProgressCheckMark, inProgressContainer, rescanButton,
          vinValueTextView);
    }
    // For example, with barcodeValueTextView and inProgressCheckMark present but rescanButton
    // absent, the message names rescanButton and vinValueTextView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
