/*
 * Wraps the inflated fragment_shop_main layout, holding ten child views and the LinearLayout root
 * in typed public fields. inflate creates the view tree and passes its root to bind. bind checks
 * the ids one by one in a fixed order and quits at the first absent view. Success builds the
 * binding through the public constructor, and failure throws with the resource name of the id that
 * was missing.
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
 * Holds the views of the shop main page layout (fragment_shop_main).
 */
public final class FragmentShopMainBinding implements ViewBinding {
  /**
   * Public and also returned by getRoot, and both refer to the same object.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Declared as a TextView, not a Button. A Button in the layout would still satisfy the lookup
   * because it extends TextView, but only TextView methods are reachable through this field.
   */
  @NonNull
  public final TextView btnFinish;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final LinearLayout ll;

  /**
   * Comes from the com.scwang.smart refresh library, which therefore must be on the classpath.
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
   * Public, so an instance can be built from any views at all, and bind's checks do not apply in
   * that case.
   */
  public FragmentShopMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnFinish, @NonNull ImageView ivBack, @NonNull ImageView ivEmpty, @NonNull ImageView ivScan, @NonNull ImageView ivSwitch, @NonNull LinearLayout ll, @NonNull SmartRefreshLayout refreshLayout, @NonNull RelativeLayout rlTop, @NonNull TextView tvTitle, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.ivBack = ivBack;
    this.ivEmpty = ivEmpty;
    this.ivScan = ivScan;
    this.ivSwitch = ivSwitch;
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
  public static FragmentShopMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShopMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. The addView below attaches the root and
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shop_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShopMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent view, and id then names it.
    missingId: {
      id = R.id.btn_finish;
      TextView btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      // Uses the camel-case id refreshLayout, unlike the underscore ids beside it, and it must
      // match the layout exactly or bind throws here.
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
      return new FragmentShopMainBinding((LinearLayout) rootView, btnFinish, ivBack, ivEmpty, ivScan, ivSwitch, ll, refreshLayout, rlTop, tvTitle, tvUrl);
    }
    // Example: if every lookup up to iv_switch succeeds but ll is absent, id holds R.id.ll at the
    // break, and the message ends with a name of the form package:id/ll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
