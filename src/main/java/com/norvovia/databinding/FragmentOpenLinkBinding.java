/*
 * Wraps the inflated fragment_open_link layout so that ten child views and the LinearLayout root
 * are held in typed public fields. inflate builds the view tree and passes its root to bind. bind
 * looks up the ids one at a time in a fixed order and stops at the first one that is absent. A
 * successful run ends in the public constructor, and a failed run throws with the resource name of
 * the id that broke the chain.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.norvovia.R;

/**
 * Holds the views of the open-link page layout (fragment_open_link).
 */
public final class FragmentOpenLinkBinding implements ViewBinding {
  /**
   * Public as well as returned by getRoot; both refer to the same object that bind cast.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivSwitchLive;

  @NonNull
  public final LinearLayout ll;

  /**
   * Comes from the com.scwang.smart refresh library, so that library must be on the classpath for
   * this class to load.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUrl;

  /**
   * Public, so callers can assemble an instance from their own views, and none of bind's presence
   * checks run in that case.
   */
  public FragmentOpenLinkBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivMore, @NonNull ImageView ivScan, @NonNull ImageView ivSettings, @NonNull ImageView ivSwitchLive, @NonNull LinearLayout ll, @NonNull SmartRefreshLayout refreshLayout, @NonNull RelativeLayout rlTop, @NonNull TextView tvTitle, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivMore = ivMore;
    this.ivScan = ivScan;
    this.ivSettings = ivSettings;
    this.ivSwitchLive = ivSwitchLive;
    this.ll = ll;
    this.refreshLayout = refreshLayout;
    this.rlTop = rlTop;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOpenLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters have no container to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOpenLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens below, and it requires
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_open_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpenLinkBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent view, and id then names it.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.iv_switch_live;
      ImageView ivSwitchLive = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchLive == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      // This id is written refreshLayout, in camel case, while the ids around it use underscores.
      // It must match the layout exactly, or the lookup returns null and bind throws.
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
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

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new FragmentOpenLinkBinding((LinearLayout) rootView, ivBack, ivMore, ivScan, ivSettings, ivSwitchLive, ll, refreshLayout, rlTop, tvTitle, tvUrl);
    }
    // Example: if iv_back and iv_more exist but iv_scan does not, id still holds R.id.iv_scan at
    // the break. The message ends with a name of the form package:id/iv_scan, and the seven ids
    // after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
