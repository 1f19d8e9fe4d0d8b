package uploader

import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as UserSession
import appcontext.AppContextHolder
import com.norvovia.utils.LogFileOutputUtils
import com.vellevik.logutil.IUploadLocalFileListener
import com.vellevik.logutil.LgtUploadLogUtils
import java.io.File

/**
 * Uploads local log files through the native log uploader ([LgtUploadLogUtils]), which keeps its
 * own files in the "lgt" log directory. Without the native libraries every upload fails at once.
 */
class UploadManager private constructor() {

    companion object {
        private const val TAG = "UploadManager"

        private val shared: UploadManager by lazy { UploadManager() }

        @JvmStatic
        fun getInstance(): UploadManager = shared
    }

    /** Created on first upload with the signed-in user, so a later login is not seen. */
    private val uploader: LgtUploadLogUtils by lazy {
        val context = AppContextHolder.getContext()
        LgtUploadLogUtils(context, context.packageName, UserSession.getId(), UserSession.getToken() ?: "")
            .apply { create(LogFileOutputUtils.logDir("lgt").apply { mkdirs() }.absolutePath) }
    }

    /**
     * Uploads [file] from the directory [dirPath]; [onSuccess] or [onFail] is called once when the
     * upload ends.
     */
    fun upload(dirPath: String, file: File, onSuccess: (() -> Unit)?, onFail: (() -> Unit)?) {
        if (!LgtUploadLogUtils.isSoLoaded() || !file.isFile) {
            Logger2.warn(TAG, "upload skipped: ${file.name}")
            onFail?.invoke()
            return
        }
        uploader.uploadLocalFile(dirPath, file.name, object : IUploadLocalFileListener {
            override fun onSuccess(fileName: String?) {
                onSuccess?.invoke()
            }

            override fun onFailure(fileName: String?, code: Int, message: String?) {
                Logger2.warn(TAG, "upload failed: $fileName $code $message")
                onFail?.invoke()
            }
        })
    }
}
