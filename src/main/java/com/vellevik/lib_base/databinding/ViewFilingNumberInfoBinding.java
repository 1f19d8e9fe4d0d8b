/*
 * Holds typed references to the views of the filing-number banner. inflate builds the layout and
 * hands its root to bind. bind looks up the required TextView by id and wraps both views in a
 * binding.
 */
package com.vellevik.lib_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellevik.lib_base.R;

/**
 * Binding for view_filing_number_info, the filing-number banner.
 */
public final class ViewFilingNumberInfoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView tvFilingNumber;

  public ViewFilingNumberInfoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvFilingNumber) {
    this.rootView = rootView;
    this.tvFilingNumber = tvFilingNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFilingNumberInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFilingNumberInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so bind runs on the layout's own root. The view is
    // added to parent afterwards, and only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.view_filing_number_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFilingNumberInfoBinding bind(@NonNull View rootView) {
    int id;
    // A view that is missing breaks out of this labelled block to the error below, which names the
    // missing id by its resource name.
    missingId: {
      id = R.id.tvFilingNumber;
      TextView tvFilingNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvFilingNumber == null) {
        break missingId;
      }

      // The cast holds only while the layout's root is a FrameLayout.
      return new ViewFilingNumberInfoBinding((FrameLayout) rootView, tvFilingNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
