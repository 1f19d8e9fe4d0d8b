/*
 * Static entry points that send download requests to a DownloadRepository and a DownloadEngine,
 * each fetched through getInstance with the given context on every call. Adding a task stores it
 * with upsertTask first and only then passes it to startOrQueue. Query methods read straight from
 * the repository, while cancel, remove, pause and resume go through the engine. createTask and
 * resolveFilePath build the task id and its target file under the app's external files directory.
 */
package download

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.download2.DownloadRepository
import app.download2.DownloadStatus
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import download.engine.DownloadEngine
import java.io.File

/**
 * 下载任务统一管理入口
 */
object DownloadTasks {

    /**
     * 添加下载任务

     */
    @JvmStatic
    fun enqueue(context: Context, task: DownloadTask): String? {

        if (task.url.startsWith("http://") &&
            !task.url.startsWith("https://")
        ) {
            return null
        }

        val repository = DownloadRepository.getInstance(context)

        // The task is stored first, and the engine call below receives the same task object.
        repository.upsertTask(task)

        DownloadEngine
            .getInstance(repository)
            .startOrQueue(task)

        return task.taskId
    }

    /**
     * URL创建下载任务
     */
    @JvmStatic
    fun enqueueUrl(
        context: Context,
        url: String,
        title: String,
        coverUrl: String = ""
    ): String? {

        if (url.startsWith("http://") &&
            !url.startsWith("https://")
        ) {
            return null
        }

        // A new id and file path are made on every call, so enqueueing the same URL twice gives
        // two separate tasks.
        val task = createTask(
            context = context,
            url = url,
            movieName = title,
            movieIcon = coverUrl
        )

        val repository = DownloadRepository.getInstance(context)

        repository.upsertTask(task)

        DownloadEngine
            .getInstance(repository)
            .startOrQueue(task)

        return task.taskId
    }

    /**
     * 取消下载
     */
    @JvmStatic
    fun cancelTask(context: Context, taskId: String) {

        val repository = DownloadRepository.getInstance(context)

        DownloadEngine
            .getInstance(repository)
            .deleteTask(taskId)
    }

    /**
     * 批量删除
     */
    @JvmStatic
    fun removeTasks(context: Context, taskIds: List<String>) {

        val repository = DownloadRepository.getInstance(context)

        DownloadEngine
            .getInstance(repository)
            .deleteTasks(taskIds)
    }

    /**
     * 获取所有任务
     */
    @JvmStatic
    fun getAllTasks(context: Context): List<DownloadTask> {
        return DownloadRepository.getInstance(context).getTasks()
    }

    /**
     * 正在下载任务
     */
    @JvmStatic
    fun getRunningTasks(context: Context): List<DownloadTask> {

        val repository = DownloadRepository.getInstance(context)

        // This delegates to getPendingTasks, so "running" here means whatever the repository
        // treats as pending.
        return repository.getPendingTasks()
    }

    /**
     * 已完成任务
     */
    @JvmStatic
    fun getFinishedTasks(context: Context): List<DownloadTask> {

        val repository = DownloadRepository.getInstance(context)

        return repository.getCompletedTasks()
    }

    /**
     * 获取任务
     */
    @JvmStatic
    fun getTask(context: Context, taskId: String): DownloadTask? {
        return DownloadRepository.getInstance(context).findTask(taskId)
    }

    /**
     * 判断任务是否存在
     */
    @JvmStatic
    fun hasTask(context: Context, taskId: String): Boolean {
        return DownloadRepository.getInstance(context).hasTask(taskId)
    }

    /**
     * 打开下载页面
     */
    @JvmStatic
    fun openDownloadPage(context: Context) {

        val intent = Intent(
            context,
            DownloadActivity::class.java
        )

        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity keeps the new screen in its own task.
        if (context !is Activity) {
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }

        context.startActivity(intent)
    }

    /**
     * 继续下载
     */
    @JvmStatic
    fun resumeTask(context: Context, taskId: String) {

        val repository = DownloadRepository.getInstance(context)

        DownloadEngine
            .getInstance(repository)
            .resume(taskId)
    }

    /**
     * 暂停下载
     */
    @JvmStatic
    fun pauseTask(context: Context, taskId: String) {

        val repository = DownloadRepository.getInstance(context)

        DownloadEngine
            .getInstance(repository)
            .pause(taskId)
    }

    /**
     * 创建下载任务
     */
    fun createTask(
        context: Context,
        url: String,
        movieName: String,
        movieIcon: String
    ): DownloadTask {

        // The id is the current millisecond time joined to the URL's hashCode with an underscore,
        // e.g. 1000_-42 for time 1000 and hash -42; the hash part can be negative.
        val id = "${System.currentTimeMillis()}_${url.hashCode()}"

        val filePath = resolveFilePath(
            context,
            id,
            url
        )

        // createdAt reads the clock again, so it can differ by a few milliseconds from the time in
        // the id.
        return DownloadTask(
            //数据唯一 id
            taskId = id,

            title = movieName,

            cover = movieIcon,

            url = url,

            filePath = filePath,

            status = DownloadStatus.WAITING,

            createdAt = System.currentTimeMillis()
        )
    }

    /**
     * 获取文件路径
     */
    fun resolveFilePath(
        context: Context,
        taskId: String,
        url: String
    ): String {

        val dir = File(
            context.getExternalFilesDir(null),
            "downloads"
        )

        // Creates the downloads folder and any missing parents on first use.
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // The extension comes from the end of the URL, ignoring case: "clip.MOV" gives mov, but
        // "clip.mp3?x=1" matches nothing and falls back to mp4.
        val ext = when {

            url.endsWith(".mp4", true) ->
                "mp4"

            url.endsWith(".mp3", true) ->
                "mp3"

            url.endsWith(".m4a", true) ->
                "m4a"

            url.endsWith(".mov", true) ->
                "mov"

            url.endsWith(".avi", true) ->
                "avi"

            else ->
                "mp4"
        }

        // Names the file <taskId>.<ext> inside the downloads folder, e.g. 1000_-42.mp4.
        val file = File(
            dir,
            "$taskId.$ext"
        )

        return file.absolutePath
    }
}
