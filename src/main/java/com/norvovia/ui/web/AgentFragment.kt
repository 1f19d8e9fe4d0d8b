/*
 * Plain web fragment for the agent page. It shares AgentViewModel with its host activity, so it
 * reads the topic URL, id and show-URL flag set there. initView wires the back, finish, refresh
 * and logout buttons and sets the URL bar's visibility. initData lets the base class build the web
 * view, hands the id to webViewModel and then loads the topic URL. The URL and title callbacks
 * keep the top bar in step with the page.
 */
package com.norvovia.ui.web

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvovia.databinding.FragmentAgentBinding
import com.norvovia.viewmodel.AgentViewModel
import viewext.setVisible
import app.liveroom.notify.LiveRoomNotificationUtils

class AgentFragment : BaseWebViewFragment<AgentViewModel, FragmentAgentBinding>() {
    /**
     * 创建视图部分
     */
    override fun createViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentAgentBinding = FragmentAgentBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<AgentViewModel> = AgentViewModel::class.java

    /**
     * Scoping to the activity makes this the same instance that AgentActivity.initView fills.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
        // The back button is re-evaluated on each title change and shows only while the web view
        // has history.
        binding.btnBack.setVisible(bridge?.webCreator?.webView?.canGoBack() == true)
    }

    override fun getUserAgentSuffix(): String {
        val stringBuilder = StringBuilder()
        // Yields " isHomeDecorate " when openDecoration is true. It yields an empty string when
        // the state is null or the flag is false or null.
        LiveRoomNotificationUtils.bottomNaviState.value?.let {
            if (it.openDecoration == true) {
                stringBuilder.append(" isHomeDecorate ")
            }
        }
        return stringBuilder.toString()
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return binding.refreshLayout
    }

    override fun initView() {
        super.initView()
        binding.tvLogout.setOnClickListener {
            showLogoutDialog()
        }
        binding.btnBack.setOnClickListener {
            // Any URL containing "agent/result" closes the activity instead of stepping back.
            if (bridge?.webCreator?.webView?.url?.contains("agent/result") == true) {
                requireActivity().finish()
                return@setOnClickListener
            }
            if (bridge?.webCreator?.webView?.canGoBack() == true) {
                bridge?.webCreator?.webView?.goBack()
            } else {
                requireActivity().finish()
            }
        }
        binding.btnFinish.setOnClickListener {
            requireActivity().finish()
        }
        binding.btnRefresh.setOnClickListener {
            bridge?.urlLoader?.reload()
        }
        // The bar is hidden when isShowUrl is false or null.
        binding.tvUrl.visibility = if (viewModel.isShowUrl != true) View.GONE else View.VISIBLE
    }

    override fun initData() {
        // The web view is built in super.initData(); the id is set before loadUrl so it is in
        // place for the first page load.
        super.initData()
        webViewModel.agentEncryId = viewModel.agentEncryId
        loadUrl(viewModel.topicUrl)
    }

    override fun getContainerView(): ViewGroup = binding.ll
    override fun initListener() {
    }
}
