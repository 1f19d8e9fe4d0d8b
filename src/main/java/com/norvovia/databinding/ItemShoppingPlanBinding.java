/*
 * Gives typed access to the nine child views of one shopping-plan row. inflate builds the row from
 * item_shopping_plan and calls bind. bind looks the views up one at a time, stops at the first one
 * missing and throws with its resource name; otherwise it returns a binding holding all nine.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

/**
 * Binding for item_shopping_plan, one row of the shopping plan list.
 */
public final class ItemShoppingPlanBinding implements ViewBinding {
  /**
   * Public as well as returned by getRoot, so callers can read the row's root either way.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final FrameLayout layoutImage;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvExpectTime;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPriority;

  @NonNull
  public final TextView tvQuantity;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvStatus;

  /**
   * Public, so a caller can build a binding from views it already holds without bind's checks.
   * Passing non-null views is then the caller's duty.
   */
  public ItemShoppingPlanBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivImage,
      @NonNull FrameLayout layoutImage, @NonNull TextView tvCategory,
      @NonNull TextView tvExpectTime, @NonNull TextView tvName, @NonNull TextView tvPriority,
      @NonNull TextView tvQuantity, @NonNull TextView tvRemark, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.layoutImage = layoutImage;
    this.tvCategory = tvCategory;
    this.tvExpectTime = tvExpectTime;
    this.tvName = tvName;
    this.tvPriority = tvPriority;
    this.tvQuantity = tvQuantity;
    this.tvRemark = tvRemark;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShoppingPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShoppingPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToParent true needs a non-null parent for
    // addView below.
    View root = inflater.inflate(R.layout.item_shopping_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShoppingPlanBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that was not
    // found, which the error message relies on.
    int id;
    // A break leaves this block, skips the return and falls through to the throw; only finding all
    // nine views reaches the return. Order matters: if both tvName and tvStatus are missing, only
    // tvName is reported because it is checked first.
    missingId: {
      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.layoutImage;
      FrameLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvExpectTime;
      TextView tvExpectTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpectTime == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPriority;
      TextView tvPriority = ViewBindings.findChildViewById(rootView, id);
      if (tvPriority == null) {
        break missingId;
      }

      id = R.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = R.id.tvRemark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a LinearLayout. It happens
      // only after all nine lookups have succeeded.
      return new ItemShoppingPlanBinding((LinearLayout) rootView, ivImage, layoutImage,
          tvCategory, tvExpectTime, tvName, tvPriority, tvQuantity, tvRemark, tvStatus);
    }
    // getResourceName turns the int id into its readable resource name, so a missing tvRemark
    // gives a message ending in "id/tvRemark" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
