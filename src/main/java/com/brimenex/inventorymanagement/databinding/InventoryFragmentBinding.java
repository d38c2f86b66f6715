/*
 * Binds the inventory screen: a help text, the layout holding it and a frame container, all under
 * a ConstraintLayout root. Callers get an instance through inflate or bind. bind resolves the
 * three views in order and fails fast, naming the first absent one.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class InventoryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView helpTextView;

  @NonNull
  public final LinearLayout helperLayout;

  @NonNull
  public final FrameLayout inventoryContainer;

  private InventoryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView helpTextView, @NonNull LinearLayout helperLayout,
      @NonNull FrameLayout inventoryContainer) {
    this.rootView = rootView;
    this.helpTextView = helpTextView;
    this.helperLayout = helperLayout;
    this.inventoryContainer = inventoryContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InventoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InventoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource inflated here decides which views bind can find; renaming or removing one of
    // the ids in that layout makes bind throw at runtime.
    View root = inflater.inflate(R.layout.inventory_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InventoryFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With the help text present but helperLayout absent, the break leaves id at
    // R.id.helperLayout, and inventoryContainer is never looked up.
    missingId: {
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

      id = R.id.inventoryContainer;
      FrameLayout inventoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (inventoryContainer == null) {
        break missingId;
      }

      // All three views are non-null once this line is reached, which is what the @NonNull field
      // annotations promise callers.
      return new InventoryFragmentBinding((ConstraintLayout) rootView, helpTextView, helperLayout,
          inventoryContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
