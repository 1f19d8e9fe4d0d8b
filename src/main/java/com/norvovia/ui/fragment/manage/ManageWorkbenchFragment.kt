/*
 * Hosts a web page in a workbench screen with back, logout and refresh controls and
 * pull-to-refresh, on top of BaseWebViewFragment, which calls the overrides below. observeData
 * starts two collectors on the view lifecycle: WorkListCollector hands the shop link's workList to
 * loadUrl, and InsetsCollector pads the root for the system bars and keyboard. Every refresh path
 * checks the same condition: with no workList yet it asks HomeViewModel to fetch the link,
 * otherwise it calls refreshPage. The URL and title callbacks copy the page's URL and title into
 * the header.
 */
package com.norvovia.ui.fragment.manage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvovia.R
import com.norvovia.databinding.FragmentManageWorkBenchBinding
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.Logger2
import viewext.setVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ManageWorkbenchFragment : BaseWebViewFragment<HomeViewModel, FragmentManageWorkBenchBinding>() {

    companion object {
        fun newInstance() = ManageWorkbenchFragment()
    }

    // Lets the flow collectors of this module reach the protected binding
    internal val workbenchBinding: FragmentManageWorkBenchBinding
        get() = binding

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentManageWorkBenchBinding {
        return FragmentManageWorkBenchBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java


    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getContainerView(): ViewGroup = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.tvLogout.setOnClickListener {
            showLogoutDialog()
        }
        binding.refresh.setOnClickListener {
            // isNullOrEmpty covers both a null flow value and a null or empty workList, so a tap
            // before any link has arrived triggers a fetch.
            if (viewModel.jdtShopLinkFlow.value?.workList.isNullOrEmpty()) {
                viewModel.fetchJdtShopLink()
            } else {
                refreshPage()
            }
        }
        binding.ivRefresh.setOnClickListener {
            if (viewModel.jdtShopLinkFlow.value?.workList.isNullOrEmpty()) {
                viewModel.fetchJdtShopLink()
            } else {
                refreshPage()
            }
        }
        binding.viewTop.setVisible(false)
        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)
    }

    override fun observeData() {
        super.observeData()
        // Collectors run on the view's lifecycleScope, so they stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // A collect call does not return until its flow completes, so each collector gets its
            // own launch; in one shared coroutine the second would wait for the first.
            viewModel.jdtShopLinkFlow.collect(WorkListCollector(this@ManageWorkbenchFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect(InsetsCollector(this@ManageWorkbenchFragment))
        }

        // Pull-to-refresh decides on workList, as the buttons do.
        binding.refreshLayout.setOnRefreshListener {
            if (viewModel.jdtShopLinkFlow.value?.workList.isNullOrEmpty()) {
                viewModel.fetchJdtShopLink()
            }else{
                refreshPage()
            }
            // The spinner closes after a fixed 500 ms, whether or not the fetch or reload has
            // finished, and this runs on the fragment's lifecycleScope, not the view's.
            lifecycleScope.launch {
                delay(500)
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onUIRefresh(tag: Any) {
        // The tag is ignored here; refreshPage runs in a coroutine on the fragment's
        // lifecycleScope.
        lifecycleScope.launch {
            Logger2.log("=====left==${"mJdtShopLinkFlow"}=====ben=22222==")
            refreshPage()
        }
    }
}
