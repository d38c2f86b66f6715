/*
 * Holds a card row with an image and a name text for a workflow list item. inflate produces the
 * card from the layout resource and passes it to bind. bind finds the image and the name in that
 * order, then either wraps them with the card or throws.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class WorkflowItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Looked up second, so it is reported missing only when imageView was found.
   */
  @NonNull
  public final TextView workflowItemName;

  private WorkflowItemBinding(@NonNull CardView rootView, @NonNull ImageView imageView,
      @NonNull TextView workflowItemName) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.workflowItemName = workflowItemName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkflowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkflowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the card instead of parent, which is what bind needs; the
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.workflow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkflowItemBinding bind(@NonNull View rootView) {
    // On a missing view, id is left holding that view's id for the error message.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.workflowItemName;
      TextView workflowItemName = ViewBindings.findChildViewById(rootView, id);
      if (workflowItemName == null) {
        break missingId;
      }

      return new WorkflowItemBinding((CardView) rootView, imageView, workflowItemName);
    }
    // getResourceName resolves the id held at the break, for example R.id.workflowItemName when
    // only the image was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
