/*
 * Wraps the inflated fragment_main_message layout so callers reach its views through typed final
 * fields instead of repeated id lookups. Callers either inflate the layout through one of the
 * inflate overloads, which end in bind, or pass an already inflated root straight to bind. bind
 * resolves eight child ids in a fixed order and builds the instance only when every one is
 * present. Otherwise it throws, naming the first id that was absent. getRoot returns the
 * LinearLayout root that the other views sit under.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

/**
 * Holds the views of the message page layout (fragment_main_message).
 */
public final class FragmentMainMessageBinding implements ViewBinding {
  /**
   * Public here and also returned by getRoot; both give the same object that bind cast from the
   * view it was given.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RelativeLayout layoutTitleBar;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUrl;

  /**
   * Public, so other code can build an instance from views it found itself, and bind's presence
   * checks are then skipped.
   */
  public FragmentMainMessageBinding(@NonNull LinearLayout rootView, @NonNull Button btnReload, @NonNull ImageView ivBack, @NonNull ImageView ivRefresh, @NonNull LinearLayout layoutEmpty, @NonNull RelativeLayout layoutTitleBar, @NonNull LinearLayout ll, @NonNull TextView tvTitle, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnReload = btnReload;
    this.ivBack = ivBack;
    this.ivRefresh = ivRefresh;
    this.layoutEmpty = layoutEmpty;
    this.layoutTitleBar = layoutTitleBar;
    this.ll = ll;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML have no container to
    // be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters, with attach set to false; attaching
    // is done by hand below. When attachToParent is true, parent must be non-null because addView
    // is called on it.
    View root = inflater.inflate(R.layout.fragment_main_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainMessageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent view, and id then names it.
    missingId: {
      id = R.id.btn_reload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_title_bar;
      RelativeLayout layoutTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleBar == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout, even
      // when every child was found.
      return new FragmentMainMessageBinding((LinearLayout) rootView, btnReload, ivBack, ivRefresh, layoutEmpty, layoutTitleBar, ll, tvTitle, tvUrl);
    }
    // Example: if btn_reload and iv_back are found but iv_refresh is not, the break leaves id at
    // R.id.iv_refresh. The message then ends with its resource name, of the form
    // package:id/iv_refresh, and the five later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
