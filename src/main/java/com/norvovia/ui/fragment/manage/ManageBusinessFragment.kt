/*
 * Shows a web page in a WebView and loads the businessSchool link from a link config held in a
 * HomeViewModel shared with the host activity. observeData collects two flows on the view
 * lifecycle: each emitted config with a non-null businessSchool is passed to loadUrl, and each
 * window insets value sets the root view's padding. The refresh button and pull-to-refresh both
 * make the same choice: request the config again when no link is known, otherwise reload the
 * current page. URL and title callbacks copy the page's current values into the top bar's text
 * views.
 */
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
import app.liveroom.notify.Logger2 as LogUtils
import viewext.setVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 管理工作台主界面Fragment
 * 职责：
 * 1. 管理工作台的UI展示和交互
 * 2. 监听ViewModel的Flow变化
 * 3. 管理WebView的加载和状态
 */
class ManageBusinessFragment : BaseWebViewFragment<HomeViewModel, FragmentManageWorkBenchBinding>() {

    // ========== 初始化 ==========
    companion object {
        /** 创建 ManageBusinessFragment 实例 */
        fun createInstance() = ManageBusinessFragment()
    }

    // ========== WebView URL 监听 ==========

    override fun onUrlChanged(url: String) {
        // Shows the latest URL reported for the WebView, then passes the same view to
        // updateViewVisibility.
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }


    // ========== WebView 标题监听 ==========

    /**
     * WebView 标题变化回调
     * @param title 页面标题
     */
    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    // ========== UI设置 ==========



    override fun getContainerView(): ViewGroup = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun initListener() {


        // 返回按钮
        binding.ivBack.setOnClickListener {
            // Hands back navigation to the host activity rather than going back in the WebView's
            // own history.
            requireActivity().onBackPressed()
        }

        binding.btnReload.setOnClickListener {
            // Reloads the page whatever the link config holds, unlike the refresh button below.
            refreshPage()

        }

        // 有工作台链接时重新加载页面，否则重新请求链接配置
        binding.refresh.setOnClickListener {
            // A null config or an empty businessSchool link means the link config never arrived, so it is
            // requested again. Otherwise only the current page is reloaded.
            if (viewModel.jdtShopLinkFlow.value?.businessSchool.isNullOrEmpty()){
                // No page is loaded here; a new config carrying businessSchool reaches the page
                // through the collector of this flow in observeData.
                viewModel.fetchJdtShopLink()
            }else{
                refreshPage()
            }
        }

        // 显示菜单
        binding.viewTop.setVisible(true)

        // 更新刷新按钮图标

        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)
    }

    // ========== Binding创建 ==========

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentManageWorkBenchBinding.inflate(inflater, container, false)

    // ========== ViewModel类型 ==========

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    // ========== ViewModel共享 ==========

    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return requireActivity() // 与宿主 Activity 共享 ViewModel
    }

    override fun onResume() {
        super.onResume()
    }

    // ========== Flow监听 ==========
    /**
     * 开始监听所有Flow
     * 新增的Flow监听统一在这里添加
     *
     * 生命周期：
     * - 在lifecycleScope中启动
     * - Fragment销毁时自动取消
     */
    override fun observeData() {
        super.observeData()
        // ========================================
        // Flow 1: 监听链接配置，加载 businessSchool 链接
        // ========================================
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs on the view lifecycle scope, so it stops when the view is destroyed. Every
            // emission is handled, not only changes to the link, and only a null config or a null
            // businessSchool skips loading.
            viewModel.jdtShopLinkFlow.collect {
                LogUtils.log("=====left==mJdtShopLinkFlow=====ben===${it}")
                it?.businessSchool?.let { schoolUrl ->

                    loadUrl(schoolUrl)
                }
            }
        }


        // ========================================
        // Flow 2: 监听系统边距变化
        // ========================================
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect { value ->
                LogUtils.log("=====left==mApplyWindowInsetsFlow=====insets===" + value.insets)
                // The systemBars insets give the left, right and top padding; the bottom value is
                // worked out separately below.
                val insets = value.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val leftSystemInset = insets.left
                val rightSystemInset = insets.right
                val topSystemInset = insets.top
                // Worked example: if the keyboard inset is 900px, 60dp converts to 180px and the
                // navigation bar bottom inset is 120px, the bottom padding is 900 - 180 - 120 =
                // 600. With no keyboard, the bottom padding is the navigation bar's top inset
                // instead.
                val imeVisible = value.insets.isVisible(WindowInsetsCompat.Type.ime())
                val bottomKeyboardInset = value.insets
                    .getInsets(WindowInsetsCompat.Type.ime()).bottom
                val bottomNavBarsInset = value.insets
                    .getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val topNavBarsInset = value.insets
                    .getInsets(WindowInsetsCompat.Type.navigationBars()).top
                LogUtils.log("=====left==" + insets.left + "===" + insets.right + "=====navBarbottom=" + bottomNavBarsInset + "navBarTop:" + topNavBarsInset
                        + "========" + webView)
                // 键盘弹出时底部留出键盘高度（减去 60dp 与导航栏高度）
                binding.root.setPadding(
                    leftSystemInset,
                    topSystemInset,
                    rightSystemInset,
                    if (imeVisible) bottomKeyboardInset - WebViewConfig.dp2px(requireActivity(), 60F) - bottomNavBarsInset else topNavBarsInset
                )
            }
        }
        // 下拉刷新：有工作台链接时重新加载页面，否则重新请求链接配置，500ms 后结束刷新
        binding.refreshLayout.setOnRefreshListener {
            // Uses the same test as the refresh button, so a missing link triggers a new config
            // request instead of a reload.
            if (viewModel.jdtShopLinkFlow.value?.businessSchool.isNullOrEmpty()){
                viewModel.fetchJdtShopLink()
            }else{
                refreshPage()
            }
            // Ends the refresh animation after a fixed 500ms, whether or not the page or config
            // has finished loading. This uses the fragment's lifecycleScope, not the view's.
            lifecycleScope.launch {
                delay(500)
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    // ========================================
    // 收到 tag 时重新加载页面
    // ========================================

    override fun onUIRefresh(tag: Any) {
        // The tag is not read; any call reloads the current page.
        lifecycleScope.launch {
            LogUtils.log("=====left==mJdtShopLinkFlow=====ben=22222==")
            refreshPage()
        }
    }



}
