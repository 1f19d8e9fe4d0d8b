/*
 * Manages a size-capped file cache under root, with a sibling directory for downloads in progress.
 * Writers create a temp file, fill it, then call commitTempFile with the generation they observed.
 * Under one lock, commitTempFile checks the generation and the size cap, may wipe root to make
 * room, and renames the file into place. clearIfAllowed and recalculateSize take the same lock,
 * and a size cached as null is recomputed by walking root on the next commit.
 */
package app.sytetia

import java.io.File
import java.io.FileInputStream
import java.io.IOException

internal class SyteTiaStorage(
    val root: File,
    // 默认上限 2 GiB
    private val maxSize: Long = 2L * 1024 * 1024 * 1024,
    private val deleteDirectory: (File) -> Boolean = File::deleteRecursively,
    private val rename: (File, File) -> Unit
) {
    private val lock = Any()
    /**
     * null means the size is unknown; any failure resets it to null so the next commit measures
     * root again.
     */
    private var cachedSize: Long? = null
    @Volatile
    var generation = 0L
        private set

    /** 仅当 [canClear] 允许时递增 generation 并清空根目录。 */
    fun clearIfAllowed(canClear: () -> Boolean = { true }) = synchronized(lock) {
        runCatching {
            // When canClear returns false, generation stays unchanged and the result is false. An
            // exception from canClear or from the delete makes the size unknown and also returns
            // false.
            canClear() && run {
                generation++
                clearRoot()
            }
        }.getOrElse {
            cachedSize = null
            false
        }
    }

    /** 只有目录删除成功时才能用本次删除量修正大小，否则条目仍会消耗真实存储空间。 */
    fun recalculateSize() = synchronized(lock) {
        runCatching {
            val dataDirectory = resolveFile("data")
            // The data directory is measured only when there is a known size to correct. Example:
            // cached 500 bytes with 120 in data gives 380 after a successful delete.
            val removedBytes = if (cachedSize == null) 0L else sizeOf(dataDirectory)
            val deleted = !dataDirectory.exists() || deleteDirectory(dataDirectory)
            val knownSize = cachedSize
            cachedSize = if (deleted && knownSize != null) {
                (knownSize - removedBytes).coerceAtLeast(0L)
            } else {
                null
            }
            deleted
        }.getOrElse {
            cachedSize = null
            false
        }
    }

    private fun clearRoot(): Boolean {
        // A missing root counts as cleared, which sets the size to 0; a failed delete leaves the
        // size unknown.
        val cleared = !root.exists() || deleteDirectory(root)
        cachedSize = if (cleared) 0L else null
        return cleared
    }

    /** 容量检查、generation 校验与最终替换在同一把锁内完成。 */
    fun commitTempFile(
        temp: File,
        relativePath: String,
        expectedGeneration: Long,
        canCommit: () -> Boolean = { true }
    ): Result<Boolean> = synchronized(lock) {
        runCatching {
            if (generation != expectedGeneration || !canCommit()) return@runCatching false
            val tempLength = temp.length()
            // Empty temp files and files larger than the whole cap are refused before the target
            // is touched.
            if (tempLength <= 0 || tempLength > maxSize) return@runCatching false
            val target = resolveFile(relativePath)
            val currentSize = cachedSize ?: sizeOf(root).also { cachedSize = it }
            val oldLength = if (target.isFile) target.length() else 0L
            // Example with maxSize 100: current 90, replacing 10 with 15 gives 95, which fits.
            // Replacing with 25 gives 105, which does not fit, so root is wiped; if that wipe
            // fails, the result is false.
            val fits = currentSize < maxSize && currentSize - oldLength + tempLength < maxSize
            fits || clearRoot() || return@runCatching false
            // isDirectory is checked again after mkdirs because another thread may create the
            // directory in between. On failure, a Result.failure returns straight out of
            // synchronized, skipping onFailure, so cachedSize is not reset.
            target.parentFile?.takeIf {
                it.isDirectory || it.mkdirs() || it.isDirectory
            } ?: return@synchronized Result.failure(IOException("无法创建缓存目录"))
            // The target length is read again because clearRoot may have removed it. canCommit is
            // checked once more right before the rename.
            val currentLength = if (target.isFile) target.length() else 0L
            canCommit() || return@runCatching false
            rename(temp, target)
            cachedSize = ((cachedSize ?: 0L) + tempLength - currentLength).coerceAtLeast(0L)
            true
        }.onFailure { cachedSize = null }
    }

    /** 在缓存根目录旁的 sytetia-download 目录中创建临时文件。 */
    fun createTempFile(prefix: String): Result<File> = runCatching {
        // The temp directory sits beside root, not inside it. clearRoot therefore keeps
        // in-progress downloads, and sizeOf(root) does not count them.
        val tempDirectory = File(root.parentFile, "sytetia-download").apply {
            if (!isDirectory && !mkdirs() && !isDirectory) {
                // A parent with zero usable space adds an ENOSPC hint. A null parent never does,
                // since null is not equal to 0L.
                val full = root.parentFile?.usableSpace == 0L
                throw IOException("无法创建缓存临时目录${if (full) ": ENOSPC" else ""}")
            }
        }
        File.createTempFile(prefix, ".tmp", tempDirectory)
    }
    fun resolveFile(relativePath: String): File = File(root, relativePath)
    /**
     * Only regular files are summed; a missing path counts as 0.
     */
    fun sizeOf(file: File = root): Long = if (!file.exists()) { 0L } else { file.walkTopDown()
        .filter { it.isFile }
        .sumOf(File::length) }

    /** 打开相对路径对应的缓存文件，文件为空或无法读取时返回 null。 */
    fun openFile(relativePath: String): CacheEntry? {
        val stream = try {
            FileInputStream(resolveFile(relativePath))
        } catch (_: Exception) {
            return null
        }
        try {
            val length = stream.channel.size()
            if (length <= 0L) { stream.close(); return null }
            // The stream stays open on success, so whoever receives the CacheEntry has to close
            // it. Every null return closes it here first.
            return CacheEntry(stream = stream, contentLength = length)
        } catch (_: Exception) {
            runCatching { stream.close() }
            return null
        }
    }
}
