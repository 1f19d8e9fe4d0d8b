/*
 * Bundles a URL pattern with a local path, a MIME type and a nullable encoding.
 */
package com.norvovia.utils

data class CacheRule(
    val urlPattern: String,
    val localPath: String,
    val mimeType: String,
    val encoding: String?
)
