/*
 * Wraps the assignment_results_complete layout, whose ConstraintLayout root also fills
 * resultsSuccessContainer, plus one TextView looked up by id. inflate builds the tree and passes
 * it to bind; if the TextView is absent, bind throws a NullPointerException naming it.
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

public final class AssignmentResultsCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same instance that getRoot returns, so any change made through one is visible
   * through the other.
   */
  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  @NonNull
  public final TextView successTextView;

  private AssignmentResultsCompleteBinding(@NonNull ConstraintLayout rootView,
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
  public static AssignmentResultsCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentResultsCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assignment_results_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentResultsCompleteBinding bind(@NonNull View rootView) {
    // The root view itself serves as the success container.
    int id;
    missingId: {
      // No lookup is done for this field, so its id is never checked and can never be the one
      // reported missing. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      id = R.id.successTextView;
      TextView successTextView = ViewBindings.findChildViewById(rootView, id);
      if (successTextView == null) {
        break missingId;
      }

      // This second cast repeats the first and yields the same object passed as
      // resultsSuccessContainer.
      return new AssignmentResultsCompleteBinding((ConstraintLayout) rootView,
          resultsSuccessContainer, successTextView);
    }
    // Reached only when successTextView is missing, because it is the only lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
