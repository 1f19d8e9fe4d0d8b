/*
 * Typed view holder for the activity_shopping_plan_edit layout: a ConstraintLayout root with
 * eleven required children (two buttons, three edit fields, an image, three spinners, a toolbar
 * and a text view). inflate creates the tree without attaching, adds it to a parent only when
 * asked, and passes it to bind. bind resolves each child by id in a fixed order and stops at the
 * first missing one, throwing a NullPointerException that names that id. Fields are assigned once
 * in the constructor and never reassigned.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

public final class ActivityShoppingPlanEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etQuantity;

  @NonNull
  public final EditText etRemark;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final Spinner spinnerCategory;

  @NonNull
  public final Spinner spinnerPriority;

  @NonNull
  public final Spinner spinnerStatus;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvExpectTime;

  /**
   * Stores the views as given with no checks, so callers bypassing bind must pass views from the
   * same inflated layout.
   */
  public ActivityShoppingPlanEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDelete, @NonNull Button btnSave, @NonNull EditText etName,
      @NonNull EditText etQuantity, @NonNull EditText etRemark, @NonNull ImageView ivImage,
      @NonNull Spinner spinnerCategory, @NonNull Spinner spinnerPriority,
      @NonNull Spinner spinnerStatus, @NonNull Toolbar toolbar, @NonNull TextView tvExpectTime) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.etName = etName;
    this.etQuantity = etQuantity;
    this.etRemark = etRemark;
    this.ivImage = ivImage;
    this.spinnerCategory = spinnerCategory;
    this.spinnerPriority = spinnerPriority;
    this.spinnerStatus = spinnerStatus;
    this.toolbar = toolbar;
    this.tvExpectTime = tvExpectTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout top view holding every bound child.
    return rootView;
  }

  @NonNull
  public static ActivityShoppingPlanEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShoppingPlanEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the addView below does, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_shopping_plan_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShoppingPlanEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks to the error path after this block with id still set to the missing
    // id; reaching the return means all eleven children were found.
    missingId: {
      // The order of lookups decides which id the error names: if btnSave and toolbar are both
      // absent, the message names btnSave because it is checked first.
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etQuantity;
      EditText etQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etQuantity == null) {
        break missingId;
      }

      id = R.id.etRemark;
      EditText etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.spinnerCategory;
      // Each of the three spinners must carry its own id; finding spinnerCategory says nothing
      // about spinnerPriority or spinnerStatus, which are checked separately.
      Spinner spinnerCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCategory == null) {
        break missingId;
      }

      id = R.id.spinnerPriority;
      Spinner spinnerPriority = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPriority == null) {
        break missingId;
      }

      id = R.id.spinnerStatus;
      Spinner spinnerStatus = ViewBindings.findChildViewById(rootView, id);
      if (spinnerStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This Toolbar type comes from the appcompat package, so a toolbar element of another
      // Toolbar class under this id fails the cast on assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvExpectTime;
      TextView tvExpectTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpectTime == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout; any other root throws
      // ClassCastException after all lookups succeed.
      return new ActivityShoppingPlanEditBinding((ConstraintLayout) rootView, btnDelete, btnSave,
          etName, etQuantity, etRemark, ivImage, spinnerCategory, spinnerPriority, spinnerStatus,
          toolbar, tvExpectTime);
    }
    // getResourceName turns the numeric id into its readable resource name, so the message shows
    // e.g. the tvExpectTime entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
