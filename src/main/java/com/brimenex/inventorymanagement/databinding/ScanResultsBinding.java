/*
 * Binds the scan results layout, whose one required child is the resultsContents linear layout
 * under a ConstraintLayout root. inflate loads the layout and calls bind, which finds that child
 * or throws naming its id. getRoot returns the root for display.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class ScanResultsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout resultsContents;

  private ScanResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout resultsContents) {
    this.rootView = rootView;
    this.resultsContents = resultsContents;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root rather than the parent matters because bind casts it to
    // ConstraintLayout. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.scan_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanResultsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.resultsContents;
      LinearLayout resultsContents = ViewBindings.findChildViewById(rootView, id);
      if (resultsContents == null) {
        break missingId;
      }

      // The root is cast only after resultsContents is found, so a missing child is reported
      // before a wrong root type.
      return new ScanResultsBinding((ConstraintLayout) rootView, resultsContents);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
