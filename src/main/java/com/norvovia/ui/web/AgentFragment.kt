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
    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentAgentBinding = FragmentAgentBinding.inflateWithParent(inflater, container, false)

    override fun getViewModelClass(): Class<AgentViewModel> = AgentViewModel::class.java

    /**
     * Scoped to the activity so this fragment shares the AgentViewModel that AgentActivity filled
     * from its intent extras.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun onUrlHostChanged(url: String) {
        getBinding().urlText.text = url
        updateUrlView(getBinding().urlText)
    }

    override fun onTitleChanged(title: String) {
        getBinding().titleText.text = title
        // Re-evaluated on each title change, so the back button follows whether the page has
        // history.
        getBinding().backButton.setVisible(getBridge()?.getWebHolder()?.webView?.canGoBack() == true)
    }

    /**
     * Empty unless the bottom navigation state has openDecoration true; the surrounding spaces
     * keep the marker apart from the rest of the user agent.
     */
    override fun getUserAgentSuffix(): String {
        val stringBuilder = StringBuilder()
        LiveRoomNotificationUtils.bottomNaviState.value?.let {
            if (it.openDecoration == true) {
                stringBuilder.append(" isHomeDecorate ")
            }
        }
        return stringBuilder.toString()
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return getBinding().refreshLayout
    }

    override fun initView() {
        super.initView()
        // Set before loadUrl so the id is in place for the first page load.
        getWebViewModel().setAgentEncryId(getViewModel().agentEncryId)
        loadUrl(getViewModel().topicUrl)
        getBinding().logoutText.setOnClickListener {
            showLogoutDialog()
        }
        getBinding().backButton.setOnClickListener {
            // A URL containing agent/result finishes the activity regardless of history.
            if (getBridge()?.getWebHolder()?.webView?.url?.contains("agent/result") == true) {
                requireActivity().finish()
            }
            if (getBridge()?.getWebHolder()?.webView?.canGoBack() == true) {
                getBridge()?.getWebHolder()?.webView?.goBack()
            } else {
                requireActivity().finish()
            }
        }
        getBinding().finishButton.setOnClickListener {
            requireActivity().finish()
        }
        getBinding().refreshButton.setOnClickListener {
            getBridge()?.getUrlLoader()?.reload()
        }
        getBinding().urlText.visibility = if (getViewModel().isShowUrl != true) View.GONE else View.VISIBLE
    }

    override fun getContainerView(): ViewGroup = getBinding().contentLayout
    override fun initListener() {
    }
}
