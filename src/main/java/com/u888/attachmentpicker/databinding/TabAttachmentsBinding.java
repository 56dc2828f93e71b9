/*
 * Binds tab_attachments, a layout whose root is itself a TabLayout, so the binding holds only that
 * root. inflate creates it, and bind wraps it after a null check.
 */
package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of tab_attachments.
 */
public final class TabAttachmentsBinding implements ViewBinding {
  @NonNull
  public final TabLayout rootView;

  public TabAttachmentsBinding(@NonNull TabLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TabLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; the addView below attaches only on request.
    View root = inflater.inflate(R.layout.tab_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabAttachmentsBinding bind(@NonNull View rootView) {
    // There are no children to look up, so the only check is that a root was given.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast.
    return new TabAttachmentsBinding((TabLayout) rootView);
  }
}
