/*
 * Runs a two-tab download screen. A ViewPager2 holds the downloaded list on page 0 and the
 * in-progress list on page 1, and TabLayoutMediator ties the tabs to those pages. Taps go to
 * DownloadViewModel, and the activity observes edit mode, selection info and downloading state to
 * redraw the bottom bars and labels. Changing tabs ends edit mode and clears the selection. Many
 * methods treat `currentItem == 0` as "the downloaded list is showing", so page order matters.
 */
package com.norvovia.videoCache.ui

import android.app.AlertDialog
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.R
import com.norvovia.databinding.ActivityDownloadBinding
import com.norvovia.databinding.DialogAddTaskBinding
import com.norvovia.videoCache.adapter.DownloadPagerAdapter
import com.norvovia.videoCache.viewmodel.DownloadViewModel

class DownloadActivity : BaseActivity<DownloadViewModel, ActivityDownloadBinding>() {

    /**
     * Set in initView. onEditModeChanged calls into it, so it must be assigned before any
     * edit-mode update is delivered.
     */
    private lateinit var pagerAdapter: DownloadPagerAdapter
    /**
     * Elapsed-realtime time of the last click that isRapidClick accepted; 0 means none yet.
     */
    private var lastClickTime = 0L

    override fun getViewModelClass() = DownloadViewModel::class.java

    override fun createViewBinding(): ActivityDownloadBinding {
        return ActivityDownloadBinding.inflate(layoutInflater)
    }

    override fun initView() {

        viewModel.initialize(application)
        binding.ivBack.setOnClickListener { onBackClicked(it) }
        binding.tvManage.setOnClickListener { onManageClicked(it) }
        binding.tvAdd.setOnClickListener { onAddClicked(it) }
        binding.btnBottomAction.setOnClickListener { onToggleAllClicked(it) }
        binding.btnDelete.setOnClickListener { onDeleteClicked(it) }
        binding.tvSelectAll.setOnClickListener { onSelectAllClicked(it) }

        pagerAdapter = DownloadPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        // Keeps both pages alive, so each list stays attached and keeps observing while the other
        // tab is shown.
        binding.viewPager.offscreenPageLimit = 2

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            setTabTitle(tab, position)
        }.attach()

        // Leaving a tab exits edit mode and clears the selection, so a selection made on one list
        // can never be deleted from the other. A null tab falls back to position 0.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewModel.setEditMode(false)
                viewModel.resetSelection()
                updateBottomBar(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    override fun initData() {
        viewModel.getEditMode().observe(this) { onEditModeChanged(it) }
        viewModel.getSelectionInfo().observe(this) { onSelectionChanged(it) }
        viewModel.getDownloadingState().observe(this) { onPauseAllStateChanged(it) }
    }

    private fun onEditModeChanged(isEditing: Boolean) {
        updateManageButton(isEditing)
        updateEditBar(isEditing)
        pagerAdapter.setEditMode(isEditing)
        // On entering edit mode, the checkbox and counter are reset to zero before any selection
        // info arrives.
        if (isEditing) {
            binding.cbSelectAll.isChecked = false
            binding.tvSelectAllText.text = "全选"
            binding.tvSelectedInfo.text = "已选 0 节 共 0MB"
        }
    }

    private fun onSelectionChanged(info: DownloadViewModel.SelectionInfo) {
        // Selection updates are ignored outside edit mode. isAllSelected is told whether the
        // downloaded page is current, so select-all reflects only the visible list.
        if (viewModel.getEditMode().value == true) {
            binding.tvSelectedInfo.text = "已选 ${info.selectedCount()} 节 共 ${info.totalText()}"
            val hasSelection = info.selectedCount() > 0
            binding.btnDelete.isEnabled = hasSelection
            binding.btnDelete.setTextColor(
                if (hasSelection) getColor(R.color.download_status_blue)
                else getColor(R.color.download_text_hint)
            )
            binding.cbSelectAll.isChecked = viewModel.isAllSelected(binding.viewPager.currentItem == 0)
            binding.tvSelectAllText.text =
                if (viewModel.isAllSelected(binding.viewPager.currentItem == 0)) "取消全选" else "全选"
        }
    }

    private fun onPauseAllStateChanged(isAllPaused: Boolean) {
        // In edit mode the normal bar is hidden. Its label is refreshed through updateBottomBar
        // when edit mode ends.
        if (viewModel.getEditMode().value != true) {
            binding.btnBottomAction.text = if (isAllPaused) "全部暂停" else "全部开始"
        }
    }



    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onManageClicked(view: View) {
        viewModel.toggleEditMode()
    }

    private fun onAddClicked(view: View) {
        showAddTaskDialog()
    }

    private fun onToggleAllClicked(view: View) {
        // Ignores taps within 1000 ms of the last accepted one, so the view model is not asked to
        // toggle all tasks twice in quick succession.
        if (isRapidClick(1000)) return
        viewModel.toggleAllPaused()
    }

    private fun onDeleteClicked(view: View) {
        showDeleteConfirm()
    }

    private fun onSelectAllClicked(view: View) {
        val isDownloaded = binding.viewPager.currentItem == 0
        viewModel.selectAll(isDownloaded)
    }


    // Returns true when called again within [interval] ms of the last accepted click.
    fun isRapidClick(interval: Int = 200): Boolean {
        // Example with interval 1000: a click is accepted at 5000, so one at 5600 gives 600 < 1000
        // and is rejected. lastClickTime stays 5000, so rejected clicks don't extend the window,
        // and a click at 6100 is accepted.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) return true
        lastClickTime = now
        return false
    }

    private fun showAddTaskDialog() {
        // The EditTexts are handed to startDownload and read only when the positive button is
        // pressed.
        val dialogBinding = DialogAddTaskBinding.inflate(LayoutInflater.from(this))
        val view = dialogBinding.root
        val etUrl = dialogBinding.etUrl
        val etTitle = dialogBinding.etTitle

        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton("开始下载") { _, _ -> startDownload(etUrl, etTitle) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = when (position) {
            0 -> "已下载"
            1 -> "下载中"
            else -> ""
        }
    }


    private fun updateBottomBar(position: Int) {
        when (position) {
            // The downloaded page has no normal bottom bar. Other pages show it, labelled from the
            // current downloading-state value, and null picks the second label.
            0 -> binding.layoutNormalBottom.visibility = View.GONE
            else -> {
                binding.layoutNormalBottom.visibility = View.VISIBLE
                binding.btnBottomAction.text =
                    if (viewModel.getDownloadingState().value == true) "全部暂停" else "全部开始"
            }
        }
    }

    private fun updateManageButton(editing: Boolean) {
        binding.tvManage.text = if (editing) "完成" else "管理"
        // Resets enabled state and full opacity on every edit-mode change.
        binding.tvManage.isEnabled = true
        binding.tvManage.alpha = 1f
    }

    private fun updateEditBar(editing: Boolean) {
        if (editing) {
            binding.layoutEditBottom.visibility = View.VISIBLE
            binding.layoutNormalBottom.visibility = View.GONE
        } else {
            binding.layoutEditBottom.visibility = View.GONE
            binding.layoutNormalBottom.visibility = View.VISIBLE
            // The normal bar is first made visible, then updateBottomBar hides it again when page
            // 0 is current.
            updateBottomBar(binding.viewPager.currentItem)
        }
    }

    private fun showDeleteConfirm() {
        AlertDialog.Builder(this)
            .setTitle("确认删除吗？")
            .setPositiveButton("确认") { _, _ -> viewModel.deleteSelected() }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun startDownload(
        etUrl: EditText,
        etTitle: EditText
    ) {
        val url = etUrl.text.toString().trim()
        val title = etTitle.text.toString().trim()
        // If the URL or title is blank after trimming, nothing happens; the dialog has already
        // closed, and no message is shown.
        if (url.isNotEmpty() && title.isNotEmpty()) {
            // Plain HTTP links are refused
            if (url.startsWith("http://") && !url.startsWith("https://")) {
                AlertDialog.Builder(this)
                    .setTitle("安全提示")
                    .setMessage("HTTP 链接不安全，暂不支持下载。请使用 HTTPS 链接。")
                    .setPositiveButton("确定", null)
                    .show()
                return
            }
            viewModel.addDownloadTask(this, url, title)
            // Jumps to the in-progress page with animation. The mediator selects the matching tab,
            // so onTabSelected also runs there.
            binding.viewPager.setCurrentItem(1, true)
        }
    }

    /**
     * Pads the root by the system-bar insets so content stays clear of the status and navigation
     * bars, then returns the insets unconsumed.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)

        return insets
    }
}
