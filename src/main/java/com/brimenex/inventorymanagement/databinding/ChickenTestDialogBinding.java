/*
 * Binds the chicken_test_dialog layout, a ConstraintLayout root with three required TextViews:
 * detailsText1, detailsText2 and titleTextView. inflate builds the tree, and bind looks the three
 * up by id, returning the binding or throwing a NullPointerException that names the first absent
 * id.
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

public final class ChickenTestDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView detailsText1;

  @NonNull
  public final TextView detailsText2;

  @NonNull
  public final TextView titleTextView;

  private ChickenTestDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView detailsText1, @NonNull TextView detailsText2,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.detailsText1 = detailsText1;
    this.detailsText2 = detailsText2;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChickenTestDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChickenTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root gets layout params from parent without being added;
    // addView below attaches it on request and fails if parent is null.
    View root = inflater.inflate(R.layout.chicken_test_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChickenTestDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Checked in the order detailsText1, detailsText2, titleTextView; with detailsText2 missing,
    // id is R.id.detailsText2 at the break and titleTextView is never looked up.
    missingId: {
      id = R.id.detailsText1;
      TextView detailsText1 = ViewBindings.findChildViewById(rootView, id);
      if (detailsText1 == null) {
        break missingId;
      }

      id = R.id.detailsText2;
      TextView detailsText2 = ViewBindings.findChildViewById(rootView, id);
      if (detailsText2 == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ChickenTestDialogBinding((ConstraintLayout) rootView, detailsText1, detailsText2,
          titleTextView);
    }
    // getResourceName maps the int id to a package:id/entry string; if the id cannot be resolved
    // it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
