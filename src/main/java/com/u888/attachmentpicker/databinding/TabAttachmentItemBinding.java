/*
 * Binds tab_attachment_item, a LinearLayout holding an indicator image and a title text. inflate
 * creates the tree and delegates to bind, which finds image_indicator and then text_title. The
 * first id that is missing is reported by its resource name in a NullPointerException; otherwise
 * both views and the root are kept as final fields.
 */
package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of tab_attachment_item.
 */
public final class TabAttachmentItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imageIndicator;

  @NonNull
  public final TextView textTitle;

  public TabAttachmentItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageIndicator,
        @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageIndicator = imageIndicator;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's XML layout params are dropped.
   */
  @NonNull
  public static TabAttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabAttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches by itself; the addView below runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.tab_attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabAttachmentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters for the error: image_indicator is checked first, so if both are missing, it
      // is the one named.
      id = R.id.image_indicator;
      ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new TabAttachmentItemBinding((LinearLayout) rootView, imageIndicator, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
