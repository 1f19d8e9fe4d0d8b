/*
 * Runs an X5 WebView, added in code to the binding's container, and chooses what to load from two
 * sources. An http url passed as an argument wins; otherwise it uses the message link pushed
 * through bottomNaviState. onResume and onPause set the shared visibility flag. A link that
 * arrives while the page is hidden is parked as the pending url and loaded on the next onResume.
 * Window insets from the view model become root padding, and an event with code 655368 reloads the
 * page.
 */
package com.norvovia.ui.web.tbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentMainMessageBinding
import com.norvovia.ui.web.MessageFragment
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.LiveRoomNotificationUtils
import viewext.ViewUtils
import kotlinx.coroutines.launch

/**
 * The message page on the X5 web view: the twin of [MessageFragment]. Its view model is the
 * activity's HomeViewModel, so the visibility flag and pending link are shared with the home
 * screen.
 */
class TbsMessageFragment : BaseTbsWebViewFragment<HomeViewModel, FragmentMainMessageBinding>() {

    companion object {
        /**
         * The url may be null. A non-http value is stored but never loaded, and the
         * bottom-navigation message link is used instead.
         */
        fun newInstance(url: String? = null): TbsMessageFragment {
            val fragment = TbsMessageFragment()
            // Keeping the url in the arguments Bundle lets it survive fragment recreation; a null
            // url is stored as a null entry.
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }

    /**
     * Lazy, so the arguments are read on first use and then kept for the fragment's life.
     */
    private val url: String? by lazy { arguments?.getString("url") }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMainMessageBinding =
        FragmentMainMessageBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    /**
     * Using the activity as the store owner makes HomeViewModel the activity-scoped instance, not
     * one per fragment.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getRefreshLayout(): SmartRefreshLayout? = null

    override fun createWebView(): WebView {
        val webView = WebView(requireContext())
        binding.ll.addView(
            webView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        )
        return webView
    }

    override fun getUserAgentSuffix(): String {
        // Appends the marker, with a space as separator, to whatever user agent the base class
        // returns.
        return super.getUserAgentSuffix() + " hideMainBottomMenu"
    }

    override fun onUIRefresh(tag: Any) {}

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        showIfDebug(binding.tvUrl)
    }

    override fun onWebUrlUpdated(url: String?) {
        // Only the exact string "0" hides the title bar.
        ViewUtils.setVisible(binding.layoutTitleBar, url != "0")
    }

    override fun initView() {
        binding.ivBack.setOnClickListener {
            // Back goes through the activity's dispatcher, so the activity's back handling
            // decides, not this WebView's history.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.btnReload.setOnClickListener { reloadPage() }
        binding.ivRefresh.setOnClickListener { reloadPage() }
        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)
    }

    override fun initData() {
        super.initData()
        url?.let {
            // Only a value starting with "http" is loaded, and "https" matches too. A relative or
            // empty value is ignored here.
            if (it.startsWith("http")) {
                loadUrl(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.bottomNaviState.collect { value ->
                if (url?.startsWith("http") == true) {
                    return@collect
                }
                value?.messageLink?.let { messageLink ->
                    if (MessageFragment.isMessageLinkHidden()) {
                        if (viewModel.isMessageVisible()) {
                            loadUrl(messageLink)
                        } else {
                            // While the page is not visible, loading waits; onResume loads the
                            // parked link.
                            viewModel.setPendingUrl(messageLink)
                        }
                    }
                    ViewUtils.setVisible(binding.layoutEmpty, messageLink.isEmpty())
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect { insets ->
                val systemBarsInsets = insets.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = insets.insets.isVisible(WindowInsetsCompat.Type.ime())
                // Example at density 3.0: with imeHeight 900 and navigationBar 120, the bottom
                // padding is 900 - 180 - 120 = 600px.
                val imeHeight = insets.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navigationBar = insets.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val keyboardHeight = insets.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                // While the keyboard is shown, pad the bottom up to the keyboard minus a 60dp offset.
                binding.root.setPadding(
                    systemBarsInsets.left,
                    systemBarsInsets.top,
                    systemBarsInsets.right,
                    if (imeVisible) imeHeight - WebViewConfig.dp2px(requireActivity(), 60f) - navigationBar else keyboardHeight
                )
            }
        }
    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        if (event.code == 655368) {
            // Runs on the fragment's lifecycleScope, not on the view lifecycle's scope.
            lifecycleScope.launch { reloadPage() }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared on pause, so a link arriving while another page is shown is parked instead of
        // loaded.
        viewModel.setMessageVisible(false)
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the pending link is read, so a link arriving after this point
        // loads directly.
        viewModel.setMessageVisible(true)
        // A pending link is loaded once, then cleared.
        viewModel.getPendingUrl()?.let {
            if (!it.isNullOrEmpty()) {
                loadUrl(it.toString())
                viewModel.setPendingUrl("")
            }
        }
    }
}
