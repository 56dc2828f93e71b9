/*
 * Gives typed access to the views of the fragment_review_item layout without findViewById calls or
 * casts. Both inflate overloads end in bind, which looks up eight required ids below the root in a
 * fixed order and builds the object only when all are found. The first missing id stops the search
 * and is reported by its resource name in a NullPointerException. The root must be a LinearLayout,
 * because bind casts it, and every field is final and set once in the constructor.
 */
package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of fragment_review_item.
 */
public final class FragmentReviewItemBinding implements ViewBinding {
  /**
   * The inflated root, the same object getRoot returns; every other field is one of its
   * descendants.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView imageBack;

  @NonNull
  public final CheckBox imageMoreOption;

  @NonNull
  public final FrameLayout layoutVideo;

  @NonNull
  public final TextView playButton;

  @NonNull
  public final TextView textSelectedAlbum;

  @NonNull
  public final VideoView video;

  @NonNull
  public final FrameLayout viewFrame;

  @NonNull
  public final WebView webView;

  /**
   * Stores the references as given and looks nothing up; bind is the path that checks them.
   */
  public FragmentReviewItemBinding(@NonNull LinearLayout rootView, @NonNull TextView imageBack,
        @NonNull CheckBox imageMoreOption, @NonNull FrameLayout layoutVideo,
        @NonNull TextView playButton, @NonNull TextView textSelectedAlbum, @NonNull VideoView video,
        @NonNull FrameLayout viewFrame, @NonNull WebView webView) {
    this.rootView = rootView;
    this.imageBack = imageBack;
    this.imageMoreOption = imageMoreOption;
    this.layoutVideo = layoutVideo;
    this.playButton = playButton;
    this.textSelectedAlbum = textSelectedAlbum;
    this.video = video;
    this.viewFrame = viewFrame;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes from the XML have nothing to resolve against and
   * are dropped.
   */
  @NonNull
  public static FragmentReviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout params from it; attaching is done by hand
    // below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_review_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReviewItemBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view.
    int id;
    // Every break leaves this block and skips the return, landing on the throw below.
    missingId: {
      id = R.id.image_back;
      TextView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.image_more_option;
      CheckBox imageMoreOption = ViewBindings.findChildViewById(rootView, id);
      if (imageMoreOption == null) {
        break missingId;
      }

      id = R.id.layout_video;
      FrameLayout layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.play_button;
      TextView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.text_selected_album;
      TextView textSelectedAlbum = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedAlbum == null) {
        break missingId;
      }

      id = R.id.video;
      VideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.view_frame;
      FrameLayout viewFrame = ViewBindings.findChildViewById(rootView, id);
      if (viewFrame == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; a root that is not a LinearLayout fails
      // this cast with ClassCastException.
      return new FragmentReviewItemBinding((LinearLayout) rootView, imageBack, imageMoreOption,
            layoutVideo, playButton, textSelectedAlbum, video, viewFrame, webView);
    }
    // getResourceName gives the package:type/name form, for example
    // com.u888.attachmentpicker:id/web_view when the last check failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
