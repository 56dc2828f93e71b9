/*
 * Binds the dialog_action_update layout, a LinearLayout root with four AppCompatTextViews and a
 * separator view, into a holder with final fields. inflate builds the tree and hands it to bind.
 * bind searches the five children in the order contentT, line, textCancel, textProgress, titleT,
 * and at the first missing one throws NullPointerException naming it.
 */
package com.ixreren.vb68.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixreren.vb68.R;

public final class DialogActionUpdateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView contentT;

  /**
   * This is declared as a plain View, so a view of any class carrying the id line satisfies bind.
   */
  @NonNull
  public final View line;

  @NonNull
  public final AppCompatTextView textCancel;

  @NonNull
  public final AppCompatTextView textProgress;

  @NonNull
  public final AppCompatTextView titleT;

  public DialogActionUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView contentT, @NonNull View line,
      @NonNull AppCompatTextView textCancel, @NonNull AppCompatTextView textProgress,
      @NonNull AppCompatTextView titleT) {
    this.rootView = rootView;
    this.contentT = contentT;
    this.line = line;
    this.textCancel = textCancel;
    this.textProgress = textProgress;
    this.titleT = titleT;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActionUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only supplies layout params for the root.
    View root = inflater.inflate(R.layout.dialog_action_update, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActionUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Because id is updated before each search, it always names the view that stopped the chain.
    // For example, if only titleT is missing, the first four lookups succeed and the message names
    // titleT.
    missingId: {
      id = R.id.contentT;
      AppCompatTextView contentT = ViewBindings.findChildViewById(rootView, id);
      if (contentT == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.textCancel;
      AppCompatTextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.textProgress;
      AppCompatTextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.titleT;
      AppCompatTextView titleT = ViewBindings.findChildViewById(rootView, id);
      if (titleT == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast is reached only after every child is found.
      return new DialogActionUpdateBinding((LinearLayout) rootView, contentT, line, textCancel,
          textProgress, titleT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
