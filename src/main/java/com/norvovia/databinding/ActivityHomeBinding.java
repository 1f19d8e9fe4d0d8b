/*
 * Typed view holder for activity_home: a FrameLayout root, a ComposeView, a FrameLayout container
 * and a plain View line. inflate inflates without attaching, adds the root to the parent only when
 * asked, then calls bind. bind casts the root, looks up the three children by id in order and
 * throws a NullPointerException naming the first missing id. rootView and rootCopy hold the same
 * object.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootCopy;

  @NonNull
  public final ComposeView composeViewMenu;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View containerBottomLine;

  public ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootCopy,
      @NonNull ComposeView composeViewMenu, @NonNull FrameLayout container,
      @NonNull View containerBottomLine) {
    this.rootView = rootView;
    this.rootCopy = rootCopy;
    this.composeViewMenu = composeViewMenu;
    this.container = container;
    this.containerBottomLine = containerBottomLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException even when every child is present.
      FrameLayout rootCopy = (FrameLayout) rootView;

      // Order sets the error message: with composeViewMenu and container both missing, the message
      // names composeViewMenu.
      id = R.id.composeViewMenu;
      ComposeView composeViewMenu = ViewBindings.findChildViewById(rootView, id);
      if (composeViewMenu == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container_bottom_line;
      // Typed as plain View, so any view type carrying this id is accepted.
      View containerBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (containerBottomLine == null) {
        break missingId;
      }

      return new ActivityHomeBinding((FrameLayout) rootView, rootCopy, composeViewMenu, container,
          containerBottomLine);
    }
    // Builds the message from the id left set by the failed lookup, e.g. the container id if only
    // that one was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
