package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Typed view references for fragment_camera, shared by CameraActivity and CameraFragment. Every
 * view is required.
 */
public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView captureButton;

  @NonNull
  public final TextView flashOption;

  @NonNull
  public final TextView imageCheck;

  @NonNull
  public final ImageView imageViewPreview;

  @NonNull
  public final LinearLayout layoutFlash;

  @NonNull
  public final TextView playButton;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageView switchCameraButton;

  @NonNull
  public final TextView timerTextView;

  public FragmentCameraBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton,
      @NonNull TextView captureButton, @NonNull TextView flashOption,
      @NonNull TextView imageCheck, @NonNull ImageView imageViewPreview,
      @NonNull LinearLayout layoutFlash, @NonNull TextView playButton,
      @NonNull PreviewView previewView, @NonNull ImageView switchCameraButton,
      @NonNull TextView timerTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.captureButton = captureButton;
    this.flashOption = flashOption;
    this.imageCheck = imageCheck;
    this.imageViewPreview = imageViewPreview;
    this.layoutFlash = layoutFlash;
    this.playButton = playButton;
    this.previewView = previewView;
    this.switchCameraButton = switchCameraButton;
    this.timerTextView = timerTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.capture_button;
      TextView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.flash_option;
      TextView flashOption = ViewBindings.findChildViewById(rootView, id);
      if (flashOption == null) {
        break missingId;
      }

      id = R.id.image_check;
      TextView imageCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageCheck == null) {
        break missingId;
      }

      id = R.id.image_view_preview;
      ImageView imageViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview == null) {
        break missingId;
      }

      id = R.id.layout_flash;
      LinearLayout layoutFlash = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlash == null) {
        break missingId;
      }

      id = R.id.play_button;
      TextView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.switch_camera_button;
      ImageView switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.timer_text_view;
      TextView timerTextView = ViewBindings.findChildViewById(rootView, id);
      if (timerTextView == null) {
        break missingId;
      }

      return new FragmentCameraBinding((FrameLayout) rootView, backButton, captureButton,
          flashOption, imageCheck, imageViewPreview, layoutFlash, playButton, previewView,
          switchCameraButton, timerTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
