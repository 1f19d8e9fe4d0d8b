/*
 * Binds dialog_view_wechat_authorization: three TextViews and a nested layout_loading view wrapped
 * as a LayoutLoadingBinding, all under a FrameLayout root. inflate inflates unattached, attaches
 * to parent when asked, and calls bind. bind runs all four lookups before a single combined null
 * check.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;

/**
 * Binding for dialog_view_wechat_authorization.
 */
public final class DialogViewWechatAuthorizationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvLogin;

  /**
   * Typed as LayoutLoadingBinding and built by bind from the layout_loading view.
   */
  @NonNull
  public final LayoutLoadingBinding layoutLoading;

  private DialogViewWechatAuthorizationBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvMessage, @NonNull TextView tvCancel, @NonNull TextView tvLogin,
      @NonNull LayoutLoadingBinding layoutLoading) {
    this.rootView = rootView;
    this.tvMessage = tvMessage;
    this.tvCancel = tvCancel;
    this.tvLogin = tvLogin;
    this.layoutLoading = layoutLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogViewWechatAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogViewWechatAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root, not parent, comes back for bind.
    View root = inflater.inflate(R.layout.dialog_view_wechat_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogViewWechatAuthorizationBinding bind(@NonNull View rootView) {
    TextView tvMessage = ViewBindings.findChildViewById(rootView, R.id.tv_message);
    TextView tvCancel = ViewBindings.findChildViewById(rootView, R.id.tv_cancel);
    TextView tvLogin = ViewBindings.findChildViewById(rootView, R.id.tv_login);
    // Kept as a plain View because it is only handed to LayoutLoadingBinding.bind below.
    View loading = ViewBindings.findChildViewById(rootView, R.id.layout_loading);
    // If any of the four views is missing, this throws. The message names the layout, not which id
    // was absent, and no LayoutLoadingBinding is created.
    if (tvMessage == null || tvCancel == null || tvLogin == null || loading == null) {
      throw new NullPointerException("Missing required view in dialog_view_wechat_authorization");
    }
    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new DialogViewWechatAuthorizationBinding((FrameLayout) rootView, tvMessage, tvCancel,
        tvLogin, LayoutLoadingBinding.bind(loading));
  }
}
