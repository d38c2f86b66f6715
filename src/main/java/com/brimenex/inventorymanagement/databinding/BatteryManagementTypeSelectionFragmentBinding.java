/*
 * Holds the battery_management_type_selection_fragment layout's ConstraintLayout root and its
 * single RecyclerView, built either by inflating the layout or by binding an existing view tree.
 * Both inflate overloads end in bind, which throws if the RecyclerView is absent.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class BatteryManagementTypeSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView batteryTypeRecyclerView;

  private BatteryManagementTypeSelectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView batteryTypeRecyclerView) {
    this.rootView = rootView;
    this.batteryTypeRecyclerView = batteryTypeRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryManagementTypeSelectionFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatteryManagementTypeSelectionFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; attachToRoot stays false so the root is added once,
    // here, when attachToParent is set, and a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.battery_management_type_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryManagementTypeSelectionFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.batteryTypeRecyclerView;
      RecyclerView batteryTypeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (batteryTypeRecyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type makes bind
      // throw ClassCastException rather than the missing-view exception.
      return new BatteryManagementTypeSelectionFragmentBinding((ConstraintLayout) rootView,
          batteryTypeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
