package com.norvovia.ui.fragment.manage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvovia.R
import com.norvovia.databinding.FragmentManageWorkBenchBinding
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.Logger2
import viewext.setVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The project-library tab of the cluster's manage menu: the shop manager's project-library page
 * (JdtShopLinkBean.projectLibrary) in the web view, with the same title bar, refresh and insets
 * handling as the other manage tabs.
 */
class ManageHomeFragment : BaseWebViewFragment<HomeViewModel, FragmentManageWorkBenchBinding>() {

    companion object {
        fun newInstance() = ManageHomeFragment()
    }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentManageWorkBenchBinding =
        FragmentManageWorkBenchBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    /** Shared with the activity, like the other manage tabs, so the links are fetched once. */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getContainerView(): ViewGroup = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun initListener() {
        binding.ivBack.setOnClickListener { requireActivity().onBackPressed() }
        binding.tvLogout.setOnClickListener { showLogoutDialog() }
        binding.btnReload.setOnClickListener { reloadOrFetch() }
        binding.refresh.setOnClickListener { reloadOrFetch() }
        binding.viewTop.setVisible(true)
        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)
    }

    override fun observeData() {
        super.observeData()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.jdtShopLinkFlow.collect { links ->
                Logger2.log("=====left==mJdtShopLinkFlow=====ben===$links")
                links?.projectLibrary?.let { loadUrl(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect { value ->
                // Left, top and right follow the system bars; with the keyboard shown the bottom
                // is the keyboard height minus 60dp and the navigation bar, otherwise the
                // navigation bar's top inset.
                val bars = value.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = value.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = value.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBars = value.insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                binding.root.setPadding(
                    bars.left,
                    bars.top,
                    bars.right,
                    if (imeVisible) imeBottom - WebViewConfig.dp2px(requireActivity(), 60F) - navBars.bottom else navBars.top
                )
            }
        }
        binding.refreshLayout.setOnRefreshListener {
            reloadOrFetch()
            lifecycleScope.launch {
                delay(500)
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    /** Reloads the page when its link is known, otherwise asks for the links again. */
    private fun reloadOrFetch() {
        if (viewModel.jdtShopLinkFlow.value?.projectLibrary.isNullOrEmpty()) {
            viewModel.fetchJdtShopLink()
        } else {
            refreshPage()
        }
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun onUIRefresh(tag: Any) {
        lifecycleScope.launch { refreshPage() }
    }
}
