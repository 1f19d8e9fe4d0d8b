/*
 * Binds the activity_flutter_host layout, whose only bound view is its FrameLayout root. inflate
 * creates the tree, adds it to a parent only when asked, and bind wraps it. rootView and rootCopy
 * are the same object.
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

public final class ActivityFlutterHostBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootCopy;

  public ActivityFlutterHostBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootCopy) {
    this.rootView = rootView;
    this.rootCopy = rootCopy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlutterHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlutterHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_flutter_host, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlutterHostBinding bind(@NonNull View rootView) {
    // A null root fails here with a message naming the parameter, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as rootView under a second name; a root that is not a FrameLayout throws
    // ClassCastException.
    FrameLayout rootCopy = (FrameLayout) rootView;

    return new ActivityFlutterHostBinding((FrameLayout) rootView, rootCopy);
  }
}
