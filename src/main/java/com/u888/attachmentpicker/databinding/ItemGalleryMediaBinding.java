/*
 * Binds the four views of item_gallery_media under a ConstraintLayout root. inflate builds the
 * view tree and hands its root to bind, which looks up image_thumbnail, text_duration,
 * text_picked_order and touch_picking_status in that order. The first id not found aborts the
 * lookup and is thrown as a NullPointerException with its resource name. When all four exist, the
 * root is cast and the binding is returned. No state is kept beyond the final view references.
 */
package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of item_gallery_media.
 */
public final class ItemGalleryMediaBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageThumbnail;

  @NonNull
  public final TextView textDuration;

  @NonNull
  public final TextView textPickedOrder;

  @NonNull
  public final FrameLayout touchPickingStatus;

  public ItemGalleryMediaBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView imageThumbnail, @NonNull TextView textDuration,
        @NonNull TextView textPickedOrder, @NonNull FrameLayout touchPickingStatus) {
    this.rootView = rootView;
    this.imageThumbnail = imageThumbnail;
    this.textDuration = textDuration;
    this.textPickedOrder = textPickedOrder;
    this.touchPickingStatus = touchPickingStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so its XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told never to attach; the explicit addView below does that when asked, before
    // bind runs.
    View root = inflater.inflate(R.layout.item_gallery_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryMediaBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that the error after the block can name it.
    int id;
    missingId: {
      id = R.id.image_thumbnail;
      ImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.text_duration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      id = R.id.text_picked_order;
      TextView textPickedOrder = ViewBindings.findChildViewById(rootView, id);
      if (textPickedOrder == null) {
        break missingId;
      }

      id = R.id.touch_picking_status;
      FrameLayout touchPickingStatus = ViewBindings.findChildViewById(rootView, id);
      if (touchPickingStatus == null) {
        break missingId;
      }

      // This cast needs a ConstraintLayout root.
      return new ItemGalleryMediaBinding((ConstraintLayout) rootView, imageThumbnail, textDuration,
            textPickedOrder, touchPickingStatus);
    }
    // If text_picked_order were absent, for example, the message would end with
    // com.u888.attachmentpicker:id/text_picked_order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
