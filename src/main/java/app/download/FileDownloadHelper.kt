/*
 * Downloads a file from a URL and opens it in an external viewer app. downloadAndOpen shows a
 * toast and stops on a null or empty URL. Otherwise it requests write-storage permission and calls
 * downloadFile only when all permissions are granted. downloadFile builds a timestamp-prefixed
 * name and hands the transfer to DownloadManager on the activity's lifecycleScope. When the file
 * is saved, it passes the resulting Uri to openFile, which starts an ACTION_VIEW intent and turns
 * any failure into a toast.
 */
package app.download

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norvovia.R
import app.liveroom.notify.DownloadManager
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import permission.PermissionBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rationale.PermissionRationale
import java.io.File

/**
 * 文件下载 + 打开 统一工具类
 *
 * 使用方式：
 *   FileDownloadHelper.downloadAndOpen(activity, fileUrl)
 *
 */
object FileDownloadHelper {

    const val TAG = "FileDownloadHelper ==>"
    const val FILE_PROVIDER_SUFFIX = ".fileprovider"

    // ─────────────────────────────────────────────────────
    // 对外入口（需要存储权限）
    // ─────────────────────────────────────────────────────

    /**
     * 下载并打开文件
     * 申请存储权限 → 下载 → 打开
     *
     * @param activity Activity 上下文，用于申请权限和 Toast
     * @param fileUrl  文件完整 URL
     */
    fun downloadAndOpen(activity: FragmentActivity, fileUrl: String?) {
        Logger2.log(TAG, "downloadAndOpen fileUrl = $fileUrl")
        if (fileUrl.isNullOrEmpty()) {
            activity.lifecycleScope.launch { ToastUtils.showMessageIfNotNull("文件链接不能为空") }
            return
        }
        PermissionBuilder.with(activity)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .rationale(PermissionRationale(R.string.writePermission_permission_request))
            .request { _, allGranted ->
                if (allGranted) downloadFile(activity, fileUrl)
            }
    }

    // ─────────────────────────────────────────────────────
    // 执行下载
    // ─────────────────────────────────────────────────────

    fun downloadFile(activity: FragmentActivity, fileUrl: String) {
        val fileName = fileNameFromUrl(fileUrl).let { "${System.currentTimeMillis()}_$it" }
        Logger2.log(TAG, "downloadAndOpen fileName = $fileName")
        activity.lifecycleScope.launch(Dispatchers.Main) { ToastUtils.showMessageIfNotNull("开始下载...") }
        DownloadManager.download(
            scope = activity.lifecycleScope,
            url = fileUrl,
            fileName = fileName,
            onSaved = { uri ->
                ToastUtils.showMessageIfNotNull("保存成功：$uri")
                openFile(activity, uri, fileName)
            },
            onError = { msg ->
                activity.lifecycleScope.launch { ToastUtils.showMessageIfNotNull("下载失败：$msg") }
            }
        )
    }

    // ─────────────────────────────────────────────────────
    // 用 FileProvider 打开文件
    // ─────────────────────────────────────────────────────

    fun openFile(activity: FragmentActivity, uri: Uri, fileName: String) {
        try {
            // The type is looked up from the extension, which the timestamp prefix leaves intact;
            // an empty result falls back to the wildcard type.
            val mimeType = DownloadManager.getMimeType(fileName).ifEmpty { "*/*" }

            // 非 content:// 的 Uri 用 FileProvider 转成 content://
            val openUri = when (uri.scheme) {
                "content" -> uri
                else -> {
                    // A Uri with no path returns silently, with no toast.
                    val file = File(uri.path ?: return)
                    // The authority must equal the provider declared as package name plus the
                    // suffix. A file outside its configured paths throws, and the catch below
                    // handles it.
                    FileProvider.getUriForFile(activity, "${activity.packageName}$FILE_PROVIDER_SUFFIX", file)
                }
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(openUri, mimeType)
                // The read grant lets the receiving app read the content Uri without storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If no installed app handles the type, this throws, and the catch reports it.
            activity.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
            activity.lifecycleScope.launch {
                ToastUtils.showMessageIfNotNull("无法打开文件：${e.message}")
            }
        }
    }

    fun fileNameFromUrl(url: String): String {
        return try {
            // The name is kept only if it contains a dot. For example, ".../download?id=5" yields
            // "download", which falls back to "file_<millis>".
            Uri.parse(url).lastPathSegment
                ?.takeIf { it.isNotEmpty() && it.contains(".") }
                ?: "file_${System.currentTimeMillis()}"
        } catch (e: Exception) {
            e.printStackTrace()
            "file_${System.currentTimeMillis()}"
        }
    }

}
