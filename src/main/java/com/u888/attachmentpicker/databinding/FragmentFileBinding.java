package com.u888.attachmentpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.u888.attachmentpicker.R;

/**
 * Holds typed references to the views of fragment_file.
 */
public final class FragmentFileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView imageMoreSearch;

  @NonNull
  public final EditText inputSearch;

  @NonNull
  public final RecyclerView listFileItem;

  public FragmentFileBinding(@NonNull LinearLayout rootView, @NonNull TextView imageMoreSearch,
        @NonNull EditText inputSearch, @NonNull RecyclerView listFileItem) {
    this.rootView = rootView;
    this.imageMoreSearch = imageMoreSearch;
    this.inputSearch = inputSearch;
    this.listFileItem = listFileItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_more_search;
      TextView imageMoreSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageMoreSearch == null) {
        break missingId;
      }

      id = R.id.input_search;
      EditText inputSearch = ViewBindings.findChildViewById(rootView, id);
      if (inputSearch == null) {
        break missingId;
      }

      id = R.id.list_file_item;
      RecyclerView listFileItem = ViewBindings.findChildViewById(rootView, id);
      if (listFileItem == null) {
        break missingId;
      }

      return new FragmentFileBinding((LinearLayout) rootView, imageMoreSearch, inputSearch,
            listFileItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
