/*
 * Copies a patch chosen through a content Uri into a fixed file under the external cache and hands
 * that file's path to TinkerInstaller. Callers first run copyFileToSandbox, which suspends on the
 * IO dispatcher, and then pass its non-null result to installPatch. A receiver for Tinker log
 * broadcasts is registered lazily on the first installPatch call and stays registered from then
 * on.
 */
package app.tinker

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.ContextCompat
import app.melrarix.ToastUtils
import app.logging.TinkerLogReceiver
import com.tencent.tinker.lib.tinker.TinkerInstaller
import appcontext.AppContextHolder
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 本地 Patch 安装器：从 Uri 拷贝到沙盒，然后调用 TinkerInstaller 安装
 */
object LocalPatchInstaller {

    /** 动态注册 Tinker 日志监听 */
    val receiverIntent by lazy { registerLogReceiver() }

    /**
     * Registered as not exported, so only broadcasts sent from within the app reach
     * TinkerLogReceiver. The returned Intent is null unless a matching sticky broadcast exists.
     */
    private fun registerLogReceiver(): Intent? {
        val intentFilter = IntentFilter("com.tinker.broadcast_receiver.TINKER_LOG")
        return ContextCompat.registerReceiver(
            AppContextHolder.getContext(), TinkerLogReceiver(), intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * 从 Uri 复制文件到应用外部缓存目录
     * @return 沙盒中的补丁文件绝对路径，失败时返回 null
     */
    suspend fun copyFileToSandbox(uri: Uri): String? = withContext(Dispatchers.IO) {
        val tinkerDir = File(AppContextHolder.getContext().externalCacheDir, "tinker")
        if (!tinkerDir.exists()) tinkerDir.mkdirs()
        val targetFile = File(tinkerDir, "update.apk")
        // Every copy reuses update.apk, so only the most recently picked patch is kept;
        // FileOutputStream truncates the file anyway if the delete does not succeed.
        if (targetFile.exists()) targetFile.delete()
        // 读取查询参数名（结果未使用）
        uri.queryParameterNames
        try {
            // A null stream becomes an exception so that the catch below handles it like any other
            // read or write failure.
            val inputStream: InputStream = AppContextHolder.getContext().contentResolver.openInputStream(uri)
                ?: throw Exception("无法读取选择的文件流")
            inputStream.use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            }
            targetFile.absolutePath
        } catch (e: Exception) {
            ToastUtils.showMessageIfNotNull("文件拷贝失败:${e.message}")
            e.printStackTrace()
            // On any failure the user sees a toast and the caller gets null instead of a path.
            null
        }
    }

    /**
     * 安装本地补丁
     * @param absolutePath 补丁文件绝对路径
     */
    fun installPatch(absolutePath: String) {
        // 确保广播接收器已注册
        receiverIntent
        // Reading receiverIntent first forces registration before Tinker starts, so log broadcasts
        // from this install are received.
        TinkerInstaller.onReceiveUpgradePatch(AppContextHolder.getContext(), absolutePath)
    }
}
