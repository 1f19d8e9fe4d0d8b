/*
 * Binds the fragment_privacy_policy layout, exposing seven child views and its LinearLayout root.
 * The inflate overloads inflate the layout and hand the root to bind. bind looks up every id,
 * throws if any is absent, and otherwise calls the private constructor, so bind is the only source
 * of instances.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.norvovia.R;

/**
 * Binding for fragment_privacy_policy (the agreement / privacy-policy web page).
 */
public final class FragmentPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as an ImageView, so the view under btn_reload in this layout must be an ImageView or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView btnReload;

  @NonNull
  public final TextView tvUrl;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout ll;

  /**
   * Private and called only from bind, after bind has checked that all seven views are non-null.
   */
  private FragmentPrivacyPolicyBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClose, @NonNull TextView tvTitle, @NonNull ImageView btnReload,
      @NonNull TextView tvUrl, @NonNull SmartRefreshLayout refreshLayout, @NonNull LinearLayout ll) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.tvTitle = tvTitle;
    this.btnReload = btnReload;
    this.tvUrl = tvUrl;
    this.refreshLayout = refreshLayout;
    this.ll = ll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters. Attaching is done by hand below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding bind(@NonNull View rootView) {
    // All seven lookups run before the single check.
    ImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btn_back);
    ImageView btnClose = ViewBindings.findChildViewById(rootView, R.id.btn_close);
    TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
    ImageView btnReload = ViewBindings.findChildViewById(rootView, R.id.btn_reload);
    TextView tvUrl = ViewBindings.findChildViewById(rootView, R.id.tv_url);
    SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refreshLayout);
    LinearLayout ll = ViewBindings.findChildViewById(rootView, R.id.ll);
    // The message names the layout, not the missing id, so a failure here does not say which of
    // the seven views was absent.
    if (btnBack == null || btnClose == null || tvTitle == null || btnReload == null || tvUrl == null
        || refreshLayout == null || ll == null) {
      throw new NullPointerException("Missing required view in layout fragment_privacy_policy");
    }
    // The cast throws ClassCastException unless the view given to bind is a LinearLayout.
    return new FragmentPrivacyPolicyBinding((LinearLayout) rootView, btnBack, btnClose, tvTitle,
        btnReload, tvUrl, refreshLayout, ll);
  }
}
