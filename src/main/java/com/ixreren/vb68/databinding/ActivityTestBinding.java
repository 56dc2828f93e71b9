/*
 * Wraps the activity_test layout, a ConstraintLayout root holding two TextViews, in a holder with
 * final fields. inflate builds the tree and passes it to bind, which looks up both views by id or
 * throws.
 */
package com.ixreren.vb68.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixreren.vb68.R;

public final class ActivityTestBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView textCamera;

  @NonNull
  public final TextView textPickAttachments;

  public ActivityTestBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textCamera,
      @NonNull TextView textPickAttachments) {
    this.rootView = rootView;
    this.textCamera = textCamera;
    this.textPickAttachments = textPickAttachments;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. If attachToParent is true, the parent must be non-null so
    // addView below can run.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    int id;
    // The camera text is checked first. If both views are absent, the message names text_camera,
    // because the break happens before text_pick_attachments is searched.
    missingId: {
      id = R.id.text_camera;
      TextView textCamera = ViewBindings.findChildViewById(rootView, id);
      if (textCamera == null) {
        break missingId;
      }

      id = R.id.text_pick_attachments;
      TextView textPickAttachments = ViewBindings.findChildViewById(rootView, id);
      if (textPickAttachments == null) {
        break missingId;
      }

      // The root cast runs only after both children are found; a root of another type throws
      // ClassCastException.
      return new ActivityTestBinding((ConstraintLayout) rootView, textCamera, textPickAttachments);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
