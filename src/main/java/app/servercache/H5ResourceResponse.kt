/*
 * Bundles the status, headers, MIME type, encoding and body stream of one served resource.
 */
package app.servercache

import java.io.InputStream

internal data class H5ResourceResponse(
    val mimeType: String,
    val encoding: String?,
    val statusCode: Int,
    val reasonPhrase: String,
    val responseHeaders: Map<String, String>,
    val data: InputStream,
)
