package app.servercache

import android.net.Uri

/**
 * H5 资源请求模型。
 */
data class H5ResourceRequest(
    val uri: Uri,
    val method: String,
    val requestHeaders: Map<String, String>,
    val isForMainFrame: Boolean
)
