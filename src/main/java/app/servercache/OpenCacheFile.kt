/*
 * Pairs an opened file input stream with its recorded length.
 */
package app.servercache

import java.io.FileInputStream

internal data class OpenCacheFile(
    val input: FileInputStream,
    val length: Long,
)
