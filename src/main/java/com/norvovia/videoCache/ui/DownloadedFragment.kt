/*
 * Shows the downloaded list in a RecyclerView backed by DownloadedAdapter. Its view model is
 * scoped to the host activity, so edit mode and the selected-ID set are the same ones
 * DownloadActivity reads and changes. Downloaded tasks, selected IDs and edit mode are each
 * observed and pushed into the adapter. Item taps open playback, and remove requests send the task
 * ID to the view model.
 */
package com.norvovia.videoCache.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.databinding.FragmentDownloadListBinding
import com.norvovia.videoCache.adapter.DownloadedAdapter
import com.norvovia.videoCache.utils.DownloadTask
import com.norvovia.videoCache.viewmodel.DownloadViewModel
import java.io.File

class DownloadedFragment : BaseFragment<DownloadViewModel, FragmentDownloadListBinding>() {

    private lateinit var adapter: DownloadedAdapter


    override fun getViewModelClass() = DownloadViewModel::class.java

    override fun getHostActivity() = requireActivity()

    /** The list shares DownloadActivity's view model, so edit mode and selection are the screen's. */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun createViewBinding(inflater: LayoutInflater, parent: ViewGroup?): FragmentDownloadListBinding {
        return FragmentDownloadListBinding.inflate(inflater, parent, false)
    }

    override fun initView() {
        adapter = DownloadedAdapter(
            onItemClick = { task -> this.onTaskClicked(task) },
            onItemRemove = { id -> this.onTaskRemoveRequested(id) }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The label is needed because inside apply, a bare `adapter` would resolve to the
            // RecyclerView's own property.
            adapter = this@DownloadedFragment.adapter
        }
    }

    override fun initData() {
        // Bound to viewLifecycleOwner, so the observers stop with the view and are not stacked
        // when the view is recreated.
        viewModel.getDownloadedTasks().observe(viewLifecycleOwner) { onTasksChanged(it) }
        viewModel.getSelectedIds().observe(viewLifecycleOwner) { onSelectionSetChanged(it) }
        viewModel.getEditMode().observe(viewLifecycleOwner) { onManageModeChanged(it) }
    }

    private fun onTasksChanged(list: List<DownloadTask>) {
        adapter.submitList(list)
        // An empty list swaps the RecyclerView for the empty-state layout.
        binding.layoutEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun onSelectionSetChanged(selected: Set<String>) {
        adapter.setSelectedIds(selected)
    }

    private fun onManageModeChanged(isManaging: Boolean) {
        adapter.setManageMode(isManaging)
    }

    private fun onTaskClicked(task: DownloadTask) {
        playTask(task)
    }

    private fun onTaskRemoveRequested(taskId: String) {
        viewModel.removeTask(taskId)
    }

    private fun playTask(task: DownloadTask) {
        // Checks that the file is still on disk before playing. If it is missing, only a toast is
        // shown and the task stays in the list.
        if (!File(task.filePath).exists()) {
            Toast.makeText(requireContext(), "视频文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        VideoPlayActivity.start(requireContext(), task)
    }
}
