package com.norvovia.videoCache.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import com.norvovia.R
import com.norvovia.videoCache.utils.DownloadTask

/**
 * The views of one row of item_download_task, shared by the downloaded and downloading lists.
 */
class DownloadTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val cbSelect: CheckBox = itemView.findViewById<CheckBox>(R.id.cb_select)!!
    val ivCover: ImageView = itemView.findViewById<ImageView>(R.id.iv_cover)!!
    val tvTitle: TextView = itemView.findViewById<TextView>(R.id.tv_title)!!
    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)!!
    val tvInfo: TextView = itemView.findViewById<TextView>(R.id.tv_info)!!
    val tvStatus: TextView = itemView.findViewById<TextView>(R.id.tv_status)!!
    val btnAction: TextView = itemView.findViewById<TextView>(R.id.btn_action)!!

    /** Title (the live name when the title is empty) and cover (the live image when there is none). */
    fun bindCommon(task: DownloadTask) {
        tvTitle.text = task.title.ifEmpty { task.liveName }
        val cover = task.cover.ifEmpty { task.liveImg }
        if (cover.isNotEmpty()) {
            ivCover.load(cover) {
                placeholder(R.drawable.moren_pic)
                error(R.drawable.moren_pic)
            }
        } else {
            ivCover.setImageResource(R.drawable.moren_pic)
        }
    }

    companion object {
        fun create(parent: ViewGroup): DownloadTaskViewHolder =
            DownloadTaskViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_download_task, parent, false)
            )
    }
}

/** Rows are the same task when their ids match; the stored tasks are copies, so equals compares content. */
object DownloadTaskDiff : DiffUtil.ItemCallback<DownloadTask>() {
    override fun areItemsTheSame(oldItem: DownloadTask, newItem: DownloadTask): Boolean =
        oldItem.taskId == newItem.taskId

    override fun areContentsTheSame(oldItem: DownloadTask, newItem: DownloadTask): Boolean =
        oldItem == newItem
}
