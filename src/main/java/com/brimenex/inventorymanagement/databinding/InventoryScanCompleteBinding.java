/*
 * Binds the scan-complete layout. Its ConstraintLayout root is also exposed as
 * resultsSuccessContainer, and it holds one success text view. inflate loads the layout and passes
 * the root to bind, which casts the root, looks up the text view and either builds the binding or
 * throws naming the missing id.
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

public final class InventoryScanCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout resultsSuccessContainer;

  @NonNull
  public final TextView successTextView;

  private InventoryScanCompleteBinding(@NonNull ConstraintLayout rootView,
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
  public static InventoryScanCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InventoryScanCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is this layout's root. attachToParent true
    // then adds it with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.inventory_scan_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InventoryScanCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // resultsSuccessContainer is the root cast, not a looked-up child, so it and getRoot return
      // one object. A root of another type throws ClassCastException before the text lookup.
      ConstraintLayout resultsSuccessContainer = (ConstraintLayout) rootView;

      id = R.id.successTextView;
      TextView successTextView = ViewBindings.findChildViewById(rootView, id);
      if (successTextView == null) {
        break missingId;
      }

      return new InventoryScanCompleteBinding((ConstraintLayout) rootView,
          resultsSuccessContainer, successTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
