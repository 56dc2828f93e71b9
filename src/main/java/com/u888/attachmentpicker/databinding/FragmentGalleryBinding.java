package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of fragment_gallery.
 */
public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView imageMoreOption;

  @NonNull
  public final RecyclerView listGalleryItem;

  @NonNull
  public final TextView viewTouchAlbumDropDown;

  public FragmentGalleryBinding(@NonNull LinearLayout rootView, @NonNull TextView imageMoreOption,
        @NonNull RecyclerView listGalleryItem, @NonNull TextView viewTouchAlbumDropDown) {
    this.rootView = rootView;
    this.imageMoreOption = imageMoreOption;
    this.listGalleryItem = listGalleryItem;
    this.viewTouchAlbumDropDown = viewTouchAlbumDropDown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_more_option;
      TextView imageMoreOption = ViewBindings.findChildViewById(rootView, id);
      if (imageMoreOption == null) {
        break missingId;
      }

      id = R.id.list_gallery_item;
      RecyclerView listGalleryItem = ViewBindings.findChildViewById(rootView, id);
      if (listGalleryItem == null) {
        break missingId;
      }

      id = R.id.view_touch_album_drop_down;
      TextView viewTouchAlbumDropDown = ViewBindings.findChildViewById(rootView, id);
      if (viewTouchAlbumDropDown == null) {
        break missingId;
      }

      return new FragmentGalleryBinding((LinearLayout) rootView, imageMoreOption, listGalleryItem,
            viewTouchAlbumDropDown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
