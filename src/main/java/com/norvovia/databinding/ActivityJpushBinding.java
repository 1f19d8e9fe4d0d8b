/*
 * Wraps the activity_jpush root FrameLayout and exposes nothing else. The three-argument inflate
 * inflates unattached and attaches to parent only when attachToParent is true. bind just casts the
 * given view.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvovia.R;

/**
 * Binding for activity_jpush: the empty root of the push-click screen.
 */
public final class ActivityJpushBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityJpushBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJpushBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout_ attributes yield no LayoutParams here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJpushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflated root, not parent, is returned.
    View root = inflater.inflate(R.layout.activity_jpush, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJpushBinding bind(@NonNull View rootView) {
    // A view that is not a FrameLayout makes this cast throw ClassCastException.
    return new ActivityJpushBinding((FrameLayout) rootView);
  }
}
