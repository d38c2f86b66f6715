/*
 * Binds the check_in_out_complete layout, whose ConstraintLayout root also serves as
 * resultsSuccessContainer and whose only looked-up child is successTextView. The inflate overloads
 * create the view tree and pass its root to bind.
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

public final class CheckInOutCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  @NonNull
  public final TextView successTextView;

  private CheckInOutCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout resultsSuccessContainer, @NonNull TextView successTextView) {
    this.rootView = rootView;
    this.resultsSuccessContainer = resultsSuccessContainer;
    this.successTextView = successTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckInOutCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckInOutCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root is added here only on request, while passing parent still
    // gives it layout params derived from parent.
    View root = inflater.inflate(R.layout.check_in_out_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckInOutCompleteBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // Taken from the root itself, so this needs no lookup and cannot fail the null check;
      // getRoot() and resultsSuccessContainer return the same view.
      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      id = R.id.successTextView;
      TextView successTextView = ViewBindings.findChildViewById(rootView, id);
      if (successTextView == null) {
        break missingId;
      }

      return new CheckInOutCompleteBinding((ConstraintLayout) rootView, resultsSuccessContainer,
          successTextView);
    }
    // Reached only when successTextView is absent, since that is the only id assigned before a
    // break, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
