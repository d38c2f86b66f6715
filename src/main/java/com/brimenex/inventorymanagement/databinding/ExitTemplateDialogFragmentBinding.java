/*
 * Wraps the inflated exit dialog layout and holds typed references to its two buttons and three
 * text views, so callers reach them without repeated lookups. Callers either use one of the
 * inflate overloads, which both end in bind, or pass an already inflated root to bind directly.
 * bind checks each required child in a fixed order and, at the first absent one, throws with that
 * view's resource name. The root is shared: getRoot and contentContainer return the same
 * ConstraintLayout.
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
import com.google.android.material.button.MaterialButton;

public final class ExitTemplateDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private ExitTemplateDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull TextView subText, @NonNull TextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.subText = subText;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitTemplateDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the layout root's
    // layout_ attributes are not applied, and the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitTemplateDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root rather than the
    // parent, which bind needs, while the parent still supplies layout params. Attaching is done
    // by hand afterwards, so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.exit_template_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitTemplateDialogFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root itself doubles as contentContainer, so this cast runs before any lookup, and a
      // root of another type fails with ClassCastException before any missing-id check.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      id = R.id.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.subText;
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ExitTemplateDialogFragmentBinding((ConstraintLayout) rootView, contentContainer,
          primaryButton, secondaryButton, subText, text, title);
    }
    // If only secondaryButton is absent, id still holds R.id.secondaryButton here, so the message
    // names that view; the first absent view in lookup order is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
