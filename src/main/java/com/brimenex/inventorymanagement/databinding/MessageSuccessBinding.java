/*
 * Binds a success message layout with the same shape as InventoryScanCompleteBinding: the
 * ConstraintLayout root, exposed again as resultsSuccessContainer, and a single success text view.
 * bind resolves the text view and throws naming its id if it is absent; inflate is the usual entry
 * point.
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

public final class MessageSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  @NonNull
  public final TextView successTextView;

  private MessageSuccessBinding(@NonNull ConstraintLayout rootView,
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
  public static MessageSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A false attachToRoot keeps the inflated root as the return value; attachment, when asked
    // for, follows through addView.
    View root = inflater.inflate(R.layout.message_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageSuccessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The container field aliases the root, so hiding or styling resultsSuccessContainer affects
      // the whole layout.
      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      id = R.id.successTextView;
      TextView successTextView = ViewBindings.findChildViewById(rootView, id);
      if (successTextView == null) {
        break missingId;
      }

      return new MessageSuccessBinding((ConstraintLayout) rootView, resultsSuccessContainer,
          successTextView);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
