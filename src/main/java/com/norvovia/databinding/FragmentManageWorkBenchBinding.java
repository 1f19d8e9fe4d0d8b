/*
 * Binds the fragment_manage_work_bench layout, exposing ten child views and a LinearLayout root
 * through final fields. inflate produces the root view and hands it to bind. bind performs every
 * id lookup, rejects the layout if any child is missing, and only then calls the private
 * constructor, so instances exist only through bind. One child is a SmartRefreshLayout from the
 * com.scwang.smart refresh library, so that library must be on the classpath.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for fragment_manage_work_bench (the web pages of the cluster's manage tabs).
 */
public final class FragmentManageWorkBenchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUrl;

  @NonNull
  public final LinearLayout viewTop;

  /**
   * Typed as a LinearLayout and kept separate from refreshLayout below; the two come from
   * different ids, refresh and refresh_layout.
   */
  @NonNull
  public final LinearLayout refresh;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout ll;

  /**
   * Declared as a TextView rather than a Button. A Button in the layout would still match, because
   * Button extends TextView, but only TextView methods are reachable through this field.
   */
  @NonNull
  public final TextView btnReload;

  private FragmentManageWorkBenchBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvUrl, @NonNull LinearLayout viewTop, @NonNull LinearLayout refresh, @NonNull ImageView ivRefresh, @NonNull TextView tvLogout, @NonNull SmartRefreshLayout refreshLayout, @NonNull LinearLayout ll, @NonNull TextView btnReload) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
    this.viewTop = viewTop;
    this.refresh = refresh;
    this.ivRefresh = ivRefresh;
    this.tvLogout = tvLogout;
    this.refreshLayout = refreshLayout;
    this.ll = ll;
    this.btnReload = btnReload;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageWorkBenchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageWorkBenchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is done by hand on the next lines,
    // which need a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manage_work_bench, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageWorkBenchBinding bind(@NonNull View rootView) {
    // Every lookup runs before the check, so a missing first view does not stop the later lookups.
    ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
    TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
    TextView tvUrl = ViewBindings.findChildViewById(rootView, R.id.tv_url);
    LinearLayout viewTop = ViewBindings.findChildViewById(rootView, R.id.view_top);
    LinearLayout refresh = ViewBindings.findChildViewById(rootView, R.id.refresh);
    ImageView ivRefresh = ViewBindings.findChildViewById(rootView, R.id.iv_refresh);
    TextView tvLogout = ViewBindings.findChildViewById(rootView, R.id.tv_logout);
    SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refresh_layout);
    LinearLayout ll = ViewBindings.findChildViewById(rootView, R.id.ll);
    TextView btnReload = ViewBindings.findChildViewById(rootView, R.id.btn_reload);
    // One test covers all ten views. The thrown message names only the layout, not the id that was
    // absent.
    if (ivBack == null || tvTitle == null || tvUrl == null || viewTop == null || refresh == null || ivRefresh == null || tvLogout == null || refreshLayout == null || ll == null || btnReload == null) {
      throw new NullPointerException("Missing required view in layout fragment_manage_work_bench");
    }
    // The cast throws ClassCastException unless the view given to bind is a LinearLayout.
    return new FragmentManageWorkBenchBinding((LinearLayout) rootView, ivBack, tvTitle, tvUrl, viewTop, refresh, ivRefresh, tvLogout, refreshLayout, ll, btnReload);
  }
}
