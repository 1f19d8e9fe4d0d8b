/*
 * Shows the downloading page of the download screen. initView builds the adapter and the list, and
 * initData then subscribes to three LiveData streams of the view model, the tasks, the selected
 * ids and the edit mode, forwarding each to the adapter; the observers use the adapter made in
 * initView, so that has to have run first. The view model comes from the activity's store, so this
 * page sees the same selection and mode as the activity. User actions go back to the view model:
 * the row button toggles pause and a row tap in manage mode toggles the selection.
 */
package com.norvovia.videoCache.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvovia.databinding.FragmentDownloadListBinding
import com.norvovia.videoCache.adapter.DownloadingAdapter
import com.norvovia.videoCache.utils.DownloadTask
import com.norvovia.videoCache.viewmodel.DownloadViewModel
import com.vellevik.lib_base.base.BaseFragment

/**
 * "下载中"页：未完成的任务，带进度；可逐个暂停/继续，管理模式下可逐个选中。
 * 与 DownloadActivity 共用同一个 DownloadViewModel。
 */
class DownloadingFragment : BaseFragment<DownloadViewModel, FragmentDownloadListBinding>() {

    private lateinit var adapter: DownloadingAdapter

    override fun getViewModelClass() = DownloadViewModel::class.java

    /**
     * Scoping the view model to the activity instead of the fragment gives one instance shared
     * with the hosting activity, which is how the edit mode and selection reach this page.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDownloadListBinding {
        return FragmentDownloadListBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        adapter = DownloadingAdapter(
            onToggleClick = { task -> onToggleClicked(task) },
            onItemSelect = { id -> viewModel.toggleSelection(id) }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@DownloadingFragment.adapter
            // Progress rows change several times a second; without change animations they do not
            // flicker.
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    override fun initData() {
        // Observing with viewLifecycleOwner removes the observers when the fragment's view is
        // destroyed, so a recreated view does not collect duplicate observers on the shared view
        // model.
        viewModel.getDownloadingTasks().observe(viewLifecycleOwner) { onTasksChanged(it) }
        viewModel.getSelectedIds().observe(viewLifecycleOwner) { adapter.setSelectedIds(it) }
        viewModel.getEditMode().observe(viewLifecycleOwner) { adapter.setManageMode(it) }
    }

    private fun onTasksChanged(list: List<DownloadTask>) {
        adapter.submitList(list)
        // An empty list shows the empty layout and hides the list; any task reverses both.
        binding.layoutEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun onToggleClicked(task: DownloadTask) {
        viewModel.togglePause(requireContext(), task)
    }
}
