/*
 * Shows the privacy policy in a web view that BaseWebViewFragment builds. This subclass supplies
 * the binding, the container, the refresh layout and the view model, and copies URL and title
 * changes into its header. The view model belongs to the host activity, which provides the URL and
 * the showUrl flag. The header buttons go back through the activity, finish it, or reload the
 * page.
 */
package com.norvovia.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvovia.databinding.FragmentPrivacyPolicyBinding
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.viewmodel.PrivacyPolicyViewModel

class PrivacyPolicyFragment :
    BaseWebViewFragment<PrivacyPolicyViewModel, FragmentPrivacyPolicyBinding>() {

    companion object {
        fun newInstance() = PrivacyPolicyFragment()
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentPrivacyPolicyBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<PrivacyPolicyViewModel> =
        PrivacyPolicyViewModel::class.java

    /**
     * Scoping to the activity shares this view model with the activity and keeps it across
     * fragment recreation.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    /**
     * The base places its web view inside this layout.
     */
    override fun getContainerView(): ViewGroup = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun initData() {
        super.initData()
        // The base's initData builds the web view, so the page is loaded after it.
        loadUrl(viewModel.url)
    }

    override fun initView() {
        super.initView()
        binding.btnBack.setOnClickListener { onBackClick() }
        binding.btnClose.setOnClickListener { onCloseClick() }
        binding.btnReload.setOnClickListener { onReloadClick() }
        // Only an exact true shows the URL line; false or null hides it.
        binding.tvUrl.visibility = if (viewModel.showUrl == true) View.VISIBLE else View.GONE
    }

    private fun onBackClick() {
        // Back is handed to the host activity's back dispatcher.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun onCloseClick() {
        // Finishes the whole host activity, not just this fragment.
        requireActivity().finish()
    }

    private fun onReloadClick() {
        // If the bridge or its URL loader is null, the tap does nothing.
        bridge?.urlLoader?.reload()
    }
}
