package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of bottom_sheet_attachment_picker.
 */
public final class BottomSheetAttachmentPickerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutAttachmentContainer;

  public BottomSheetAttachmentPickerBinding(@NonNull FrameLayout rootView,
        @NonNull FrameLayout layoutAttachmentContainer) {
    this.rootView = rootView;
    this.layoutAttachmentContainer = layoutAttachmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAttachmentPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAttachmentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_attachment_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAttachmentPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_attachment_container;
      FrameLayout layoutAttachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachmentContainer == null) {
        break missingId;
      }

      return new BottomSheetAttachmentPickerBinding((FrameLayout) rootView,
            layoutAttachmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
