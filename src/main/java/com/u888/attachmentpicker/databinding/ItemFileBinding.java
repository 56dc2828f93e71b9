/*
 * Binds the item_file row layout, a LinearLayout root holding an icon, a detail block and two text
 * views. inflate turns the XML into views and then calls bind, which looks up the four ids in
 * order and returns a binding only if none is missing; otherwise it throws, naming the first
 * absent id. FileViewHolder creates it with a parent and attachToParent false.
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
 * Holds typed references to the views of item_file.
 */
public final class ItemFileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView itemFileBrowserImgIcon;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textSize;

  public ItemFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemFileBrowserImgIcon,
        @NonNull LinearLayout layoutDetail, @NonNull TextView textName,
        @NonNull TextView textSize) {
    this.rootView = rootView;
    this.itemFileBrowserImgIcon = itemFileBrowserImgIcon;
    this.layoutDetail = layoutDetail;
    this.textName = textName;
    this.textSize = textSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's XML layout params are dropped; FileViewHolder uses the
   * three-argument form with its parent instead.
   */
  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing: the icon is checked
      // first.
      id = R.id.item_file_browser_img_icon;
      ImageView itemFileBrowserImgIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemFileBrowserImgIcon == null) {
        break missingId;
      }

      id = R.id.layout_detail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_size;
      TextView textSize = ViewBindings.findChildViewById(rootView, id);
      if (textSize == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ItemFileBinding((LinearLayout) rootView, itemFileBrowserImgIcon, layoutDetail,
            textName, textSize);
    }
    // For example com.u888.attachmentpicker:id/text_size when only the size view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
