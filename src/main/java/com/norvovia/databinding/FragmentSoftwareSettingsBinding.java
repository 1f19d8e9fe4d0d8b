/*
 * Gives typed, final references to the settings screen's views so callers avoid repeated id
 * lookups. Both inflate overloads build the tree from fragment_software_settings and hand its root
 * to bind. bind finds each of 25 child views by id, throws if any is absent, and passes them to
 * the private constructor. Fields are set once, so a binding always refers to the tree it was
 * built from, and getRoot returns that tree's root.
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
 * Binding for fragment_software_settings (the software settings screen).
 */
public final class FragmentSoftwareSettingsBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout. getRoot exposes it and it is the parent in
   * which every child lookup was made.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is non-null once bind returns, because bind throws before
   * constructing if any lookup fails, so callers can use them without null checks.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout itemAuditHidden;

  @NonNull
  public final LinearLayout itemRateApp;

  @NonNull
  public final LinearLayout itemTeenagerMode;

  @NonNull
  public final LinearLayout itemCheckUpdate;

  @NonNull
  public final TextView tvVersionName;

  @NonNull
  public final LinearLayout itemClearCache;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final LinearLayout itemUserAgreement;

  @NonNull
  public final LinearLayout itemPrivacyPolicy;

  @NonNull
  public final LinearLayout itemPersonalInformationCollection;

  @NonNull
  public final LinearLayout itemThirdInformationCollection;

  @NonNull
  public final LinearLayout itemProdEntry;

  @NonNull
  public final LinearLayout itemUploadLogs;

  @NonNull
  public final LinearLayout itemShareLog;

  @NonNull
  public final LinearLayout itemDownloadManager;

  @NonNull
  public final LinearLayout itemBuildTime;

  @NonNull
  public final TextView tvBuildTime;

  @NonNull
  public final LinearLayout itemHiddenEntry;

  /**
   * The three SwitchCompat fields are bound by id like the rest. This class neither reads nor sets
   * their checked state.
   */
  @NonNull
  public final SwitchCompat switchDebugWeb;

  @NonNull
  public final SwitchCompat switchWebTbs;

  @NonNull
  public final SwitchCompat switchLocalCache;

  @NonNull
  public final LinearLayout itemCancelAccount;

  @NonNull
  public final LinearLayout itemLogout;

  @NonNull
  public final TextView tvIcpRecord;

  /**
   * Private, so bind is the only way to get an instance and every instance has passed its null
   * check. Many parameters share the LinearLayout type, so a swapped argument here or in bind's
   * call would still compile; keep the orders in step.
   */
  private FragmentSoftwareSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull LinearLayout itemAuditHidden, @NonNull LinearLayout itemRateApp, @NonNull LinearLayout itemTeenagerMode, @NonNull LinearLayout itemCheckUpdate, @NonNull TextView tvVersionName, @NonNull LinearLayout itemClearCache, @NonNull TextView tvCacheSize, @NonNull LinearLayout itemUserAgreement, @NonNull LinearLayout itemPrivacyPolicy, @NonNull LinearLayout itemPersonalInformationCollection, @NonNull LinearLayout itemThirdInformationCollection, @NonNull LinearLayout itemProdEntry, @NonNull LinearLayout itemUploadLogs, @NonNull LinearLayout itemShareLog, @NonNull LinearLayout itemDownloadManager, @NonNull LinearLayout itemBuildTime, @NonNull TextView tvBuildTime, @NonNull LinearLayout itemHiddenEntry, @NonNull SwitchCompat switchDebugWeb, @NonNull SwitchCompat switchWebTbs, @NonNull SwitchCompat switchLocalCache, @NonNull LinearLayout itemCancelAccount, @NonNull LinearLayout itemLogout, @NonNull TextView tvIcpRecord) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.itemAuditHidden = itemAuditHidden;
    this.itemRateApp = itemRateApp;
    this.itemTeenagerMode = itemTeenagerMode;
    this.itemCheckUpdate = itemCheckUpdate;
    this.tvVersionName = tvVersionName;
    this.itemClearCache = itemClearCache;
    this.tvCacheSize = tvCacheSize;
    this.itemUserAgreement = itemUserAgreement;
    this.itemPrivacyPolicy = itemPrivacyPolicy;
    this.itemPersonalInformationCollection = itemPersonalInformationCollection;
    this.itemThirdInformationCollection = itemThirdInformationCollection;
    this.itemProdEntry = itemProdEntry;
    this.itemUploadLogs = itemUploadLogs;
    this.itemShareLog = itemShareLog;
    this.itemDownloadManager = itemDownloadManager;
    this.itemBuildTime = itemBuildTime;
    this.tvBuildTime = tvBuildTime;
    this.itemHiddenEntry = itemHiddenEntry;
    this.switchDebugWeb = switchDebugWeb;
    this.switchWebTbs = switchWebTbs;
    this.switchLocalCache = switchLocalCache;
    this.itemCancelAccount = itemCancelAccount;
    this.itemLogout = itemLogout;
    this.tvIcpRecord = tvIcpRecord;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root on every call; no new view is made.
    return rootView;
  }

  @NonNull
  public static FragmentSoftwareSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoftwareSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build the root's layout
    // params for that parent's type without adding it. Attachment happens separately below.
    View root = inflater.inflate(R.layout.fragment_software_settings, parent, false);
    // attachToParent true requires a non-null parent, otherwise the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a view is missing the exception comes with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSoftwareSettingsBinding bind(@NonNull View rootView) {
    // findChildViewById searches rootView's descendants for the id and yields null when none
    // matches. All 25 lookups run before the single check, even if the first one fails.
    ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
    LinearLayout itemAuditHidden = ViewBindings.findChildViewById(rootView, R.id.item_audit_hidden);
    LinearLayout itemRateApp = ViewBindings.findChildViewById(rootView, R.id.item_rate_app);
    LinearLayout itemTeenagerMode = ViewBindings.findChildViewById(rootView, R.id.item_teenager_mode);
    LinearLayout itemCheckUpdate = ViewBindings.findChildViewById(rootView, R.id.item_check_update);
    TextView tvVersionName = ViewBindings.findChildViewById(rootView, R.id.tv_version_name);
    LinearLayout itemClearCache = ViewBindings.findChildViewById(rootView, R.id.item_clear_cache);
    TextView tvCacheSize = ViewBindings.findChildViewById(rootView, R.id.tv_cache_size);
    LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, R.id.item_user_agreement);
    LinearLayout itemPrivacyPolicy = ViewBindings.findChildViewById(rootView, R.id.item_privacy_policy);
    LinearLayout itemPersonalInformationCollection = ViewBindings.findChildViewById(rootView, R.id.item_personal_information_collection);
    LinearLayout itemThirdInformationCollection = ViewBindings.findChildViewById(rootView, R.id.item_third_information_collection);
    LinearLayout itemProdEntry = ViewBindings.findChildViewById(rootView, R.id.item_prod_entry);
    LinearLayout itemUploadLogs = ViewBindings.findChildViewById(rootView, R.id.item_upload_logs);
    LinearLayout itemShareLog = ViewBindings.findChildViewById(rootView, R.id.item_share_log);
    LinearLayout itemDownloadManager = ViewBindings.findChildViewById(rootView, R.id.item_download_manager);
    LinearLayout itemBuildTime = ViewBindings.findChildViewById(rootView, R.id.item_build_time);
    TextView tvBuildTime = ViewBindings.findChildViewById(rootView, R.id.tv_build_time);
    LinearLayout itemHiddenEntry = ViewBindings.findChildViewById(rootView, R.id.item_hidden_entry);
    SwitchCompat switchDebugWeb = ViewBindings.findChildViewById(rootView, R.id.switch_debug_web);
    SwitchCompat switchWebTbs = ViewBindings.findChildViewById(rootView, R.id.switch_web_tbs);
    SwitchCompat switchLocalCache = ViewBindings.findChildViewById(rootView, R.id.switch_local_cache);
    LinearLayout itemCancelAccount = ViewBindings.findChildViewById(rootView, R.id.item_cancel_account);
    LinearLayout itemLogout = ViewBindings.findChildViewById(rootView, R.id.item_logout);
    TextView tvIcpRecord = ViewBindings.findChildViewById(rootView, R.id.tv_icp_record);
    // One combined check, so the message does not say which view was missing; compare the layout's
    // ids with the lookups above. Adding a view means a field, a constructor parameter, a lookup
    // and a clause here.
    if (ivBack == null || itemAuditHidden == null || itemRateApp == null || itemTeenagerMode == null || itemCheckUpdate == null || tvVersionName == null || itemClearCache == null || tvCacheSize == null || itemUserAgreement == null || itemPrivacyPolicy == null || itemPersonalInformationCollection == null || itemThirdInformationCollection == null || itemProdEntry == null || itemUploadLogs == null || itemShareLog == null || itemDownloadManager == null || itemBuildTime == null || tvBuildTime == null || itemHiddenEntry == null || switchDebugWeb == null || switchWebTbs == null || switchLocalCache == null || itemCancelAccount == null || itemLogout == null || tvIcpRecord == null) {
      throw new NullPointerException("Missing required view in fragment_software_settings");
    }
    // The cast throws ClassCastException when rootView is not a LinearLayout, for example when a
    // child view is passed to bind. It happens only after every lookup has succeeded.
    return new FragmentSoftwareSettingsBinding((LinearLayout) rootView, ivBack, itemAuditHidden, itemRateApp, itemTeenagerMode, itemCheckUpdate, tvVersionName, itemClearCache, tvCacheSize, itemUserAgreement, itemPrivacyPolicy, itemPersonalInformationCollection, itemThirdInformationCollection, itemProdEntry, itemUploadLogs, itemShareLog, itemDownloadManager, itemBuildTime, tvBuildTime, itemHiddenEntry, switchDebugWeb, switchWebTbs, switchLocalCache, itemCancelAccount, itemLogout, tvIcpRecord);
  }
}
