/*
 * Gives typed access to the error page's text view and button. inflate builds the tree from
 * web_error_page and passes its root to bind. bind finds both views by id, throws if either is
 * absent, and constructs the binding; getRoot returns the LinearLayout root.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvovia.R;

/**
 * Binding for web_error_page: the page shown when a web page fails to load.
 */
public final class WebErrorPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvErrorInfo;

  @NonNull
  public final Button btnOpenBrowser;

  /**
   * Private, so only bind creates instances, and both fields are therefore non-null.
   */
  private WebErrorPageBinding(@NonNull LinearLayout rootView, @NonNull TextView tvErrorInfo,
      @NonNull Button btnOpenBrowser) {
    this.rootView = rootView;
    this.tvErrorInfo = tvErrorInfo;
    this.btnOpenBrowser = btnOpenBrowser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; attachment happens only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.web_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebErrorPageBinding bind(@NonNull View rootView) {
    TextView tvErrorInfo = ViewBindings.findChildViewById(rootView, R.id.tv_error_info);
    Button btnOpenBrowser = ViewBindings.findChildViewById(rootView, R.id.btn_open_browser);
    // Both lookups run before one combined check, so the message does not say whether
    // tv_error_info or btn_open_browser was absent.
    if (tvErrorInfo == null || btnOpenBrowser == null) {
      throw new NullPointerException("Missing required view in web_error_page");
    }
    // Throws ClassCastException if the root is not a LinearLayout, after both views were found.
    return new WebErrorPageBinding((LinearLayout) rootView, tvErrorInfo, btnOpenBrowser);
  }
}
