/*
 * Keeps cached files under one root directory with a byte cap, a generation counter and a
 * remembered total size. Downloads go to temp files in a sibling directory, and commit moves them
 * into place under the lock. Every clear through clearIfAllowed raises the generation, so a commit
 * whose download began before that clear is turned away. cachedSize is measured lazily on the
 * first commit, adjusted by each move or clear, and set to null whenever it can no longer be
 * trusted, which forces a fresh walk of the tree.
 */
package app.servercache

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * commit counts a rename that returns without throwing as done, so an injected rename has to throw
 * to report failure.
 */
internal class SyteTiaStorage(
    val root: File,
    private val maxBytes: Long = 2_147_483_648L,
    private val deleteDirectory: (File) -> Boolean = { it.deleteRecursively() },
    private val rename: (File, File) -> Unit
) {
    private val lock = Any()

    @Volatile
    var generation: Long = 0
        private set

    // null means unknown; a number is the byte total under root as last tracked.
    private var cachedSize: Long? = null

    fun resolve(relativePath: String): File = File(root, relativePath)

    fun measureSize(file: File = root): Long {
        if (!file.exists()) {
            return 0
        }
        return file.walkTopDown()
            .filter { it.isFile }
            .sumOf { it.length() }
    }

    // Returns null for a missing, unreadable or zero-length file; on success the open stream goes
    // to OpenCacheFile and is not closed here.
    fun openFile(relativePath: String): OpenCacheFile? {
        val input = try {
            FileInputStream(resolve(relativePath))
        } catch (e: Exception) {
            return null
        }
        return try {
            val size = input.channel.size()
            if (size <= 0L) {
                input.close()
                null
            } else {
                OpenCacheFile(input, size)
            }
        } catch (e: Exception) {
            runCatching { input.close() }
            null
        }
    }

    fun createTempFile(prefix: String): Result<File> = runCatching {
        // The temp directory sits beside root rather than inside it, so deleting root leaves
        // downloads in progress alone.
        val tempDir = File(root.parentFile, "sytetia-download")
        // Checking isDirectory again after mkdirs fails covers another thread having created the
        // directory in between.
        if (!tempDir.isDirectory && !tempDir.mkdirs() && !tempDir.isDirectory) {
            // The ENOSPC marker lets isNoSpaceError recognise this failure as a full disk.
            val noSpacePrefix = if (root.parentFile?.usableSpace == 0L) ": ENOSPC" else ""
            throw IOException("无法创建缓存临时目录$noSpacePrefix")
        }
        File.createTempFile(prefix, ".tmp", tempDir)
    }

    fun commit(
        temp: File,
        relativePath: String,
        expectedGeneration: Long,
        canCommit: () -> Boolean = { true }
    ): Result<Boolean> = synchronized(lock) {
        runCatching {
            if (generation != expectedGeneration || !canCommit()) {
                return@runCatching false
            }
            val size = temp.length()
            if (size <= 0L || size > maxBytes) {
                return@runCatching false
            }

            val target = resolve(relativePath)
            val currentSize = cachedSize ?: measureSize().also { cachedSize = it }
            val oldSize = target.takeIf { it.isFile }?.length() ?: 0L
            // Strict limit: with maxBytes 100, currentSize 90, oldSize 10 and size 15 the total is
            // 95, so it fits; with size 25 the total is 105, so the whole root is cleared first.
            val canFitWithoutClear = currentSize < maxBytes && currentSize - oldSize + size < maxBytes
            if (!canFitWithoutClear && !clearRoot()) {
                return@runCatching false
            }

            val parent = target.parentFile
            if (parent == null || !parent.isDirectory && !parent.mkdirs() && !parent.isDirectory) {
                // 目录创建失败时直接返回，不重置已记录的缓存大小
                return@synchronized Result.failure(IOException("无法创建缓存目录"))
            }

            // Measured again because clearRoot may have just removed the old file.
            val oldSizeBeforeMove = target.takeIf { it.isFile }?.length() ?: 0L
            // Checked a second time so the caller can still refuse after the directory work and
            // before the file moves.
            if (!canCommit()) {
                return@runCatching false
            }
            rename(temp, target)
            // Example: total 95, new size 15, replacing a file of 10 gives 100; the floor at zero
            // guards against a stale total.
            cachedSize = ((cachedSize ?: 0L) + size - oldSizeBeforeMove).coerceAtLeast(0L)
            true
        }.onFailure {
            // Any exception, including one from rename, leaves the total unknown.
            cachedSize = null
        }
    }

    // The generation is raised before deleting, so pending commits are refused even if the delete
    // then fails.
    fun clearIfAllowed(canClear: () -> Boolean = { true }): Boolean = synchronized(lock) {
        runCatching {
            if (!canClear()) {
                return@runCatching false
            }
            generation += 1
            clearRoot()
        }.getOrElse {
            cachedSize = null
            false
        }
    }

    fun clearData(): Boolean = synchronized(lock) {
        runCatching {
            val dataDir = resolve("data")
            // The data directory is measured only when there is a known total to subtract it from.
            val dataSize = if (cachedSize != null) measureSize(dataDir) else 0L
            val cleared = !dataDir.exists() || deleteDirectory(dataDir)
            if (cleared) {
                cachedSize = cachedSize?.let { (it - dataSize).coerceAtLeast(0L) }
            } else {
                cachedSize = null
            }
            cleared
        }.getOrElse {
            cachedSize = null
            false
        }
    }

    // Takes no lock itself; commit and clearIfAllowed call it while already holding the lock.
    fun clearRoot(): Boolean {
        val cleared = !root.exists() || deleteDirectory(root)
        cachedSize = if (cleared) 0L else null
        return cleared
    }
}
