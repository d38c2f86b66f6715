/*
 * Binds the manual entry screen: an edit text for input and a confirm button, under a
 * ConstraintLayout root. inflate turns the layout into views and bind resolves both children, so
 * the pair is available only through a successful bind.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.google.android.material.button.MaterialButton;

public final class ManualEntryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final EditText manualEditText;

  private ManualEntryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton confirmButton, @NonNull EditText manualEditText) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.manualEditText = manualEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualEntryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualEntryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to that
    // parent and still returns the root for bind.
    View root = inflater.inflate(R.layout.manual_entry_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualEntryFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookup order is confirmButton, then manualEditText. If both are absent, the error names
    // confirmButton, since the first break stops further lookups.
    missingId: {
      id = R.id.confirmButton;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.manualEditText;
      EditText manualEditText = ViewBindings.findChildViewById(rootView, id);
      if (manualEditText == null) {
        break missingId;
      }

      // The root cast succeeds only for a ConstraintLayout root; any other root type throws
      // ClassCastException here, after both lookups have passed.
      return new ManualEntryFragmentBinding((ConstraintLayout) rootView, confirmButton,
          manualEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required id is reported through this NullPointerException instead of
    // yielding a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
