/*
 * Builds a suspend block that reports the permission request, then grants only the protected-media
 * resource of a WebView PermissionRequest, or denies the whole request when that resource is
 * absent; exceptions raised before the answer is scheduled are logged and reported.
 */
package com.norvovia.ui.web

import android.webkit.PermissionRequest
import app.liveroom.notify.Logger2
import com.norvovia.uploadtool.LogUploadInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DRM 权限授予 lambda
 */
internal fun handleDrmError(
    fragment: BaseWebViewFragment<*, *>,
    request: PermissionRequest
): suspend CoroutineScope.() -> Unit = {
    try {
        LogUploadInfoUtils.uploadInfo(7012, "0", 0L, "DRM_ERROR，原因：获取RESOURCE_PROTECTED_MEDIA_ID权限")
        // 在主线程授予请求中的受保护媒体资源，其余资源不授予
        val drmResources = request.resources
            .filter { it == PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID }
            .toTypedArray()
        // The answer runs in a child coroutine of the receiving scope, so this block returns
        // before the request is granted or denied.
        launch(Dispatchers.Main) {
            // Example: resources [VIDEO_CAPTURE, PROTECTED_MEDIA_ID] give a one-element array that
            // is granted; [VIDEO_CAPTURE] alone gives an empty array, so the request is denied.
            if (drmResources.isNotEmpty()) {
                request.grant(drmResources)
            } else {
                request.deny()
            }
        }
    } catch (e: Exception) {
        Logger2.i(fragment.javaClass.simpleName, "onPermissionRequest grant error: ${e.message}")
        LogUploadInfoUtils.uploadInfo(7012, "0", 0L, "DRM_ERROR，失败原因：onPermissionRequest grant error: ${e.message}")
    }
}
