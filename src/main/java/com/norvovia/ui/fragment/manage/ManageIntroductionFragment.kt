/*
 * Shows a web page in a fragment, using a view model that is scoped to the host activity. The page
 * address comes from the view model's jdtShopLinkFlow, and each emitted frontPage is loaded. The
 * pull-to-refresh gesture and both reload buttons reload the current page when a frontPage is
 * known. Otherwise they call fetchJdtShopLink, and the collector loads whatever frontPage the flow
 * emits after that. A second collector pads the root view to fit the system-bar, navigation-bar
 * and keyboard insets.
 */
package com.norvovia.ui.fragment.manage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.norvovia.R
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.databinding.FragmentManageWorkBenchBinding
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import viewext.setVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.liveroom.notify.Logger2

class ManageIntroductionFragment : BaseWebViewFragment<HomeViewModel, FragmentManageWorkBenchBinding>() {

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentManageWorkBenchBinding = FragmentManageWorkBenchBinding.inflate(inflater, container, false)

    /**
     * Taking the view model from the activity shares one HomeViewModel, and one link value, with
     * anything else that uses this activity as its owner.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getContainerView(): ViewGroup = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun onUrlChanged(url: String) {
        binding.tvUrl.setText(url)
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.setText(title)
    }

    override fun onUIRefresh(tag: Any) {
        // Reload the page whenever a tag event arrives
        lifecycleScope.launch {
            Logger2.debug("=====left==mJdtShopLinkFlow=====ben=22222==")
            refreshPage()
        }
    }

    override fun observeData() {
        super.observeData()
        viewLifecycleOwner.lifecycleScope.launch {
            // A null bean or a null frontPage is skipped. An empty frontPage still reaches loadUrl
            // here, while the refresh paths treat an empty value as missing.
            viewModel.jdtShopLinkFlow.collect { ben: JdtShopLinkBean? ->
                ben?.frontPage?.let {
                    loadUrl(it)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect {
                Logger2.debug("=====left==mApplyWindowInsetsFlow=====insets===" + it.insets)
                // Left, top and right padding always follow the system-bar insets; only the bottom
                // depends on the keyboard.
                val left = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val r =
                    it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val bottom = it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarbottom = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                Logger2.debug("=====left==" + left.left + "===" + left.right + "=====navBarbottom=" + navBarbottom+ "navBarTop:${navBarTop}" + "========" + webView)
                binding.root.setPadding(left.left, left.top, left.right, if (r) {//如果有软键盘的时候
                    // For example, with a keyboard inset of 900 px, 60 dp equal to 180 px at
                    // density 3, and a navigation-bar inset of 120 px, the bottom padding is 600
                    // px.
                    bottom - WebViewConfig.dp2px(requireActivity(),60f) - navBarbottom
                } else {
                    navBarTop
                })
            }
        }
        binding.refreshLayout.setOnRefreshListener(::onRefresh)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // A non-empty cached frontPage only needs a reload; a null or empty one needs a fresh
        // request.
        if (!viewModel.jdtShopLinkFlow.value?.frontPage.isNullOrEmpty()) {
            refreshPage()
        } else {
            viewModel.fetchJdtShopLink()
        }
        // The spinner is closed after a fixed 500 ms, whether or not the page or the request has
        // finished.
        lifecycleScope.launch {
            delay(500)
            binding.refreshLayout.finishRefresh()
        }
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
        binding.tvLogout.setOnClickListener {
            showLogoutDialog()
        }
        binding.btnReload.setOnClickListener {
            if (!viewModel.jdtShopLinkFlow.value?.frontPage.isNullOrEmpty()) {
                // 加载URL
                refreshPage()
            } else {
                viewModel.fetchJdtShopLink()
            }
        }
        binding.ivRefresh.setOnClickListener {
            //主动刷新
            if (!viewModel.jdtShopLinkFlow.value?.frontPage.isNullOrEmpty()) {
                // 加载URL
                refreshPage()
            } else {
                viewModel.fetchJdtShopLink()
            }
        }
        binding.viewTop.setVisible(true)
        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        fun newInstance() = ManageIntroductionFragment()
    }
}
