/*
 * Shows unfinished download tasks with progress, size and a status line, as a ListAdapter diffed
 * with DownloadTaskDiff. The screen feeds in the selected ids and the manage mode through the
 * setters, each of which rebinds all rows only when its value really changes. onBindViewHolder
 * maps each DownloadStatus to a status text, colour and button label, and then the mode decides
 * which of the check box and the button are visible. Row and button taps are handed back through
 * the constructor callbacks, with the task id or the whole task.
 */
package com.norvovia.videoCache.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.download2.DownloadStatus
import com.norvovia.R
import com.norvovia.videoCache.utils.DownloadTask

/**
 * 下载中列表：显示进度、速度和状态。普通模式下按钮暂停或继续任务；管理模式下点击条目选中或取消选中。
 *
 * @param onToggleClick 暂停/继续按钮
 * @param onItemSelect 管理模式下点击条目，参数为 taskId
 */
class DownloadingAdapter(
    private val onToggleClick: (DownloadTask) -> Unit,
    private val onItemSelect: (String) -> Unit
) : ListAdapter<DownloadTask, DownloadTaskViewHolder>(DownloadTaskDiff) {

    private var selectedIds: Set<String> = emptySet()
    private var manageMode = false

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
        val context = holder.itemView.context
        holder.bindCommon(task)

        holder.progressBar.visibility = View.VISIBLE
        holder.progressBar.progress = task.progressPercent
        // With an unknown total (0 bytes) only the downloaded size is shown, e.g. "12.5MB";
        // otherwise both, e.g. "12.5MB/120.0MB".
        holder.tvInfo.text = if (task.totalBytes > 0) "${task.progressText}/${task.totalText}" else task.progressText

        holder.tvStatus.visibility = View.VISIBLE
        // WAITING gets the same "暂停" label as DOWNLOADING, so the toggle callback receives waiting
        // tasks as well as running ones; FAILED shows the task's own error text when it has one.
        when (task.status) {
            DownloadStatus.DOWNLOADING -> {
                holder.tvStatus.text = if (task.speed.isNotEmpty()) "下载中 ${task.speed}" else "下载中"
                holder.tvStatus.setTextColor(context.getColor(R.color.download_status_blue))
                holder.btnAction.text = "暂停"
            }
            DownloadStatus.WAITING -> {
                holder.tvStatus.text = "等待中"
                holder.tvStatus.setTextColor(context.getColor(R.color.download_text_hint))
                holder.btnAction.text = "暂停"
            }
            DownloadStatus.PAUSED -> {
                holder.tvStatus.text = "已暂停"
                holder.tvStatus.setTextColor(context.getColor(R.color.download_pause))
                holder.btnAction.text = "继续"
            }
            DownloadStatus.FAILED -> {
                holder.tvStatus.text = task.errorMessage.ifEmpty { "下载失败" }
                holder.tvStatus.setTextColor(context.getColor(R.color.download_pause))
                holder.btnAction.text = "重试"
            }
            // No button text is set here because the button is hidden for completed tasks further
            // down.
            DownloadStatus.COMPLETED -> {
                holder.tvStatus.text = "✓ 下载完成"
                holder.tvStatus.setTextColor(context.getColor(R.color.download_complete))
            }
        }

        holder.cbSelect.visibility = if (manageMode) View.VISIBLE else View.GONE
        holder.cbSelect.isChecked = task.taskId in selectedIds
        // Hidden in manage mode so that a tap only selects the row, and hidden for completed
        // tasks, which have nothing to pause or resume.
        holder.btnAction.visibility =
            if (manageMode || task.status == DownloadStatus.COMPLETED) View.GONE else View.VISIBLE
        holder.btnAction.setOnClickListener { onToggleClick(task) }
        // Outside manage mode a row tap does nothing; only the button acts.
        holder.itemView.setOnClickListener {
            if (manageMode) onItemSelect(task.taskId)
        }
    }
}
