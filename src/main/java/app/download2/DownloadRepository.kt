/*
 * Keeps the download task list in one process-wide instance, held in a StateFlow and mirrored as a
 * single JSON string in private SharedPreferences. The constructor restores the list once. Each
 * mutating method copies the current list, edits the copy, assigns it back to the flow and then
 * rewrites the whole list through persist. Readers take snapshots from the getters or collect the
 * flow.
 */
package app.download2

import android.content.Context
import android.content.SharedPreferences
import com.norvovia.videoCache.utils.DownloadTask
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.google.gson.reflect.TypeToken

/**
 * 下载任务持久化仓库，管理任务的CRUD操作和SP缓存
 */
class DownloadRepository private constructor(context: Context) {

    companion object {
        private const val PREFS_NAME = "download_tasks_cache"
        private const val KEY_DOWNLOAD_TASKS = "download_tasks"

        @Volatile
        private var instance: DownloadRepository? = null

        fun getInstance(context: Context): DownloadRepository {
            return instance ?: synchronized(this) {
                // Double-checked locking: the volatile read skips the lock once the instance is
                // set, and the second check stops racing callers from building two instances. Only
                // the application context is kept.
                instance ?: DownloadRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val jsonConverter: Gson = Gson()

    private val mutableTasks: MutableStateFlow<List<DownloadTask>> = MutableStateFlow<List<DownloadTask>>(emptyList())
    private val tasks: StateFlow<List<DownloadTask>> = mutableTasks

    init {
        restore()
    }

    private fun restore() {
        val json = prefs.getString(KEY_DOWNLOAD_TASKS, null)
        if (!json.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<List<DownloadTask>>() {}.type
                val pending = jsonConverter.fromJson<List<DownloadTask>>(json, type) ?: emptyList()
                val normalized = pending.map { task ->
                    when (task.status) {
                        // Saved DOWNLOADING tasks come back as PAUSED. The stored JSON keeps
                        // DOWNLOADING until the next write, because restore never calls persist.
                        DownloadStatus.DOWNLOADING -> task.copy(status = DownloadStatus.PAUSED)
                        else -> task
                    }
                }.sortedWith(RestoredTasksComparator())
                mutableTasks.value = normalized
            } catch (e: Exception) {
                // Unparseable JSON leaves the list empty. A missing or empty string skips parsing
                // and keeps the initial empty list.
                mutableTasks.value = emptyList()
            }
        }
    }

    fun persist() {
        val json = jsonConverter.toJson(mutableTasks.value)
        prefs.edit().putString(KEY_DOWNLOAD_TASKS, json).apply()
    }

    fun upsertTask(task: DownloadTask) {
        val current = mutableTasks.value.toMutableList()
        val index = current.indexOfFirst { it.taskId == task.taskId }
        if (index >= 0) {
            // An existing task is replaced where it is and keeps its position, while a new one is
            // inserted at index 0.
            current[index] = task.copy()
        } else {
            current.add(0, task.copy())
        }
        mutableTasks.value = current
        persist()
    }

    fun updateTask(task: DownloadTask) {
        val current = mutableTasks.value.toMutableList()
        val index = current.indexOfFirst { it.taskId == task.taskId }
        // Unknown ids are ignored here: nothing is added, emitted or persisted.
        if (index >= 0) {
            current[index] = task.copy()
            mutableTasks.value = current
            persist()
        }
    }

    /** A copy: a change to it reaches the collectors only through updateTask. */
    fun findTask(taskId: String): DownloadTask? {
        return mutableTasks.value.find { it.taskId == taskId }?.copy()
    }

    /**
     * Returns the stored list itself and does not copy its tasks, unlike findTask and
     * getPendingTasks.
     */
    fun getTasks(): List<DownloadTask> = mutableTasks.value

    fun getCompletedTasks(): List<DownloadTask> = mutableTasks.value.filter { it.status == DownloadStatus.COMPLETED }
        .sortedWith(CompletedTasksComparator())

    fun getPendingTasks(): List<DownloadTask> = mutableTasks.value.filter { it.status != DownloadStatus.COMPLETED }
        .map { it.copy() }.sortedWith(PendingTasksComparator())

    fun getTasksFlow(): StateFlow<List<DownloadTask>> = tasks

    /**
     * Sums totalBytes of the stored tasks whose id is listed, so unknown or repeated ids add
     * nothing. For example, tasks a=100 and b=250 with ids [a, a, c] give 100, and an empty list
     * gives 0.
     */
    fun totalBytesOf(taskIds: List<String>): Long {
        return mutableTasks.value
            .filter { it.taskId in taskIds }
            .sumOf { it.totalBytes }
    }

    fun hasTask(taskId: String): Boolean = mutableTasks.value.any { it.taskId == taskId }

    fun removeTask(taskId: String) {
        val current = mutableTasks.value.toMutableList()
        // Removing an unknown id still rewrites preferences, but the flow does not emit, since
        // StateFlow skips a value equal to the current one.
        current.removeAll { it.taskId == taskId }
        mutableTasks.value = current
        persist()
    }

    fun removeTasks(taskIds: List<String>) {
        val current = mutableTasks.value.toMutableList()
        current.removeAll { it.taskId in taskIds }
        mutableTasks.value = current
        persist()
    }

    private class RestoredTasksComparator : Comparator<DownloadTask> {
        override fun compare(o1: DownloadTask, o2: DownloadTask): Int {
            // The arguments are swapped, so a larger createdAt sorts first: createdAt 9 comes
            // before 5. The completed and pending comparators below use the same order.
            return compareValues(o2.createdAt, o1.createdAt)
        }
    }

    private class CompletedTasksComparator : Comparator<DownloadTask> {
        override fun compare(o1: DownloadTask, o2: DownloadTask): Int {
            return compareValues(o2.createdAt, o1.createdAt)
        }
    }

    private class PendingTasksComparator : Comparator<DownloadTask> {
        override fun compare(o1: DownloadTask, o2: DownloadTask): Int {
            return compareValues(o2.createdAt, o1.createdAt)
        }
    }
}
