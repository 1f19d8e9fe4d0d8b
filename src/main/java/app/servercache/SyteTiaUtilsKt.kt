/*
 * Shared helpers for the cache code: logging wrappers that either forward to SyteTiaUtils.log or
 * drop the message, detection of out-of-space errors, a guarded read-then-enqueue step, SHA-256
 * hex hashing, and a logged wrapper around clearing the sandbox.
 */
package app.servercache

import android.system.ErrnoException
import android.system.OsConstants
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException

private const val TAG = "H5CacheUtils===>"
internal const val CONNECT_TIMEOUT_MS = 15_000
internal const val READ_TIMEOUT_MS = 30_000
private const val HEX_DIGITS = "0123456789abcdef"

fun logToLogger(msg: String, error: Throwable? = null) {
    error?.let { SyteTiaUtils.log(msg,it) } ?: SyteTiaUtils.log(msg)
}

fun logDebug(msg: String) {}

fun discardLog(msg: String, error: Throwable? = null) {}

/**
 * Walks the cause chain, and the visited set stops the loop on a cyclic chain. It matches an
 * ENOSPC errno or message text, including the marker that createTempFile adds.
 */
fun Throwable.isNoSpaceError(): Boolean {
    val visited = mutableSetOf<Throwable>()
    var current: Throwable? = this
    while (current != null && visited.add(current)) {
        if (current is ErrnoException && current.errno == OsConstants.ENOSPC) {
            return true
        }
        val message = current.message.orEmpty()
        if (message.contains("ENOSPC", ignoreCase = true) ||
            message.contains("No space left", ignoreCase = true) ||
            message.contains("空间不足", ignoreCase = true)
        ) {
            return true
        }
        current = current.cause
    }
    return false
}

/**
 * Closes the receiver stream only when block throws; on success the stream stays open for the
 * returned response.
 */
internal inline fun InputStream.closeOnError(block: () -> H5ResourceResponse?): H5ResourceResponse? {
    return try {
        block()
    } catch (e: Exception) {
        runCatching { close() }
        logToLogger("缓存响应构造失败", e)
        null
    }
}

/**
 * read runs only when caching is on, and enqueue runs whenever enqueueCacheWrite is set, even
 * after a successful read. A failed read reports through failure and leaves the result null.
 * Cancellation is rethrown from read but silently dropped from enqueue, and failure is itself
 * wrapped so a throwing handler cannot escape.
 */
inline fun <T> runWithFallback(
    cacheEnabled: Boolean,
    enqueueCacheWrite: Boolean,
    read: () -> T?,
    enqueue: () -> Unit,
    failure: (Exception) -> Unit,
): T? {
        var result: T? = null
        if (cacheEnabled) {
            try {
                result = read()
            } catch (cancellationException: CancellationException) {
                throw cancellationException
            } catch (e: Exception) {
                runCatching { failure(e) }
            }
        }
        if (enqueueCacheWrite) {
            try {
                enqueue()
            } catch (e: Exception) {
                if (e !is CancellationException) runCatching { failure(e) }
            }
        }
        return result
}

/**
 * Default canClear for clearSandboxWithReason.
 */
internal fun alwaysAllow() = true

fun String.sha256Hex(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
    return bytes.toHex()
}

internal fun String.isHttpScheme(): Boolean =
    equals("http", ignoreCase = true) || equals("https", ignoreCase = true)

/**
 * Two lowercase characters per byte, high nibble first: byte -1 becomes 255, giving "ff", and 0x0A
 * gives "0a".
 */
internal fun ByteArray.toHex(): String {
    val chars = CharArray(size * 2)
    forEachIndexed { index, byte ->
        val value = byte.toInt() and 0xff
        chars[index * 2] = HEX_DIGITS[value ushr 4]
        chars[index * 2 + 1] = HEX_DIGITS[value and 0x0f]
    }
    return String(chars)
}

internal fun SyteTiaStorage.clearSandboxWithReason(
    reason: String,
    canClear: () -> Boolean = ::alwaysAllow
): Boolean {
    // Goes through clearIfAllowed, so a successful check also raises the generation and cancels
    // pending commits.
    val cleared = clearIfAllowed(canClear)
    discardLog("[Sandbox清理] success=${cleared}，原因=$reason")
    return cleared
}
