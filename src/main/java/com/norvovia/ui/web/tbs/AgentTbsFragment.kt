/*
 * Shows the agent web page in an X5 WebView, driven by the activity's shared AgentViewModel.
 * initData copies that model's agentEncryId into the web view model and then loads its topicUrl.
 * The title bar follows the page's title and history, and its back button leaves the screen on
 * result pages instead of stepping back.
 */
package com.norvovia.ui.web.tbs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelStoreOwner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView
import com.norvovia.databinding.FragmentAgentBinding
import com.norvovia.ui.web.AgentFragment
import com.norvovia.viewmodel.AgentViewModel

/**
 * The agent page on the X5 web view: the twin of [AgentFragment], shown by AgentActivity when the
 * user has switched X5 on.
 */
class AgentTbsFragment : BaseTbsWebViewFragment<AgentViewModel, FragmentAgentBinding>() {

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAgentBinding =
        FragmentAgentBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<AgentViewModel> = AgentViewModel::class.java

    /** Shares the AgentViewModel that AgentActivity filled from its intent extras. */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    /**
     * Adds the new X5 WebView to the binding's ll container so that it fills the container, then
     * returns it to the caller.
     */
    override fun createWebView(): WebView {
        val webView = WebView(requireContext())
        binding.ll.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        return webView
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
    }

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
        // This runs again on each new title, so the back button shows only while the page has
        // history to go back to.
        binding.btnBack.visibility = if (webView?.canGoBack() == true) View.VISIBLE else View.GONE
    }

    override fun initView() {
        super.initView()
        binding.tvLogout.setOnClickListener { showLogoutDialog() }
        binding.btnBack.setOnClickListener {
            // A URL containing agent/result finishes the activity regardless of history.
            if (webView?.url?.contains("agent/result") == true || webView?.canGoBack() != true) {
                requireActivity().finish()
            } else {
                webView?.goBack()
            }
        }
        binding.btnFinish.setOnClickListener { requireActivity().finish() }
        binding.btnRefresh.setOnClickListener { reloadPage() }
        // The URL line's visibility is set once, here during view setup, from isShowUrl.
        binding.tvUrl.visibility = if (viewModel.isShowUrl) View.VISIBLE else View.GONE
    }

    override fun initData() {
        super.initData()
        // The agent id is copied before loadUrl, so it is already in the web view model when the
        // page load starts.
        webViewModel.agentEncryId = viewModel.agentEncryId
        loadUrl(viewModel.topicUrl)
    }
}
