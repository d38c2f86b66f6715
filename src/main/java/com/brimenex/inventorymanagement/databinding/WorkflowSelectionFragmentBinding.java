/*
 * Binds the workflow selection screen: a ConstraintLayout root with a logged-in user message, a
 * version text, a welcome frame, a welcome progress bar and the workflow recycler view. inflate
 * creates the layout and passes the root to bind, which looks up all five children one by one and
 * stops at the first absent one. Only when all five exist does it build the holder, so every
 * public field is non-null for the instance's life.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class WorkflowSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loggedInUserMessage;

  @NonNull
  public final TextView versionTextView;

  @NonNull
  public final FrameLayout welcomeFrame;

  @NonNull
  public final ProgressBar welcomeProgressBar;

  @NonNull
  public final RecyclerView workflowRecyclerView;

  /**
   * Private so that the five-view check in bind cannot be skipped; the arguments are stored
   * unchanged.
   */
  private WorkflowSelectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loggedInUserMessage, @NonNull TextView versionTextView,
      @NonNull FrameLayout welcomeFrame, @NonNull ProgressBar welcomeProgressBar,
      @NonNull RecyclerView workflowRecyclerView) {
    this.rootView = rootView;
    this.loggedInUserMessage = loggedInUserMessage;
    this.versionTextView = versionTextView;
    this.welcomeFrame = welcomeFrame;
    this.welcomeProgressBar = welcomeProgressBar;
    this.workflowRecyclerView = workflowRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkflowSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attach, leaving the screen detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkflowSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the ConstraintLayout root, not parent, comes back for bind to cast.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.workflow_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkflowSelectionFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id is left holding that view's id for the error message.
    int id;
    // Lookups run in field order. With the first three found and welcomeProgressBar absent, the
    // fourth lookup breaks with id set to R.id.welcomeProgressBar, and workflowRecyclerView is
    // never searched.
    missingId: {
      id = R.id.loggedInUserMessage;
      TextView loggedInUserMessage = ViewBindings.findChildViewById(rootView, id);
      if (loggedInUserMessage == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      id = R.id.welcomeFrame;
      FrameLayout welcomeFrame = ViewBindings.findChildViewById(rootView, id);
      if (welcomeFrame == null) {
        break missingId;
      }

      id = R.id.welcomeProgressBar;
      ProgressBar welcomeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (welcomeProgressBar == null) {
        break missingId;
      }

      id = R.id.workflowRecyclerView;
      RecyclerView workflowRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (workflowRecyclerView == null) {
        break missingId;
      }

      return new WorkflowSelectionFragmentBinding((ConstraintLayout) rootView, loggedInUserMessage,
          versionTextView, welcomeFrame, welcomeProgressBar, workflowRecyclerView);
    }
    // Turns the stored id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
