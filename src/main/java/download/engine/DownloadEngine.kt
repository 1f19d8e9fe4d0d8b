/*
 * Runs up to five HTTP downloads at once on a fixed thread pool, resuming each one from the bytes
 * already on disk with a Range request. startOrQueue either hands a DownloadRunnable to the
 * executor or parks the task in waitingQueue. Each runnable, when it ends for any reason, removes
 * itself from activeDownloads and calls startNextFromQueue to pull the next waiting task. Progress
 * is saved to the repository and pushed as task copies into two StateFlows on the main thread, and
 * HTTP answers outside the 2xx range are also emitted on the errors flow. Pause and delete work by
 * setting flags that the copy loop checks between reads.
 */
package download.engine

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.norvovia.videoCache.utils.DownloadTask
import app.download2.DownloadRepository
import app.download2.DownloadStatus
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class DownloadEngine(private val repository: DownloadRepository) {

    companion object {
        private const val TAG = "DownloadEngine"
        private const val MAX_CONCURRENT = 5
        private const val BUFFER_SIZE = 8192

        @Volatile
        private var instance: DownloadEngine? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the repository passed on any later call is ignored because the first instance is kept.
         */
        fun getInstance(repository: DownloadRepository): DownloadEngine =
            instance ?: synchronized(this) {
                instance ?: DownloadEngine(repository).also { instance = it }
            }
    }

    /**
     * Emitted only for HTTP status failures; an exception during the transfer marks the task
     * FAILED but sends no event.
     */
    data class DownloadErrorEvent(
        val taskId: String,
        val httpCode: Int,
        val message: String
    )

    /**
     * One transfer for one task. The two flags are written by other threads (pause, deleteTask,
     * cancelAll) and are checked only after each read returns, so they do not interrupt a stalled
     * read.
     */
    inner class DownloadRunnable(
        val task: DownloadTask
    ) : Runnable {
        @Volatile var paused = false
        @Volatile var cancelled = false

        override fun run() {
            var openBody: ResponseBody? = null
            var openOutput: RandomAccessFile? = null
            try {
                val file = File(task.filePath)
                // The resume point is the file length on disk, not the saved downloadedBytes. For
                // example, a 1,000,000-byte partial file produces the header Range:
                // bytes=1000000-.
                val downloadedBytes = if (file.exists()) file.length() else 0L
                task.downloadedBytes = downloadedBytes

                val requestBuilder = Request.Builder()
                    .url(task.url)
                if (downloadedBytes > 0) {
                    requestBuilder.header("Range", "bytes=$downloadedBytes-")
                }
                val request = requestBuilder.build()

                val response = client.newCall(request).execute()
                openBody = response.body
                val isSuccessful = response.isSuccessful || response.code == 206
                // A server that ignores the Range header answers 200 with the whole body, so the
                // file is written again from the first byte.
                val startOffset = if (response.code == 206) downloadedBytes else 0L

                // On an HTTP failure the task is marked PAUSED rather than FAILED, with a message
                // that adds an extra phrase for 403, so resume or resumeAllPaused can start it
                // again.
                if (!isSuccessful) {
                    val httpCode = response.code
                    val errorMsg = buildString {
                        append("下载失败: ")
                        if (httpCode == 403) append("链接已失效 ")
                        append("HTTP $httpCode")
                    }
                    Log.e(TAG, "Download failed: ${task.url}, $errorMsg")
                    task.status = DownloadStatus.PAUSED
                    task.errorMessage = errorMsg
                    repository.updateTask(task)
                    postProgress(task)
                    activeDownloads.remove(task.taskId)
                    startNextFromQueue()
                    // tryEmit does not block this worker thread. With no collector the event is
                    // lost, and a slow collector keeps only the newest pending event.
                    mutableErrors.tryEmit(
                        DownloadErrorEvent(
                            taskId = task.taskId,
                            httpCode = httpCode,
                            message = errorMsg
                        )
                    )
                    return
                }

                // contentLength is -1 when unknown and, for a 206, covers only the remaining
                // bytes, so startOffset is added: 1,000,000 on disk plus a 4,000,000-byte body
                // gives 5,000,000. A total that is already stored is kept.
                val totalBytes = response.body?.contentLength() ?: 0L
                task.downloadedBytes = startOffset
                if (task.totalBytes <= 0 && totalBytes > 0) {
                    task.totalBytes = totalBytes + startOffset
                }

                // A missing body marks the task FAILED, unlike the HTTP error path above.
                val responseBody = response.body ?: run {
                    Log.e(TAG, "Download failed: ${task.url}, Response body is null")
                    task.status = DownloadStatus.FAILED
                    task.errorMessage = "Response body is null"
                    repository.updateTask(task)
                    postProgress(task)
                    activeDownloads.remove(task.taskId)
                    startNextFromQueue()
                    return
                }
                val inputStream = responseBody.byteStream()
                // "rwd" writes file content through to storage on every write. The seek appends
                // after the bytes kept on disk.
                val outputStream = RandomAccessFile(file, "rwd")
                openOutput = outputStream

                // setLength truncates the file to startOffset. This drops anything past the resume
                // point, and when a 200 restarts from zero it clears the whole file.
                outputStream.setLength(startOffset)
                outputStream.seek(startOffset)

                val buffer = ByteArray(BUFFER_SIZE)
                var bytesRead: Int
                var lastUpdateTime = System.currentTimeMillis()
                // Bytes written since the last progress update, used for the speed sample.
                var lastBytes = 0L

                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    // cancelled is checked before paused because deleteTask sets both flags, so a
                    // deleted task is not written back to the repository as PAUSED. The chunk just
                    // read is discarded.
                    if (cancelled) {
                        inputStream.close()
                        outputStream.close()
                        activeDownloads.remove(task.taskId)
                        startNextFromQueue()
                        return
                    }

                    if (paused) {
                        inputStream.close()
                        outputStream.close()
                        task.status = DownloadStatus.PAUSED
                        repository.updateTask(task)
                        postTaskState(task)
                        postProgress(task)
                        activeDownloads.remove(task.taskId)
                        startNextFromQueue()
                        return
                    }

                    outputStream.write(buffer, 0, bytesRead)
                    task.downloadedBytes = task.downloadedBytes + bytesRead
                    lastBytes += bytesRead

                    val now = System.currentTimeMillis()
                    val elapsed = now - lastUpdateTime

                    // Progress is saved and posted at most once per 200 ms. Speed is bytes per
                    // second over that window, e.g. 409,600 bytes in 250 ms gives 1,638,400 B/s.
                    if (elapsed >= 200) {
                        val seconds = elapsed.toDouble() / 1000.0
                        if (seconds > 0) {
                            val speed = (lastBytes / seconds).toLong()
                            task.speed = DownloadTask.formatSpeed(speed)
                        }

                        task.status = DownloadStatus.DOWNLOADING
                        repository.updateTask(task)
                        postTaskState(task)
                        lastUpdateTime = now
                        lastBytes = 0
                    }
                }

                inputStream.close()
                outputStream.close()

                task.status = DownloadStatus.COMPLETED
                // When the size was never known, the bytes counted become the total.
                // downloadedBytes is then set to totalBytes so the task reads as fully done.
                if (task.totalBytes <= 0) task.totalBytes = task.downloadedBytes
                task.downloadedBytes = task.totalBytes
                task.speed = ""

                // 提取视频时长
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(task.filePath)
                    val durationMs = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toLongOrNull() ?: 0L
                    if (durationMs > 0) {
                        task.duration = (durationMs / 1000).toString()
                    }
                } catch (_: Exception) {
                } finally {
                    try { retriever.release() } catch (_: Exception) {}
                }

                repository.updateTask(task)
                postTaskState(task)
                postProgress(task)

            } catch (e: Exception) {
                // An exception thrown after the pause or cancel flag was set leaves the status as
                // pause or delete set it.
                if (!paused && !cancelled) {
                    val errorMsg = "${e.javaClass.simpleName}: ${e.message}"
                    Log.e(TAG, "Download exception: ${task.url}, $errorMsg", e)
                    task.status = DownloadStatus.FAILED
                    task.errorMessage = errorMsg
                    repository.updateTask(task)
                    postTaskState(task)
                    postProgress(task)
                }
            } finally {
                try { openOutput?.close() } catch (_: Exception) {}
                openBody?.close()
                activeDownloads.remove(task.taskId)
                startNextFromQueue()
            }
        }
    }

    /**
     * Each read may wait up to 30 seconds, which also bounds how long a pause waits when data
     * stops arriving.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The pool has as many threads as MAX_CONCURRENT, so every runnable admitted by startOrQueue
     * gets a thread at once.
     */
    private val executor = Executors.newFixedThreadPool(MAX_CONCURRENT)

    /**
     * Keyed by taskId. An entry exists from submission until its runnable ends or the task is
     * deleted, and its size is the count checked against MAX_CONCURRENT.
     */
    private val activeDownloads = ConcurrentHashMap<String, DownloadRunnable>()

    private val waitingQueue = mutableListOf<DownloadTask>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val mutableTaskState = MutableStateFlow<DownloadTask?>(null)
    val taskState: StateFlow<DownloadTask?> = mutableTaskState

    private val mutableProgressState = MutableStateFlow<DownloadTask?>(null)
    val progressState: StateFlow<DownloadTask?> = mutableProgressState

    private val mutableErrors = MutableSharedFlow<DownloadErrorEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val errors: SharedFlow<DownloadErrorEvent> = mutableErrors

    private fun postTaskState(task: DownloadTask) {
        // The copy is taken at call time, so the flow shows the task as it was when this was
        // called.
        val snapshot = task.copy()
        mainHandler.post {
            mutableTaskState.value = snapshot
        }
    }

    private fun postProgress(task: DownloadTask) {
        // Unlike postTaskState, the copy is taken when the main thread runs the post, so it may
        // already include later changes made by the worker.
        mainHandler.post {
            mutableProgressState.value = task.copy()
        }
    }

    @Synchronized
    fun cancelAll() {
        // Running transfers are stopped through the pause flag, so they end as PAUSED and stay on
        // disk and in the repository. Queued tasks are only dropped from the queue and keep their
        // WAITING status.
        activeDownloads.values.forEach { it.paused = true }
        waitingQueue.clear()
    }

    @Synchronized
    fun pause(taskId: String) {
        // The status is saved before the flag is set, so observers see PAUSED at once while the
        // worker stops after its next read. A queued task is removed from the queue, but its
        // status is not changed here.
        val task = repository.findTask(taskId)
        if (task != null && task.status == DownloadStatus.DOWNLOADING) {
            task.status = DownloadStatus.PAUSED
            repository.updateTask(task)
            postProgress(task)
        }
        activeDownloads[taskId]?.paused = true
        waitingQueue.removeAll { it.taskId == taskId }
    }

    fun resumeAllPaused() {
        // Failed tasks are retried along with paused ones. Tasks beyond the free slots are saved
        // as WAITING.
        val pausedTasks = repository.getPendingTasks()
            .filter { it.status == DownloadStatus.PAUSED || it.status == DownloadStatus.FAILED }
        pausedTasks.forEach { task ->
            startOrQueue(task)
        }
    }

    fun resume(taskId: String) {
        val task = repository.findTask(taskId) ?: return
        if (task.status == DownloadStatus.COMPLETED) return
        startOrQueue(task)
    }

    @Synchronized
    fun startOrQueue(task: DownloadTask) {
        // A task that is already running is ignored. With five running, a sixth is saved as
        // WAITING and appended only once. When it is admitted it is first removed from the queue,
        // so no task sits both in the queue and in activeDownloads.
        if (activeDownloads.containsKey(task.taskId)) return
        if (task.status == DownloadStatus.COMPLETED) return

        val activeCount = activeDownloads.size
        if (activeCount >= MAX_CONCURRENT) {
            task.status = DownloadStatus.WAITING
            repository.updateTask(task)
            postProgress(task)

            if (waitingQueue.none { it.taskId == task.taskId }) {
                waitingQueue.add(task)
            }
            return
        }

        waitingQueue.removeAll { it.taskId == task.taskId }
        task.status = DownloadStatus.DOWNLOADING
        repository.updateTask(task)
        postProgress(task)
        val runnable = DownloadRunnable(task)
        activeDownloads[task.taskId] = runnable
        executor.execute(runnable)
    }

    @Synchronized
    private fun startNextFromQueue() {
        if (waitingQueue.isNotEmpty() && activeDownloads.size < MAX_CONCURRENT) {
            val next = waitingQueue.removeAt(0)
            val freshTask = repository.findTask(next.taskId) ?: next
            if (freshTask.status != DownloadStatus.COMPLETED) {
                startOrQueue(freshTask)
            }
        }
    }

    @Synchronized
    fun deleteTask(taskId: String) {
        // Both flags are set so the worker leaves through its cancel branch. The map entry is
        // removed at once, so the slot already counts as free for the next startOrQueue.
        activeDownloads[taskId]?.let {
            it.cancelled = true
            it.paused = true
        }
        activeDownloads.remove(taskId)
        waitingQueue.removeAll { it.taskId == taskId }
        // The file path is read before the repository record is removed, because it is no longer
        // found afterwards.
        repository.findTask(taskId)?.filePath?.let { path ->
            try { File(path).delete() } catch (_: Exception) {}
        }
        repository.removeTask(taskId)
    }

    fun deleteTasks(taskIds: List<String>) {
        taskIds.forEach { deleteTask(it) }
    }

    @Synchronized
    fun hasActiveWork(): Boolean {
        // Counts only in-memory state, so tasks left PAUSED or FAILED do not make it true.
        return activeDownloads.isNotEmpty() || waitingQueue.isNotEmpty()
    }

    fun isIdle(): Boolean {
        // Unlike hasActiveWork, this asks the repository. Idle means every pending task is PAUSED
        // or COMPLETED, so any other status makes it false.
        val pendingTasks = repository.getPendingTasks()
        if (pendingTasks.isEmpty()) return true
        return pendingTasks.all { it.status == DownloadStatus.PAUSED || it.status == DownloadStatus.COMPLETED }
    }

    /**
     * True from submission until the runnable ends or the task is deleted; queued tasks give
     * false.
     */
    fun isActive(taskId: String): Boolean = activeDownloads.containsKey(taskId)
}
