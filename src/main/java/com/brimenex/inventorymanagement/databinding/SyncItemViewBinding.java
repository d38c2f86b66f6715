/*
 * Gives typed access to a card row showing a sync status: its name, details text and status image.
 * Both inflate overloads create the layout and funnel the root into bind. bind resolves the three
 * children by id in turn, then either builds the immutable holder or throws naming the first
 * absent id.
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

public final class SyncItemViewBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a CardView, so callers get the card without a cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView statusDetails;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView syncStatusName;

  private SyncItemViewBinding(@NonNull CardView rootView, @NonNull TextView statusDetails,
      @NonNull ImageView statusImage, @NonNull TextView syncStatusName) {
    this.rootView = rootView;
    this.statusDetails = statusDetails;
    this.statusImage = statusImage;
    this.syncStatusName = syncStatusName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the card is returned detached and its root layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sync_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncItemViewBinding bind(@NonNull View rootView) {
    // On a missing view, id is left holding that view's id for the error message.
    int id;
    // Each lookup sets id first, so a break leaves id pointing at the view that failed. With
    // statusDetails found but statusImage missing, the message names statusImage.
    missingId: {
      id = R.id.statusDetails;
      TextView statusDetails = ViewBindings.findChildViewById(rootView, id);
      if (statusDetails == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.syncStatusName;
      TextView syncStatusName = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusName == null) {
        break missingId;
      }

      return new SyncItemViewBinding((CardView) rootView, statusDetails, statusImage,
          syncStatusName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
