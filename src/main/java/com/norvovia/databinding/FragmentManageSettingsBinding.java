/*
 * Gives typed access to the views of the fragment_manage_settings layout, which are fourteen
 * children plus the LinearLayout root. The inflate overloads inflate the layout and pass its root
 * to bind. bind looks up every child id, refuses to build the object if any is missing, and only
 * then calls the private constructor. Because the constructor and rootView are private, an
 * instance can only come from bind, and the root can only be reached through getRoot.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;

/**
 * Binding for fragment_manage_settings (the settings tab of the cluster's manage menu).
 */
public final class FragmentManageSettingsBinding implements ViewBinding {
  /**
   * Private, unlike the child fields, so getRoot is the only way to reach the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout itemAvatar;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout itemNickname;

  @NonNull
  public final TextView tvNickname;

  /**
   * Typed as SwitchCompat. If the view under switch_message is of another class, the assignment in
   * bind throws ClassCastException instead of returning null.
   */
  @NonNull
  public final SwitchCompat switchMessage;

  @NonNull
  public final LinearLayout itemCheckUpdate;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final LinearLayout itemClearCache;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final LinearLayout itemUserAgreement;

  @NonNull
  public final LinearLayout itemPrivacyPolicy;

  @NonNull
  public final LinearLayout itemLogout;

  @NonNull
  public final TextView tvIcp;

  /**
   * Private, with bind as its only caller, so bind's combined null test guarantees that every
   * field is non-null.
   */
  private FragmentManageSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull LinearLayout itemAvatar, @NonNull ImageView ivAvatar, @NonNull LinearLayout itemNickname, @NonNull TextView tvNickname, @NonNull SwitchCompat switchMessage, @NonNull LinearLayout itemCheckUpdate, @NonNull TextView tvVersion, @NonNull LinearLayout itemClearCache, @NonNull TextView tvCacheSize, @NonNull LinearLayout itemUserAgreement, @NonNull LinearLayout itemPrivacyPolicy, @NonNull LinearLayout itemLogout, @NonNull TextView tvIcp) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.itemAvatar = itemAvatar;
    this.ivAvatar = ivAvatar;
    this.itemNickname = itemNickname;
    this.tvNickname = tvNickname;
    this.switchMessage = switchMessage;
    this.itemCheckUpdate = itemCheckUpdate;
    this.tvVersion = tvVersion;
    this.itemClearCache = itemClearCache;
    this.tvCacheSize = tvCacheSize;
    this.itemUserAgreement = itemUserAgreement;
    this.itemPrivacyPolicy = itemPrivacyPolicy;
    this.itemLogout = itemLogout;
    this.tvIcp = tvIcp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters have no container to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching, if requested, happens on the
    // next lines, and those require parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_manage_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageSettingsBinding bind(@NonNull View rootView) {
    // All fourteen lookups run before any check, even when an early one has already returned null.
    ImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btn_back);
    LinearLayout itemAvatar = ViewBindings.findChildViewById(rootView, R.id.item_avatar);
    ImageView ivAvatar = ViewBindings.findChildViewById(rootView, R.id.iv_avatar);
    LinearLayout itemNickname = ViewBindings.findChildViewById(rootView, R.id.item_nickname);
    TextView tvNickname = ViewBindings.findChildViewById(rootView, R.id.tv_nickname);
    SwitchCompat switchMessage = ViewBindings.findChildViewById(rootView, R.id.switch_message);
    LinearLayout itemCheckUpdate = ViewBindings.findChildViewById(rootView, R.id.item_check_update);
    TextView tvVersion = ViewBindings.findChildViewById(rootView, R.id.tv_version);
    LinearLayout itemClearCache = ViewBindings.findChildViewById(rootView, R.id.item_clear_cache);
    TextView tvCacheSize = ViewBindings.findChildViewById(rootView, R.id.tv_cache_size);
    LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, R.id.item_user_agreement);
    LinearLayout itemPrivacyPolicy = ViewBindings.findChildViewById(rootView, R.id.item_privacy_policy);
    LinearLayout itemLogout = ViewBindings.findChildViewById(rootView, R.id.item_logout);
    TextView tvIcp = ViewBindings.findChildViewById(rootView, R.id.tv_icp);
    // A single combined test. The message names the layout but not which of the fourteen ids was
    // absent, so finding the missing view means checking each lookup in turn.
    if (btnBack == null || itemAvatar == null || ivAvatar == null || itemNickname == null || tvNickname == null || switchMessage == null || itemCheckUpdate == null || tvVersion == null || itemClearCache == null || tvCacheSize == null || itemUserAgreement == null || itemPrivacyPolicy == null || itemLogout == null || tvIcp == null) {
      throw new NullPointerException("Missing required view in layout fragment_manage_settings");
    }
    // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
    return new FragmentManageSettingsBinding((LinearLayout) rootView, btnBack, itemAvatar, ivAvatar, itemNickname, tvNickname, switchMessage, itemCheckUpdate, tvVersion, itemClearCache, tvCacheSize, itemUserAgreement, itemPrivacyPolicy, itemLogout, tvIcp);
  }
}
