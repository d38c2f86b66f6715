/*
 * Provides the verify dialog's LinearLayout with its title text and okay button as typed fields. A
 * caller inflates the layout or binds an existing view. bind confirms both children exist under
 * the LinearLayout root before building the holder, so the fields are non-null once an instance
 * exists.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class VerifyDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button okayButton;

  @NonNull
  public final TextView titleTextView;

  /**
   * Only bind calls this, after both lookups succeed.
   */
  private VerifyDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button okayButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.okayButton = okayButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below so this call returns the LinearLayout root itself. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.verify_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyDialogFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id is left holding that view's id for the error message.
    int id;
    missingId: {
      id = R.id.okayButton;
      Button okayButton = ViewBindings.findChildViewById(rootView, id);
      if (okayButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // A root of another type makes this cast throw ClassCastException rather than the
      // missing-view error.
      return new VerifyDialogFragmentBinding((LinearLayout) rootView, okayButton, titleTextView);
    }
    // Only reached via a break, with id naming okayButton or titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
