/*
 * Holds the inflated activity_privacy_policy view, a FrameLayout that doubles as frameContainer.
 * inflate inflates without attaching and adds the view to parent itself when attachToParent is
 * true. bind casts the view without looking up any child.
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
 * Binding for activity_privacy_policy: the container (the agreement and privacy-policy web page) that its fragment fills.
 */
public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  private ActivityPrivacyPolicyBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // This is the same object as rootView, so adding views to frameContainer adds them to the
    // root.
    this.frameContainer = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and attaching is left to the check
    // below.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    return new ActivityPrivacyPolicyBinding((FrameLayout) rootView);
  }
}
