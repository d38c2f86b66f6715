/*
 * Wraps the assignment_fragment layout, which has a ConstraintLayout root and five children: a
 * FrameLayout, a Space, a TextView, a LinearLayout and an ImageButton. Construction flows from
 * either inflate overload into bind. bind resolves the five ids one at a time and only then calls
 * the private constructor. The first id that cannot be found ends bind with a NullPointerException
 * naming it, so callers never receive a partial binding.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class AssignmentFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout assignmentContainer;

  @NonNull
  public final Space bottomSpacer;

  @NonNull
  public final TextView helpTextView;

  @NonNull
  public final LinearLayout helperLayout;

  @NonNull
  public final ImageButton manualEntryButton;

  /**
   * Reachable only from bind, which guarantees that all five child arguments are non-null.
   */
  private AssignmentFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout assignmentContainer, @NonNull Space bottomSpacer,
      @NonNull TextView helpTextView, @NonNull LinearLayout helperLayout,
      @NonNull ImageButton manualEntryButton) {
    this.rootView = rootView;
    this.assignmentContainer = assignmentContainer;
    this.bottomSpacer = bottomSpacer;
    this.helpTextView = helpTextView;
    this.helperLayout = helperLayout;
    this.manualEntryButton = manualEntryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form leaves the root detached, so the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below rather than by the inflater, and with attachToParent true
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.assignment_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      // id is updated before every lookup. For example, if only manualEntryButton is absent, the
      // four earlier lookups succeed and the error names manualEntryButton.
      id = R.id.assignmentContainer;
      FrameLayout assignmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (assignmentContainer == null) {
        break missingId;
      }

      id = R.id.bottomSpacer;
      Space bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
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

      id = R.id.manualEntryButton;
      ImageButton manualEntryButton = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a ConstraintLayout.
      return new AssignmentFragmentBinding((ConstraintLayout) rootView, assignmentContainer,
          bottomSpacer, helpTextView, helperLayout, manualEntryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
