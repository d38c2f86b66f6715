/*
 * Binds the facility selection screen, whose only required child is the list view placed under a
 * ConstraintLayout root. inflate loads the layout and passes its root to bind, which finds the
 * list or throws naming its id. getRoot returns that root for the caller to show.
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

public final class FacilitySelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView facilityRecyclerView;

  private FacilitySelectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView facilityRecyclerView) {
    this.rootView = rootView;
    this.facilityRecyclerView = facilityRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacilitySelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload leaves the root unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacilitySelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.facility_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacilitySelectionFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.facilityRecyclerView;
      // The lookup scans the root's children and their subtrees, not the root itself. A root that
      // is not a ViewGroup yields null and so ends in the missing-id error.
      RecyclerView facilityRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (facilityRecyclerView == null) {
        break missingId;
      }

      return new FacilitySelectionFragmentBinding((ConstraintLayout) rootView,
          facilityRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, in package:type/entry form, of the id that
    // failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
