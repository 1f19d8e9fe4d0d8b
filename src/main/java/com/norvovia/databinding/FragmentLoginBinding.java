/*
 * Binds fragment_login to a LinearLayout root and ten child views found by id: four TextViews, two
 * EditTexts, two Buttons, a CheckBox and a nested LinearLayout. inflate inflates without
 * attaching, adds the view to parent when asked, and calls bind. bind looks the ids up in order
 * from iv_back to btn_wechat_login. It throws a NullPointerException naming the first missing one,
 * so a binding exists only when all ten were found.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;

/**
 * Binding for fragment_login.
 */
public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView ivBack;

  @NonNull
  public final android.widget.EditText etPhone;

  @NonNull
  public final android.widget.EditText etCode;

  @NonNull
  public final android.widget.TextView tvGetCode;

  @NonNull
  public final android.widget.Button btnLogin;

  @NonNull
  public final android.widget.CheckBox cbAgreement;

  @NonNull
  public final android.widget.TextView tvUserAgreement;

  @NonNull
  public final android.widget.TextView tvPrivacyAgreement;

  /**
   * llWechatLogin and btnWechatLogin are separate lookups. bind fails if either id is missing,
   * even when the other is present.
   */
  @NonNull
  public final android.widget.LinearLayout llWechatLogin;

  @NonNull
  public final android.widget.Button btnWechatLogin;

  /**
   * The constructor is private, so every instance comes from bind with all ten views already
   * checked non-null.
   */
  private FragmentLoginBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView ivBack, @NonNull android.widget.EditText etPhone, @NonNull android.widget.EditText etCode, @NonNull android.widget.TextView tvGetCode, @NonNull android.widget.Button btnLogin, @NonNull android.widget.CheckBox cbAgreement, @NonNull android.widget.TextView tvUserAgreement, @NonNull android.widget.TextView tvPrivacyAgreement, @NonNull android.widget.LinearLayout llWechatLogin, @NonNull android.widget.Button btnWechatLogin) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.etPhone = etPhone;
    this.etCode = etCode;
    this.tvGetCode = tvGetCode;
    this.btnLogin = btnLogin;
    this.cbAgreement = cbAgreement;
    this.tvUserAgreement = tvUserAgreement;
    this.tvPrivacyAgreement = tvPrivacyAgreement;
    this.llWechatLogin = llWechatLogin;
    this.btnWechatLogin = btnWechatLogin;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from its XML until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false gives back the layout root, with LayoutParams from parent when one is
    // given.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming the first missing view. The
    // lookups after it are skipped.
    missingId: {
      id = R.id.iv_back;
      // The generic lookup casts to the declared type, so a view of another class under this id
      // throws ClassCastException rather than breaking to the error path.
      android.widget.TextView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.et_phone;
      android.widget.EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_code;
      android.widget.EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      android.widget.TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      android.widget.Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      android.widget.CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.tv_user_agreement;
      android.widget.TextView tvUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      id = R.id.tv_privacy_agreement;
      android.widget.TextView tvPrivacyAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyAgreement == null) {
        break missingId;
      }

      id = R.id.ll_wechat_login;
      android.widget.LinearLayout llWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (llWechatLogin == null) {
        break missingId;
      }

      id = R.id.btn_wechat_login;
      android.widget.Button btnWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null. The root cast throws
      // ClassCastException if the root of fragment_login is not a LinearLayout.
      return new FragmentLoginBinding((android.widget.LinearLayout) rootView, ivBack, etPhone, etCode, tvGetCode, btnLogin, cbAgreement, tvUserAgreement, tvPrivacyAgreement, llWechatLogin, btnWechatLogin);
    }
    // For example, a layout without btn_wechat_login yields a message ending in
    // id/btn_wechat_login.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
