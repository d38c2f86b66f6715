/*
 * Binds the check_in_out_scanner_fragment layout, whose LinearLayoutCompat root has four required
 * descendants: a ConstraintLayout, a help TextView, a helper LinearLayout and a FrameLayout. Both
 * inflate overloads inflate the layout and pass the result to bind. bind returns a fully populated
 * instance or throws naming the first child it could not find.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class CheckInOutScannerFragmentBinding implements ViewBinding {
  /**
   * Typed LinearLayoutCompat, so getRoot() returns that type and bind casts the root to it.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout checkInOutScannerContainer;

  @NonNull
  public final TextView helpTextView;

  @NonNull
  public final LinearLayout helperLayout;

  @NonNull
  public final FrameLayout scannerContainer;

  private CheckInOutScannerFragmentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout checkInOutScannerContainer, @NonNull TextView helpTextView,
      @NonNull LinearLayout helperLayout, @NonNull FrameLayout scannerContainer) {
    this.rootView = rootView;
    this.checkInOutScannerContainer = checkInOutScannerContainer;
    this.helpTextView = helpTextView;
    this.helperLayout = helperLayout;
    this.scannerContainer = scannerContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckInOutScannerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckInOutScannerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params because attachToRoot is false; the root is attached below
    // when attachToParent is true, and a null parent in that case fails at addView.
    View root = inflater.inflate(R.layout.check_in_out_scanner_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckInOutScannerFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Example: if helperLayout is absent, the container and help text are found, id becomes
    // R.id.helperLayout, and the break skips the scannerContainer lookup, so a layout missing both
    // helperLayout and scannerContainer reports only helperLayout.
    missingId: {
      id = R.id.checkInOutScannerContainer;
      ConstraintLayout checkInOutScannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInOutScannerContainer == null) {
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

      id = R.id.scannerContainer;
      FrameLayout scannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (scannerContainer == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another type with all four children present
      // throws ClassCastException instead of the missing-view exception.
      return new CheckInOutScannerFragmentBinding((LinearLayoutCompat) rootView,
          checkInOutScannerContainer, helpTextView, helperLayout, scannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
