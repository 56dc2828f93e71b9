/*
 * Gives typed access to the twelve fields of the activity_main layout, whose RelativeLayout root
 * is also exposed as layoutParent. inflate creates the tree from the layout resource and passes it
 * to bind. bind checks ten children by id in a fixed order and stops at the first absent one. Once
 * all are present it builds the holder, whose fields are final and never change. The holder keeps
 * two separate WebView fields, webView and webView1, alongside the navigation icons, a ProgressBar
 * and a ConstraintLayout detail area.
 */
package com.ixreren.vb68.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public final class ActivityMainBinding implements ViewBinding {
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
   * This is the same object as rootView. bind fills it from the root itself, not from a child
   * lookup.
   */
  @NonNull
  public final RelativeLayout layoutParent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout vBottom;

  @NonNull
  public final WebView webView;

  @NonNull
  public final WebView webView1;

  public ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView imageM,
      @NonNull AppCompatImageView ivForward, @NonNull AppCompatImageView ivGoback,
      @NonNull AppCompatImageView ivHome, @NonNull AppCompatImageView ivRefresh,
      @NonNull ConstraintLayout layoutDetail, @NonNull RelativeLayout layoutParent,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout vBottom, @NonNull WebView webView,
      @NonNull WebView webView1) {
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
    this.webView1 = webView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. The parent is passed only so the root's layout
    // attributes are resolved against it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it holding the first missing view's id. For
    // example, if webView is absent, id is R.id.webView, and webView1 is never searched.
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

      // The root is cast midway through the checks. A root that is not a RelativeLayout throws
      // ClassCastException after the first six lookups succeed, before progressBar or any later id
      // is checked. This step leaves id unchanged.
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
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webView1;
      WebView webView1 = ViewBindings.findChildViewById(rootView, id);
      if (webView1 == null) {
        break missingId;
      }

      // rootView is cast again here; it is the same object already held in layoutParent.
      return new ActivityMainBinding((RelativeLayout) rootView, imageM, ivForward, ivGoback, ivHome,
          ivRefresh, layoutDetail, layoutParent, progressBar, vBottom, webView, webView1);
    }
    // The message carries the full resource name, e.g. "com.ixreren.vb68:id/webView1" when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
