/*
 * Gives typed access to the fragment_mwebview layout, whose RelativeLayout root is also exposed as
 * layoutParent. The holder exposes navigation icons, a ProgressBar, a detail ConstraintLayout and
 * a FrameLayout held in the webView field. inflate builds the tree and passes it to bind. bind
 * checks nine children by id in a fixed order, stops at the first absent one, and then builds the
 * holder with final fields.
 */
package com.ixreren.vb68.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixreren.vb68.R;

public final class FragmentMwebviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView imageM;

  @NonNull
  public final AppCompatImageView ivForward;

  @NonNull
  public final AppCompatImageView ivGoback;

  @NonNull
  public final AppCompatImageView ivHome;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final ConstraintLayout layoutDetail;

  /**
   * This holds the same object as rootView, taken from the root rather than found as a child.
   */
  @NonNull
  public final RelativeLayout layoutParent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout vBottom;

  /**
   * This field is typed FrameLayout, so the view with id webView must be a FrameLayout or subclass
   * when bind assigns it.
   */
  @NonNull
  public final FrameLayout webView;

  public FragmentMwebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView imageM, @NonNull AppCompatImageView ivForward,
      @NonNull AppCompatImageView ivGoback, @NonNull AppCompatImageView ivHome,
      @NonNull AppCompatImageView ivRefresh, @NonNull ConstraintLayout layoutDetail,
      @NonNull RelativeLayout layoutParent, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout vBottom, @NonNull FrameLayout webView) {
    this.rootView = rootView;
    this.imageM = imageM;
    this.ivForward = ivForward;
    this.ivGoback = ivGoback;
    this.ivHome = ivHome;
    this.ivRefresh = ivRefresh;
    this.layoutDetail = layoutDetail;
    this.layoutParent = layoutParent;
    this.progressBar = progressBar;
    this.vBottom = vBottom;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMwebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMwebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. The parent only gives the root its layout params.
    View root = inflater.inflate(R.layout.fragment_mwebview, parent, false);
    if (attachToParent) {
      // This requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMwebviewBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search, so a break reports the first missing view and skips the
    // rest. For example, if ivHome is absent, the message names iv_home, and layoutDetail through
    // webView are never searched.
    missingId: {
      id = R.id.imageM;
      AppCompatImageView imageM = ViewBindings.findChildViewById(rootView, id);
      if (imageM == null) {
        break missingId;
      }

      id = R.id.iv_forward;
      AppCompatImageView ivForward = ViewBindings.findChildViewById(rootView, id);
      if (ivForward == null) {
        break missingId;
      }

      id = R.id.iv_goback;
      AppCompatImageView ivGoback = ViewBindings.findChildViewById(rootView, id);
      if (ivGoback == null) {
        break missingId;
      }

      id = R.id.iv_home;
      AppCompatImageView ivHome = ViewBindings.findChildViewById(rootView, id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      AppCompatImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.layoutDetail;
      ConstraintLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      // The cast runs midway, after six lookups. A root that is not a RelativeLayout throws
      // ClassCastException here, before progressBar, v_bottom or webView are checked.
      RelativeLayout layoutParent = (RelativeLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.v_bottom;
      LinearLayout vBottom = ViewBindings.findChildViewById(rootView, id);
      if (vBottom == null) {
        break missingId;
      }

      id = R.id.webView;
      FrameLayout webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView and layoutParent are passed as the same object.
      return new FragmentMwebviewBinding((RelativeLayout) rootView, imageM, ivForward, ivGoback,
          ivHome, ivRefresh, layoutDetail, layoutParent, progressBar, vBottom, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
