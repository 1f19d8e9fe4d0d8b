/*
 * Wraps the activity_app_start root, a FrameLayout, with no child views bound. inflate inflates
 * unattached and adds the view to parent only when attachToParent is true. bind then casts the
 * view to FrameLayout.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;

/**
 * Binding for activity_app_start.
 */
public final class ActivityAppStartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityAppStartBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppStartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams until the view is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppStartBinding bind(@NonNull View rootView) {
    // No lookup happens here. A root that is not a FrameLayout fails this cast with
    // ClassCastException.
    return new ActivityAppStartBinding((FrameLayout) rootView);
  }
}
