package app.download

import com.norvovia.utils.LogFileOutputUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Loads the script that web pages get injected in performance-debug mode: the file `inject.js`
 * that a developer puts into the `webview` log directory (beside the performance logs).
 */
object ScriptLoader {
    private const val SCRIPT_FILE = "inject.js"

    /** The script, or null when there is no such file or it cannot be read. */
    suspend fun load(): String? = withContext(Dispatchers.IO) {
        val file = File(LogFileOutputUtils.logDir("webview"), SCRIPT_FILE)
        if (!file.isFile) return@withContext null
        runCatching { file.readText() }.getOrNull()
    }
}
