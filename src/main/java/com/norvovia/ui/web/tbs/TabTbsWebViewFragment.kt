package com.norvovia.ui.web.tbs

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils
import com.norvovia.databinding.FragmentH5HomeBinding
import com.norvovia.viewmodel.BaseWebViewViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView
import viewext.ViewUtils

/**
 * A bottom-tab web page of the home screen on the X5 WebView, the twin of TabWebViewFragment: a
 * title bar (back, title, scan) above the page, which is the room's page at [pagePath] on the
 * app's H5 domain.
 */
abstract class TabTbsWebViewFragment : BaseTbsWebViewFragment<BaseWebViewViewModel, FragmentH5HomeBinding>() {

    /** Path of the tab's page on the H5 domain, e.g. "/live/m/mine/index". */
    protected abstract val pagePath: String

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentH5HomeBinding =
        FragmentH5HomeBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<BaseWebViewViewModel> = BaseWebViewViewModel::class.java

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun createWebView(): WebView {
        val webView = WebView(requireContext())
        binding.ll.addView(
            webView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        )
        return webView
    }

    override fun initView() {
        ViewUtils.hide(binding.btnFinish)
        ViewUtils.hide(binding.btnSet)
        ViewUtils.hide(binding.btnSetting)
        binding.btnBack.setOnClickListener { webView?.takeIf { it.canGoBack() }?.goBack() }
        // The scanned text goes to the page's scanQRCodeCallback.
        binding.btnQrcode.setOnClickListener { jsBridge.requestCameraPermission() }
    }

    override fun initData() {
        super.initData()
        loadUrl(pageUrl())
    }

    /** The tab's page for the current live room. */
    open fun pageUrl(): String {
        val domain = VzanSPUtils.getDomainUrl().trimEnd('/')
        val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: "0"
        return "$domain$pagePath?zbid=$zbId"
    }

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
        ViewUtils.setVisible(binding.btnBack, webView?.canGoBack() == true)
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        showIfDebug(binding.tvUrl)
    }

    override fun onWebUrlUpdated(url: String?) {
        // The page hides the native title bar with "0" or "false"; any other value shows it.
        ViewUtils.setVisible(binding.rlTop, url != "0" && url != "false")
    }
}
