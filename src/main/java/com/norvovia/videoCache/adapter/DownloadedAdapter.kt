/*
 * Shows finished download tasks as rows through ListAdapter, which diffs each submitted list with
 * DownloadTaskDiff. The owning screen pushes the selected ids and the manage mode in through the
 * two setters, and onBindViewHolder reads both fields to show or hide the check box and the remove
 * button. Clicks go back out only through the two constructor callbacks, the task for a play tap
 * and its id for a removal.
 */
package com.norvovia.videoCache.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.norvovia.videoCache.utils.DownloadTask

/**
 * 已下载列表。普通模式下点击条目播放；管理模式下显示选中状态，每条有"删除"按钮。
 *
 * @param onItemClick 点击条目（普通模式）
 * @param onItemRemove 删除一个任务，参数为 taskId
 */
class DownloadedAdapter(
    private val onItemClick: (DownloadTask) -> Unit,
    private val onItemRemove: (String) -> Unit
) : ListAdapter<DownloadTask, DownloadTaskViewHolder>(DownloadTaskDiff) {

    private var selectedIds: Set<String> = emptySet()
    private var manageMode = false

    /**
     * The selection is compared as a whole set, so an equal set returns early and no row is
     * rebound; a changed set rebinds every row.
     */
    fun setSelectedIds(ids: Set<String>) {
        if (ids == selectedIds) return
        selectedIds = ids
        notifyItemRangeChanged(0, itemCount)
    }

    fun setManageMode(managing: Boolean) {
        if (managing == manageMode) return
        manageMode = managing
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadTaskViewHolder =
        DownloadTaskViewHolder.create(parent)

    override fun onBindViewHolder(holder: DownloadTaskViewHolder, position: Int) {
        val task = getItem(position)
        holder.bindCommon(task)
        // The duration is a string of seconds, so an empty or non-numeric value becomes 0 and only
        // the size is shown, e.g. "120.0MB"; 125 seconds gives "120.0MB  2:05".
        val seconds = task.duration.toLongOrNull() ?: 0L
        holder.tvInfo.text = if (seconds > 0) "${task.totalText}  ${formatDuration(seconds)}" else task.totalText
        holder.progressBar.visibility = View.GONE
        holder.tvStatus.visibility = View.GONE

        holder.cbSelect.visibility = if (manageMode) View.VISIBLE else View.GONE
        holder.cbSelect.isChecked = task.taskId in selectedIds
        holder.btnAction.visibility = if (manageMode) View.VISIBLE else View.GONE
        holder.btnAction.text = "删除"
        holder.btnAction.setOnClickListener { onItemRemove(task.taskId) }
        // In manage mode a row tap does nothing here; the remove button is the only action.
        holder.itemView.setOnClickListener {
            if (!manageMode) onItemClick(task)
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    private fun formatDuration(totalSeconds: Long): String {
        // Worked example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05";
        // 65 seconds gives "1:05".
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%d:%02d", minutes, seconds)
    }
}
