/*
 * Turns the repository's task stream into the two download lists, the "downloading" flag and the
 * selection shown on the page. After initialize binds the repository and engine, each flow
 * emission re-reads both lists, prunes selected ids that no longer exist and recomputes the
 * selection summary. Selection methods change selectedIds first and then call updateSelectionInfo,
 * so count and size follow. Delete and pause actions only call the engine or DownloadTasks. Their
 * effects come back through the flow rather than being written to the lists here.
 */
package com.norvovia.videoCache.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.download2.DownloadRepository
import app.download2.DownloadStatus
import com.norvovia.videoCache.utils.DownloadTask
import com.vellevik.lib_base.base.BaseViewModel
import download.DownloadTasks
import download.engine.DownloadEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 下载管理页的 ViewModel，由 DownloadActivity 和它的两个列表页共用（列表页从 Activity 取同一个实例）。
 *
 * 列表来自 DownloadRepository 的任务流：已完成的进"已下载"，其余进"下载中"。编辑模式和选中项只在这里保存。
 */
class DownloadViewModel : BaseViewModel() {

    /** 当前选中情况：选中了几个任务、它们一共多大 */
    class SelectionInfo(private val count: Int, private val totalBytes: Long) {
        fun selectedCount(): Int = count

        fun totalText(): String = DownloadTask.formatSize(totalBytes)
    }

    /**
     * Null until initialize runs; engine-backed actions return early without doing anything before
     * then.
     */
    private var repository: DownloadRepository? = null
    private var engine: DownloadEngine? = null

    private val editMode = MutableLiveData(false)
    private val selectedIds = MutableLiveData<Set<String>>(emptySet())
    private val selectionInfo = MutableLiveData(SelectionInfo(0, 0L))
    private val downloadedTasks = MutableLiveData<List<DownloadTask>>(emptyList())
    private val downloadingTasks = MutableLiveData<List<DownloadTask>>(emptyList())

    /** true 表示有任务在下载或排队（底部按钮此时为"全部暂停"） */
    private val downloadingState = MutableLiveData(false)

    /**
     * 绑定任务仓库和下载引擎，并开始跟随任务列表。重复调用只生效一次。
     */
    fun initialize(application: Application) {
        // Returning here keeps a second call from launching a second collector on the same flow.
        if (repository != null) return
        val repo = DownloadRepository.getInstance(application)
        repository = repo
        engine = DownloadEngine.getInstance(repo)
        viewModelScope.launch {
            // The emitted value is ignored; both lists are re-read from the repository on each
            // emission.
            repo.getTasksFlow().collect { onTasksChanged(repo) }
        }
    }

    private fun onTasksChanged(repo: DownloadRepository) {
        val completed = repo.getCompletedTasks()
        val pending = repo.getPendingTasks()
        downloadedTasks.value = completed
        downloadingTasks.value = pending
        // PAUSED and FAILED tasks do not count, so a pending list holding only those sets false
        // and the bottom button offers resume.
        downloadingState.value = pending.any {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.WAITING
        }
        // Ids of tasks that no longer exist drop out of the selection.
        val current = selectedIds.value.orEmpty()
        val kept = current.filter { repo.hasTask(it) }.toSet()
        // Reassigning only when an id was dropped avoids notifying selection observers on every
        // task update.
        if (kept.size != current.size) selectedIds.value = kept
        updateSelectionInfo()
    }

    fun getEditMode(): LiveData<Boolean> = editMode

    fun setEditMode(editing: Boolean) {
        if (editMode.value != editing) editMode.value = editing
        // Leaving edit mode always clears the selection, even when editing was already off.
        if (!editing) resetSelection()
    }

    fun toggleEditMode() {
        // A null value counts as not editing, so the first toggle turns editing on.
        setEditMode(editMode.value != true)
    }

    fun getSelectedIds(): LiveData<Set<String>> = selectedIds

    fun getSelectionInfo(): LiveData<SelectionInfo> = selectionInfo

    fun getDownloadingState(): LiveData<Boolean> = downloadingState

    fun getDownloadedTasks(): LiveData<List<DownloadTask>> = downloadedTasks

    fun getDownloadingTasks(): LiveData<List<DownloadTask>> = downloadingTasks

    fun resetSelection() {
        selectedIds.value = emptySet()
        updateSelectionInfo()
    }

    /** 选中或取消选中一个任务 */
    fun toggleSelection(taskId: String) {
        val current = selectedIds.value.orEmpty()
        // For example, with {a} selected, toggling a gives {} and toggling b gives {a, b}.
        selectedIds.value = if (taskId in current) current - taskId else current + taskId
        updateSelectionInfo()
    }

    /**
     * 全选当前列表（isDownloaded 为 true 时是"已下载"列表）；已经全选时取消全选。
     */
    fun selectAll(isDownloaded: Boolean) {
        val ids = tasksOf(isDownloaded).map { it.taskId }.toSet()
        // The check runs on the old selection and replaces it rather than merging. With list [a,
        // b] and selection {a, b, c}, the whole selection is cleared, c included.
        selectedIds.value = if (isAllSelected(isDownloaded)) emptySet() else ids
        updateSelectionInfo()
    }

    /** 当前列表非空且每一项都已选中 */
    fun isAllSelected(isDownloaded: Boolean): Boolean {
        val ids = tasksOf(isDownloaded).map { it.taskId }
        // An empty list is never "all selected", so selectAll on it sets the empty set.
        return ids.isNotEmpty() && selectedIds.value.orEmpty().containsAll(ids)
    }

    /** 删除选中的任务（连同已下载的文件），然后清空选中 */
    fun deleteSelected() {
        // The ids are copied here because resetSelection below empties selectedIds.
        val ids = selectedIds.value.orEmpty().toList()
        if (ids.isEmpty()) return
        val engine = engine ?: return
        // The selection clears at once, but the rows only disappear when the repository flow emits
        // after the deletion.
        resetSelection()
        viewModelScope.launch(Dispatchers.IO) {
            engine.deleteTasks(ids)
        }
    }

    /** 删除一个任务（连同已下载的文件） */
    fun removeTask(taskId: String) {
        val engine = engine ?: return
        viewModelScope.launch(Dispatchers.IO) {
            engine.deleteTask(taskId)
        }
    }

    /**
     * 有任务在下载或排队时全部暂停，否则继续所有暂停和失败的任务。
     */
    fun toggleAllPaused() {
        val repo = repository ?: return
        val engine = engine ?: return
        // Uses the last published flag, which was computed on the most recent flow emission.
        if (downloadingState.value == true) {
            // Running downloads stop at their next read and store PAUSED themselves; queued ones
            // never started, so they are marked PAUSED here.
            engine.cancelAll()
            // Only WAITING tasks are rewritten; DOWNLOADING ones are left to the engine as the
            // comment above says.
            repo.getPendingTasks()
                .filter { it.status == DownloadStatus.WAITING }
                .forEach { repo.updateTask(it.copy(status = DownloadStatus.PAUSED)) }
        } else {
            engine.resumeAllPaused()
        }
    }

    /** 暂停一个下载中的任务，或继续一个暂停/失败的任务 */
    fun togglePause(context: Context, task: DownloadTask) {
        when (task.status) {
            DownloadStatus.DOWNLOADING -> DownloadTasks.pauseTask(context, task.taskId)
            DownloadStatus.WAITING -> {
                // A queued task is only taken out of the queue by the engine, so it is marked
                // PAUSED here.
                DownloadTasks.pauseTask(context, task.taskId)
                repository?.updateTask(task.copy(status = DownloadStatus.PAUSED))
            }
            DownloadStatus.PAUSED, DownloadStatus.FAILED -> DownloadTasks.resumeTask(context, task.taskId)
            // Listing every status keeps the when exhaustive; completed tasks have nothing to
            // toggle.
            DownloadStatus.COMPLETED -> Unit
        }
    }

    /** 按链接和标题新建下载任务；非 HTTPS 链接不会加入 */
    fun addDownloadTask(context: Context, url: String, title: String) {
        DownloadTasks.enqueueUrl(context, url, title)
    }

    private fun tasksOf(isDownloaded: Boolean): List<DownloadTask> =
        (if (isDownloaded) downloadedTasks.value else downloadingTasks.value).orEmpty()

    private fun updateSelectionInfo() {
        val ids = selectedIds.value.orEmpty()
        // Before initialize the repository is null, so the total falls back to 0 while the count
        // still reflects the ids.
        val total = repository?.totalBytesOf(ids.toList()) ?: 0L
        selectionInfo.value = SelectionInfo(ids.size, total)
    }
}
