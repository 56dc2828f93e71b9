/*
 * Binds the dialog_progress_download layout, a LinearLayout root with two ProgressBars and a
 * TextView, into a holder with final fields. inflate creates the tree and passes it to bind. bind
 * finds the three children by id and fails with the name of the first one absent.
 */
package com.ixreren.vb68.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixreren.vb68.R;

public final class DialogProgressDownloadBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarHorizontal;

  @NonNull
  public final TextView progressText;

  public DialogProgressDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarHorizontal,
      @NonNull TextView progressText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressBarHorizontal = progressBarHorizontal;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root. The parent, when given, only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.dialog_progress_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressDownloadBinding bind(@NonNull View rootView) {
    int id;
    // The order of the searches sets which id is reported. If both bars are absent, the message
    // names progress_bar, since the break occurs on the first lookup.
    missingId: {
      // This layout uses the id progress_bar, which is a different resource from the progressBar
      // id looked up by other layouts.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarHorizontal;
      ProgressBar progressBarHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHorizontal == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three children
      // are found.
      return new DialogProgressDownloadBinding((LinearLayout) rootView, progressBar,
          progressBarHorizontal, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
