/*
 * Bridges a web page's JavaScript to the download system: the page calls addDownload,
 * getDownloadStatus and openDownloadPage, and status changes go back through an onDownloadStatus
 * callback in whichever WebView the host fragment owns. addDownload parses the JSON request and
 * matches it against any stored task with the same key. It then shows a confirmation bottom sheet
 * on the UI thread, and that sheet's confirm callback enqueues either the matched task or a new
 * one. Enqueuing adds the key to trackedKeys and starts a single lifecycle-bound collector of the
 * engine's progress flow, which forwards updates for tracked keys only. Each bottom sheet also
 * runs its own coroutine scope, which lives until the dialog is dismissed.
 */
package app.download

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.smtt.sdk.WebView
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.databinding.BottomSheetDownloadConfirmBinding
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import com.norvovia.viewmodel.BaseWebViewViewModel
import app.download2.DownloadRepository
import app.download2.DownloadStatus
import app.liveroom.notify.Logger2 as Logger
import download.DownloadTasks
import download.engine.DownloadEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Holds the fragment through a WeakReference, so every accessor below yields null once the
 * fragment is collected, and each entry point returns early in that case.
 */
class DownloadManagerInterface(fragment: Fragment) {


    private val fragmentRef = WeakReference(fragment)

    /**
     * The activity is resolved on first use and cached by lazy, including a null result, so a
     * lookup made before the fragment was attached stays null for the life of this object.
     */
    private val activityLazy = lazy {
        fragmentRef.get()?.activity
    }

    /**
     * Non-null once startStatusCollect has launched its collector; it is the guard that keeps that
     * collection to one coroutine.
     */
    private var downloadJob: Job? = null

    /**
     * Keys enqueued through this bridge; reportTaskStatus forwards engine updates only for these,
     * so tasks started elsewhere are not reported. Adding the same key again has no effect because
     * this is a set.
     */
    private val trackedKeys = mutableSetOf<String>()

    companion object {
        const val LOG_TAG = "DownloadManagerInterface ==>"
    }

    /**
     * Shows a centred toast with a custom layout once a task has been enqueued.
     */
    private fun showSuccessToast(context: Context) {
        val toastView = LayoutInflater.from(context).inflate(com.norvovia.R.layout.toast_download_success, null)
        Toast(context).apply {
            view = toastView
            duration = Toast.LENGTH_SHORT
            setGravity(android.view.Gravity.CENTER, 0, 0)
            show()
        }
    }

    /**
     * The collector runs in the fragment's lifecycleScope and stops when that lifecycle is
     * destroyed. If the fragment is already gone, the launch yields null, downloadJob stays null,
     * and a later call tries again. Null emissions from progressState are skipped.
     */
    private fun startStatusCollect() {
        if (downloadJob != null) return
        val activity = hostActivity ?: return
        val repo = DownloadRepository.getInstance(activity)
        val engine = DownloadEngine.getInstance(repo)
        downloadJob = fragmentRef.get()?.lifecycleScope?.launch {
            engine.progressState.collect { task ->
                task?.let { reportTaskStatus(it) }
            }
        }
    }

    private val hostActivity: FragmentActivity? get() = activityLazy.value

    /**
     * Looked up on each access through the fragment's ViewModelProvider, so it is the
     * fragment-scoped instance, or null once the fragment is gone.
     */
    val viewModel: BaseWebViewViewModel?
        get() = getFragment()?.let { ViewModelProvider(it)[BaseWebViewViewModel::class.java] }

    /**
     * Non-null only when the host fragment is a BaseWebViewFragment; pushToWeb tries this view and
     * tbsWebView in turn.
     */
    val webViewHost: android.webkit.WebView?
        get() = getFragment()?.let {
            (it as? BaseWebViewFragment<*, *>)?.webView
        }

    /**
     * Non-null only when the host fragment is a BaseTbsWebViewFragment.
     */
    val tbsWebView: WebView?
        get() = getFragment()?.let {
            (it as? BaseTbsWebViewFragment<*, *>)?.webView
        }

    fun getFragment(): Fragment? {
        return fragmentRef.get()
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, not the main thread,
     * which is why the dialogs below are posted with runOnUiThread.
     */
    @JavascriptInterface
    fun addDownload(jsonParam: String) {
        Logger.log(LOG_TAG,"addDownload: $jsonParam")
        val activity = hostActivity ?: return
        try {
            val json = JSONObject(jsonParam)
            // optString returns the given default when a field is absent, so a request with no key
            // uses an empty key, and that empty key still matches stored tasks whose key is empty.
            val url = json.optString("url", "")
            val key = json.optString("key", "")
            val title = json.optString("title", "视频下载")
            val cover = json.optString("cover", "")
            val liveImg = json.optString("liveImg", "")
            val liveName = json.optString("liveName", "")
            val duration = json.optString("duration", "")
            val type = json.optString("type", "")

            // An empty URL is only logged, and the page receives no callback.
            if (url.isEmpty()) {
                Logger.log(LOG_TAG,"URL 为空，无法下载")
                return
            }

            // A plain http URL gets a warning dialog on the UI thread, and nothing is queued.
            if (url.startsWith("http://") && !url.startsWith("https://")) {
                fragmentRef.get()?.activity?.runOnUiThread {
                    AlertDialog.Builder(activity)
                        .setTitle("安全提示")
                        .setMessage("HTTP 链接不安全，暂不支持下载。请使用 HTTPS 链接。")
                        .setPositiveButton("确定", null)
                        .show()
                }
                return
            }

            // The match is by key alone and takes the first hit, so a task with the same key but a
            // different URL is found here and handled by the branches below.
            val allTasks = DownloadTasks.getAllTasks(activity)
            var existing: DownloadTask? = allTasks.firstOrNull { it.key == key }
            var detached: DownloadTask? = null

            if (existing != null) {
                val isCompleted = existing.status == DownloadStatus.COMPLETED
                // This can be true only for a completed task, because it checks the file only
                // after the status test.
                val fileGone = isCompleted && !File(existing.filePath).exists()

                // Branch order matters. A completed task whose file is missing is dropped first. A
                // completed task with its file present is kept. Only an unfinished task whose URL
                // changed is set aside, and renamed, paused and detached once the user confirms,
                // so a new task can take over the original key.
                when {
                    fileGone -> {
                        DownloadTasks.cancelTask(activity, existing.taskId)
                        existing = null
                    }
                    existing.status == DownloadStatus.COMPLETED -> {
                        // 已完成且文件存在，沿用原任务
                    }
                    existing.url != url -> {
                        detached = existing
                        existing = null
                    }
                }
            }

            Logger.log(LOG_TAG,"addDownload >>> existing: $existing")

            // The callback captures existing and detached as they stand now, so these values
            // decide what confirmation does.
            fragmentRef.get()?.activity?.runOnUiThread {
                showDownloadBottomSheet(
                    context = activity, title = title,
                    cover = cover, key = key, url = url, liveImg = liveImg, liveName = liveName, duration = duration, existingTask = existing
                ) { confirmed ->
                    if (!confirmed) return@showDownloadBottomSheet null
                    // Reuse path: same key, same URL, not completed. A waiting or failed task is
                    // re-enqueued with its original taskId and file path. Completed tasks never
                    // get here, because the sheet's button for them only dismisses. Downloading
                    // and paused tasks are paused or resumed by the sheet itself without calling
                    // this callback.
                    if (existing != null && existing.url == url && existing.status != DownloadStatus.COMPLETED) {
                        val task = existing
                        DownloadTasks.enqueue(activity, task)
                        trackedKeys.add(key)
                        startStatusCollect()
                        fragmentRef.get()?.activity?.runOnUiThread {
                            showSuccessToast(activity)
                        }
                        task
                    } else {
                        // The old task gets the key plus the current millis, so "v1" becomes
                        // "v1_<millis>". It is saved and paused before the new task is built, so
                        // that only the new task carries "v1".
                        detached?.let { old ->
                            val newKey = "${key}_${System.currentTimeMillis()}"
                            old.updateKey(newKey)
                            DownloadRepository.getInstance(activity).updateTask(old)
                            DownloadTasks.pauseTask(activity, old.taskId)
                            Logger.log(LOG_TAG,"addDownload: key存在但url变化，旧任务key改为$newKey，暂停旧任务，创建新任务")
                        }
                        // The id joins the millis and the URL's hashCode, for example
                        // "<millis>_-1048576"; the hash part can be negative.
                        val taskId = "${System.currentTimeMillis()}_${url.hashCode()}"
                        val task = DownloadTask(
                            taskId = taskId, key = key, title = title, cover = cover, liveName = liveName, liveImg = liveImg, type = type,
                            url = url, filePath = DownloadTasks.resolveFilePath(activity, taskId, url), status = DownloadStatus.WAITING, duration = duration, createdAt = System.currentTimeMillis()
                        )
                        DownloadTasks.enqueue(activity, task)
                        trackedKeys.add(key)
                        startStatusCollect()
                        fragmentRef.get()?.activity?.runOnUiThread {
                            showSuccessToast(activity)
                        }
                        // The returned task becomes currentTask in the sheet, so later pause and
                        // resume clicks act on it.
                        task
                    }
                }
            }

        } catch (e: Exception) {
            // Only exceptions raised before the sheet is posted land here, for example malformed
            // JSON. Code inside the runOnUiThread lambda runs later and is outside this try.
            Logger.log(LOG_TAG,"addDownload 异常: ${e.message}")
        }
    }

    /**
     * 查询指定 key 的下载状态（供 H5 调用）
     *
     * @param key 任务的 key
     * @return 下载状态的 ordinal，未找到返回 0
     */
    @JavascriptInterface
    fun getDownloadStatus(key: String): Int {
        Logger.log(LOG_TAG,"getDownloadStatus $key")
        // The page must read the returned number by the declaration order of DownloadStatus, so
        // reordering that enum changes what the page sees. Both no host and no matching key give
        // 0.
        val activity = hostActivity ?: return 0
        val tasks = DownloadTasks.getAllTasks(activity)
        val task: DownloadTask? = tasks.firstOrNull { it.key == key }
        val status = task?.status?.ordinal
        Logger.log(LOG_TAG,"getDownloadStatus $status")
        return status ?: 0
    }

    @JavascriptInterface
    fun openDownloadPage() {
        val context = hostActivity ?: return
        // Starts DownloadActivity from the host activity; nothing happens if the activity is
        // unavailable.
        context.startActivity(Intent(context, DownloadActivity::class.java))
    }

    /**
     * 上报任务状态给 H5
     */
    private fun reportTaskStatus(task: DownloadTask) {
        val key = task.key
        if (key.isEmpty()) return
        if (!trackedKeys.contains(key)) return
        val json = JSONObject().apply {
            put("url", task.url)
            put("key", key)
            put("status", task.status.ordinal)
        }.toString()
        pushToWeb(json)
    }

    /**
     * 通过 JS 调用桥接方法将下载状态推送给 H5
     */
    fun pushToWeb(jsonParam: String) {
        Logger.log(LOG_TAG,"onDownloadStatus $jsonParam")
        // Single quotes are escaped because the payload sits inside a single-quoted JS string
        // literal; a key like it's becomes it\'s. evaluateJavascript must run on the main thread,
        // and every caller shown here runs on Main or in a click handler.
        val js = "javascript:onDownloadStatus('${jsonParam.replace("'", "\\'")}')"
        webViewHost?.evaluateJavascript(js, null)
        tbsWebView?.evaluateJavascript(js, null)
    }

    /**
     * Reads the free bytes of primary external storage and formats them with
     * DownloadTask.formatSize; any failure shows a dash instead.
     */
    private fun getAvailableSpace(context: Context): String {
        return try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            val bytes = stat.availableBytes
            DownloadTask.formatSize(bytes)
        } catch (e: Exception) {
            "—"
        }
    }

    /**
     * Builds the confirm sheet. Its first state comes from existingTask, and after that the button
     * label decides what each click does. The engine flows refresh the sheet while it stays open.
     * action is only ever invoked with true.
     */
    private fun showDownloadBottomSheet(
        context: Context, title: String, cover: String, key: String, url: String, liveImg: String, liveName: String,
        duration: String,
        existingTask: DownloadTask?, action: (Boolean) -> DownloadTask?
    ) {
        val sheetBinding = BottomSheetDownloadConfirmBinding.inflate(LayoutInflater.from(context))
        val view = sheetBinding.root
        val tvTitle = sheetBinding.tvTitle
        val tvProgressInfo = sheetBinding.tvProgressInfo
        val tvStatus = sheetBinding.tvStatus
        val tvAvailable = sheetBinding.tvAvailable
        val ivCover = sheetBinding.ivCover
        val btnViewDownloads = sheetBinding.btnViewDownloads
        val btnStartDownload = sheetBinding.btnStartDownload

        // Mutable so the confirm branch can replace it with the task that action returns.
        var currentTask: DownloadTask? = existingTask

        // Falls back to liveName when the request had no title.
        tvTitle.text = if (title.isNotEmpty()) title else liveName
        tvAvailable.text = "可用内存 ${getAvailableSpace(context)}"

        // cover wins over liveImg; with neither set, the image view keeps whatever the layout
        // gives it.
        when {
            cover.isNotEmpty() -> {
                ivCover.load(cover) {
                    placeholder(com.norvovia.R.drawable.moren_pic)
                    error(com.norvovia.R.drawable.moren_pic)
                }
            }

            liveImg.isNotEmpty() -> {
                ivCover.load(liveImg) {
                    placeholder(com.norvovia.R.drawable.moren_pic)
                    error(com.norvovia.R.drawable.moren_pic)
                }
            }
        }

        // Maps the stored status to the sheet's first state. Any status other than downloading,
        // completed or paused looks the same as having no task at all, so a click reaches action.
        currentTask?.let { task ->
            when (task.status) {
                DownloadStatus.DOWNLOADING -> {
                    tvProgressInfo.text = "${task.progressText}/${task.totalText}"
                    tvStatus.text = "下载中"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_status_blue)); tvStatus.visibility = View.VISIBLE
                    btnStartDownload.text = "点击暂停"
                    btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                }
                DownloadStatus.COMPLETED -> {
                    tvProgressInfo.text = task.totalText
                    tvStatus.text = "✓ 下载完成"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_complete)); tvStatus.visibility = View.VISIBLE
                    btnStartDownload.text = "已下载"
                    btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.bg_f5f6f7_radius_30)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.darker_gray))
                }
                DownloadStatus.PAUSED -> {
                    tvProgressInfo.text = "${task.progressText}/${task.totalText}"
                    tvStatus.text = "已暂停"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_pause)); tvStatus.visibility = View.VISIBLE
                    btnStartDownload.text = "继续下载"
                    btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                }
                else -> {
                    tvProgressInfo.text = "—"
                    tvStatus.visibility = View.GONE
                    btnStartDownload.text = "开始下载"
                    btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                }
            }
        } ?: run {
            tvProgressInfo.text = "—"
            tvStatus.visibility = View.GONE
            btnStartDownload.text = "开始下载"
            btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
            btnStartDownload.setTextColor(context.getColor(android.R.color.white))
        }

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(view); dialog.setCancelable(true); dialog.setCanceledOnTouchOutside(true)

        btnViewDownloads.setOnClickListener { dialog.dismiss(); DownloadTasks.openDownloadPage(context) }

        // The button's current text acts as the state, so the strings compared here must match
        // exactly those assigned elsewhere in this method, or clicks fall into the confirm branch.
        btnStartDownload.setOnClickListener {
            when {
                btnStartDownload.text == "已下载" -> dialog.dismiss()
                // The pause branch updates the sheet and pushes PAUSED to the page at once,
                // without waiting for the engine. That push bypasses trackedKeys, so it is sent
                // even for a task this bridge never enqueued.
                btnStartDownload.text == "点击暂停" -> {
                    currentTask?.let { task ->
                        DownloadTasks.pauseTask(context, task.taskId)
                        tvProgressInfo.text = "${task.progressText}/${task.totalText}"
                        tvStatus.text = "已暂停"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_pause)); tvStatus.visibility = View.VISIBLE
                        btnStartDownload.text = "继续下载"
                        btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                        btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                        val payload = JSONObject().apply { put("url", task.url); put("key", task.key); put("status", DownloadStatus.PAUSED.ordinal) }
                        pushToWeb(payload.toString())
                    }
                }
                // The resume branch re-enqueues the stored task and reports DOWNLOADING directly,
                // the mirror image of the pause branch.
                btnStartDownload.text == "继续下载" -> {
                    currentTask?.let { task ->
                        DownloadTasks.enqueue(context, task)
                        tvProgressInfo.text = "${task.progressText}/${task.totalText}"
                        tvStatus.text = "下载中"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_status_blue)); tvStatus.visibility = View.VISIBLE
                        btnStartDownload.text = "点击暂停"
                        btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                        btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                        val payload = JSONObject().apply { put("url", task.url); put("key", task.key); put("status", DownloadStatus.DOWNLOADING.ordinal) }
                        pushToWeb(payload.toString())
                    }
                }
                else -> {
                    // If action returns null, currentTask becomes null and later pause or resume
                    // clicks do nothing, although the label still reads as downloading.
                    currentTask = action(true)
                    tvProgressInfo.text = "下载中"
                    tvStatus.text = "下载中"; tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_status_blue)); tvStatus.visibility = View.VISIBLE
                    btnStartDownload.text = "点击暂停"
                    btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.shape_btn_theme_r16)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                }
            }
        }

        dialog.show()

        // A scope separate from the fragment's; its Main dispatcher lets the collectors touch
        // views, and cancelling it on dismiss stops both collectors.
        val localScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        dialog.setOnDismissListener {
            localScope.cancel()
        }

        localScope.launch {
            val repo = DownloadRepository.getInstance(context)
            val engine = DownloadEngine.getInstance(repo)

            launch {
                // For this key, only the progress text is refreshed, and only while the task is
                // downloading.
                engine.taskState.collect { task ->
                    if (task?.key == key && task.status == DownloadStatus.DOWNLOADING) {
                        tvProgressInfo.text = "${task.progressText}/${task.totalText}"
                    }
                }
            }

            launch {
                // Switches the sheet to its completed state when this key finishes, but only if
                // the repository still stores a task with that key.
                engine.progressState.collect { task ->
                    if (task?.key == key && repo.getTasks().any { it.key == key }) {
                        when (task.status) {
                            DownloadStatus.COMPLETED -> {
                                tvProgressInfo.text = task.totalText
                                tvStatus.text = "✓ 下载完成"
                                tvStatus.setTextColor(context.getColor(com.norvovia.R.color.download_complete))
                                tvStatus.visibility = View.VISIBLE
                                btnStartDownload.text = "已下载"
                                btnStartDownload.background = context.getDrawable(com.norvovia.R.drawable.bg_f5f6f7_radius_30)
                                btnStartDownload.setTextColor(context.getColor(android.R.color.darker_gray))
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
