package com.norvovia.utils

import java.io.InputStream

/**
 * An offline copy of a web resource: its open [data] stream (the consumer closes it), its MIME
 * type and text encoding, ready to answer a WebView request.
 */
data class CacheResult(
    val data: InputStream,
    val mimeType: String,
    val encoding: String?,
)
