package app.melrarix

import java.io.File

/**
 * File copy helpers.
 */
object FileUtils {

    /** Copies [source] to [target], replacing it; false when the copy fails. */
    fun copyFile(source: File, target: File): Boolean =
        runCatching {
            source.inputStream().use { input -> target.outputStream().use { output -> input.copyTo(output) } }
            true
        }.getOrDefault(false)
}
