package app.melrarix

import java.io.File

/**
 * File-type helpers for saved images.
 */
object MimeUtils {

    /**
     * The image extension of the file at [filePath] ("png", "gif", "webp" or "jpg"), read from
     * its first bytes since downloaded cache files carry no extension of their own. Files of
     * another kind give the extension in their name, or null when the name has none.
     */
    fun getExtension(filePath: String): String? {
        val file = File(filePath)
        val header = ByteArray(12)
        val read = runCatching { file.inputStream().use { it.read(header) } }.getOrDefault(-1)
        if (read >= 12) {
            fun at(index: Int, vararg bytes: Int) = bytes.indices.all { header[index + it] == bytes[it].toByte() }
            when {
                at(0, 0x89, 0x50, 0x4E, 0x47) -> return "png"
                at(0, 0xFF, 0xD8, 0xFF) -> return "jpg"
                at(0, 0x47, 0x49, 0x46, 0x38) -> return "gif"
                at(0, 0x52, 0x49, 0x46, 0x46) && at(8, 0x57, 0x45, 0x42, 0x50) -> return "webp"
            }
        }
        return file.extension.ifEmpty { null }
    }
}
