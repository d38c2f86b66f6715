/*
 * Wraps the activity_main layout so callers can reach its root CoordinatorLayout and six named
 * child views through typed final fields instead of repeated id lookups. Callers either call
 * inflate, which builds the view tree and hands it to bind, or call bind directly on a tree that
 * already exists. bind is the only path to the private constructor. Each field is resolved once,
 * at bind time, so a binding instance never holds a null child. A layout missing any required id
 * fails with an exception before any binding exists.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;
import com.brimenex.inventorymanagement.components.ui.Banner;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final Banner offlineBanner;

  @NonNull
  public final MaterialToolbar primaryActionBar;

  @NonNull
  public final FrameLayout progressView;

  @NonNull
  public final LinearLayout resultsContainer;

  /**
   * Private so that only bind can create an instance, and only after every lookup has succeeded;
   * the non-null contract on the public fields depends on that.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout container,
      @NonNull ConstraintLayout mainContainer, @NonNull Banner offlineBanner,
      @NonNull MaterialToolbar primaryActionBar, @NonNull FrameLayout progressView,
      @NonNull LinearLayout resultsContainer) {
    this.rootView = rootView;
    this.container = container;
    this.mainContainer = mainContainer;
    this.offlineBanner = offlineBanner;
    this.primaryActionBar = primaryActionBar;
    this.progressView = progressView;
    this.resultsContainer = resultsContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root comes back detached and gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes are read against it, but the inflater
    // is always told not to attach; attaching happens below instead, and with attachToParent true
    // and a null parent, addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that failed.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.offlineBanner;
      Banner offlineBanner = ViewBindings.findChildViewById(rootView, id);
      if (offlineBanner == null) {
        break missingId;
      }

      id = R.id.primaryActionBar;
      MaterialToolbar primaryActionBar = ViewBindings.findChildViewById(rootView, id);
      if (primaryActionBar == null) {
        break missingId;
      }

      id = R.id.progressView;
      FrameLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.resultsContainer;
      LinearLayout resultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultsContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, container, mainContainer,
          offlineBanner, primaryActionBar, progressView, resultsContainer);
    }
    // Reached only by a break. For example, if progressView is absent while the four views before
    // it are present, id holds R.id.progressView and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
