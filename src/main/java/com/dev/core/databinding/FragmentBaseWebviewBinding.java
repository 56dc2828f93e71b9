package com.dev.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.core.R;

/**
 * Typed view references for fragment_base_webview, the layout of BaseWebViewFragment.
 */
public final class FragmentBaseWebviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameWebView;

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

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final LinearLayout vBottom;

  @NonNull
  public final WebView webView;

  public FragmentBaseWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameWebView, @NonNull AppCompatImageView imageM,
      @NonNull AppCompatImageView ivForward, @NonNull AppCompatImageView ivGoback,
      @NonNull AppCompatImageView ivHome, @NonNull AppCompatImageView ivRefresh,
      @NonNull ConstraintLayout layoutDetail, @NonNull RelativeLayout layoutMain,
      @NonNull LinearLayout vBottom, @NonNull WebView webView) {
    this.rootView = rootView;
    this.frameWebView = frameWebView;
    this.imageM = imageM;
    this.ivForward = ivForward;
    this.ivGoback = ivGoback;
    this.ivHome = ivHome;
    this.ivRefresh = ivRefresh;
    this.layoutDetail = layoutDetail;
    this.layoutMain = layoutMain;
    this.vBottom = vBottom;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_base_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frameWebView;
      FrameLayout frameWebView = ViewBindings.findChildViewById(rootView, id);
      if (frameWebView == null) {
        break missingId;
      }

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

      // layoutMain is the root view itself; findChildViewById only searches children.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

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

      return new FragmentBaseWebviewBinding((RelativeLayout) rootView, frameWebView, imageM,
          ivForward, ivGoback, ivHome, ivRefresh, layoutDetail, layoutMain, vBottom, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
