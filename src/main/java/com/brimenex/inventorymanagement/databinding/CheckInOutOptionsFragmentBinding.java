/*
 * Binds the check_in_out_options_fragment layout, whose root is a LinearLayout. bind finds the
 * primary and secondary reason containers and subReasonTextView by id, while reasonsRootView is
 * the root itself, so it and getRoot() return the same view.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class CheckInOutOptionsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout primaryReasonsContainer;

  @NonNull
  public final LinearLayout reasonsRootView;

  @NonNull
  public final LinearLayout secondaryReasonsContainer;

  @NonNull
  public final TextView subReasonTextView;

  private CheckInOutOptionsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout primaryReasonsContainer, @NonNull LinearLayout reasonsRootView,
      @NonNull LinearLayout secondaryReasonsContainer, @NonNull TextView subReasonTextView) {
    this.rootView = rootView;
    this.primaryReasonsContainer = primaryReasonsContainer;
    this.reasonsRootView = reasonsRootView;
    this.secondaryReasonsContainer = secondaryReasonsContainer;
    this.subReasonTextView = subReasonTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckInOutOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckInOutOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout params; the root is added below only
    // when attachToParent is true, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.check_in_out_options_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckInOutOptionsFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Checks run as primaryReasonsContainer, secondaryReasonsContainer, subReasonTextView; with
    // only the last missing, id ends as R.id.subReasonTextView and the two containers already
    // found are dropped.
    missingId: {
      id = R.id.primaryReasonsContainer;
      LinearLayout primaryReasonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (primaryReasonsContainer == null) {
        break missingId;
      }

      // Assigned between lookups but cannot fail the null check; a root that is not a LinearLayout
      // makes this cast throw ClassCastException before secondaryReasonsContainer is checked.
      LinearLayout reasonsRootView = (LinearLayout) rootView;

      id = R.id.secondaryReasonsContainer;
      LinearLayout secondaryReasonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryReasonsContainer == null) {
        break missingId;
      }

      id = R.id.subReasonTextView;
      TextView subReasonTextView = ViewBindings.findChildViewById(rootView, id);
      if (subReasonTextView == null) {
        break missingId;
      }

      return new CheckInOutOptionsFragmentBinding((LinearLayout) rootView,
          primaryReasonsContainer, reasonsRootView, secondaryReasonsContainer, subReasonTextView);
    }
    // id here always belongs to one of the three looked-up children, never to reasonsRootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
