/*
 * Binds the views of the bottom_sheet_download_confirm layout: a cover image, title, status,
 * availability and progress labels, and two text views used as buttons. The inflate overloads
 * inflate the layout and pass it to bind, which looks up all seven child views. bind returns the
 * binding only when all seven are present and otherwise throws with the name of the first missing
 * id. The root view must be a LinearLayout and is what getRoot returns.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

public final class BottomSheetDownloadConfirmBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnStartDownload;

  @NonNull
  public final TextView btnViewDownloads;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvProgressInfo;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  public BottomSheetDownloadConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStartDownload, @NonNull TextView btnViewDownloads,
      @NonNull ImageView ivCover, @NonNull TextView tvAvailable, @NonNull TextView tvProgressInfo,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnStartDownload = btnStartDownload;
    this.btnViewDownloads = btnViewDownloads;
    this.ivCover = ivCover;
    this.tvAvailable = tvAvailable;
    this.tvProgressInfo = tvProgressInfo;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDownloadConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, giving a view with no parent and no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDownloadConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here; attaching, when asked, is done by the explicit addView below,
    // so attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.bottom_sheet_download_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDownloadConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that breaking out of the block reports the view that
    // was actually missing, not one found earlier.
    missingId: {
      id = R.id.btn_start_download;
      TextView btnStartDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnStartDownload == null) {
        break missingId;
      }

      id = R.id.btn_view_downloads;
      TextView btnViewDownloads = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDownloads == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_available;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tv_progress_info;
      TextView tvProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressInfo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new BottomSheetDownloadConfirmBinding((LinearLayout) rootView, btnStartDownload,
          btnViewDownloads, ivCover, tvAvailable, tvProgressInfo, tvStatus, tvTitle);
    }
    // getResourceName gives the package:type/entry name used in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
