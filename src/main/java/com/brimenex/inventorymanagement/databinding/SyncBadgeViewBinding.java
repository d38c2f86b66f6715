/*
 * Wraps the sync badge layout, a frame holding one count text, so callers can reach that text
 * without searching the tree. inflate builds the layout and hands the root to bind, which finds
 * the text by id or throws.
 */
package com.brimenex.inventorymanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimenex.inventorymanagement.R;

public final class SyncBadgeViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Set once by the constructor; bind guarantees it is present under rootView.
   */
  @NonNull
  public final TextView syncCountText;

  private SyncBadgeViewBinding(@NonNull FrameLayout rootView, @NonNull TextView syncCountText) {
    this.rootView = rootView;
    this.syncCountText = syncCountText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncBadgeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncBadgeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the badge's own FrameLayout instead of parent, and bind casts
    // that FrameLayout.
    View root = inflater.inflate(R.layout.sync_badge_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncBadgeViewBinding bind(@NonNull View rootView) {
    // On a missing view, id is left holding that view's id for the error message.
    int id;
    missingId: {
      id = R.id.syncCountText;
      TextView syncCountText = ViewBindings.findChildViewById(rootView, id);
      if (syncCountText == null) {
        break missingId;
      }

      return new SyncBadgeViewBinding((FrameLayout) rootView, syncCountText);
    }
    // Reached only by the break. getResourceName turns the missing id into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
