/*
 * Holds the inflated activity_agent view, a bare FrameLayout that serves as both the root and
 * frameContainer. The inflate overloads inflate without attaching and then attach to parent
 * themselves when asked. Both pass the view to bind, which only casts it.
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
 * Binding for activity_agent: the container (a web page of the agent centre) that its fragment fills.
 */
public final class ActivityAgentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  private ActivityAgentBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // bind does no child lookup, so frameContainer is the root itself.
    this.frameContainer = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than parent, while parent
    // still supplies its LayoutParams.
    View root = inflater.inflate(R.layout.activity_agent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgentBinding bind(@NonNull View rootView) {
    return new ActivityAgentBinding((FrameLayout) rootView);
  }
}
