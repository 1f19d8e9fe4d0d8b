/*
 * Holds typed references to the views of the activity_download layout, so callers skip repeated
 * lookups. inflate builds the view tree, adds it to a parent only when asked, and then hands it to
 * bind. bind looks up each required child by id in a fixed order and, at the first one that is
 * absent, throws a NullPointerException naming that id's resource. The root itself is cast to
 * LinearLayout, so the layout's top element must be one. All fields are set once in the
 * constructor and never reassigned.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norvovia.R;

public final class ActivityDownloadBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnBottomAction;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final CheckBox cbSelectAll;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout layoutEditBottom;

  @NonNull
  public final LinearLayout layoutNormalBottom;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvManage;

  @NonNull
  public final LinearLayout tvSelectAll;

  @NonNull
  public final TextView tvSelectAllText;

  @NonNull
  public final TextView tvSelectedInfo;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores each view exactly as given with no checks, so any caller other than bind must pass
   * views from the same inflated layout.
   */
  public ActivityDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBottomAction,
      @NonNull TextView btnDelete, @NonNull CheckBox cbSelectAll, @NonNull ImageView ivBack,
      @NonNull LinearLayout layoutEditBottom, @NonNull LinearLayout layoutNormalBottom,
      @NonNull TabLayout tabLayout, @NonNull TextView tvAdd, @NonNull TextView tvManage,
      @NonNull LinearLayout tvSelectAll, @NonNull TextView tvSelectAllText,
      @NonNull TextView tvSelectedInfo, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnBottomAction = btnBottomAction;
    this.btnDelete = btnDelete;
    this.cbSelectAll = cbSelectAll;
    this.ivBack = ivBack;
    this.layoutEditBottom = layoutEditBottom;
    this.layoutNormalBottom = layoutNormalBottom;
    this.tabLayout = tabLayout;
    this.tvAdd = tvAdd;
    this.tvManage = tvManage;
    this.tvSelectAll = tvSelectAll;
    this.tvSelectAllText = tvSelectAllText;
    this.tvSelectedInfo = tvSelectedInfo;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The LinearLayout top view, which an activity would set as its content.
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the addView below is the only attach. attachToParent true
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labeled block to the single error path below, with id
    // still holding the id that was missing; finishing the block returns a binding.
    missingId: {
      // Lookups run in this order, so when several views are missing the error names the earliest,
      // e.g. with both btn_delete and tab_layout absent the message names btn_delete.
      id = R.id.btn_bottom_action;
      TextView btnBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (btnBottomAction == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.cb_select_all;
      CheckBox cbSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_edit_bottom;
      LinearLayout layoutEditBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditBottom == null) {
        break missingId;
      }

      id = R.id.layout_normal_bottom;
      LinearLayout layoutNormalBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutNormalBottom == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_manage;
      TextView tvManage = ViewBindings.findChildViewById(rootView, id);
      if (tvManage == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      // This id is bound as a LinearLayout, not a TextView, so the element carrying it in the
      // layout must be a LinearLayout or the assignment fails with a cast error.
      LinearLayout tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_select_all_text;
      TextView tvSelectAllText = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAllText == null) {
        break missingId;
      }

      id = R.id.tv_selected_info;
      TextView tvSelectedInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedInfo == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other root type
      // throws ClassCastException here, after all child lookups succeeded.
      return new ActivityDownloadBinding((LinearLayout) rootView, btnBottomAction, btnDelete,
          cbSelectAll, ivBack, layoutEditBottom, layoutNormalBottom, tabLayout, tvAdd, tvManage,
          tvSelectAll, tvSelectAllText, tvSelectedInfo, viewPager);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
