/*
 * Hosts the message tab's web page in a fragment that shares HomeViewModel with its activity. The
 * page comes from one of two sources. One is the "url" argument, which initData loads once if it
 * starts with "http". The other is messageLink in LiveRoomNotificationUtils.bottomNaviState, which
 * is collected for as long as the view lives. The view model's message-visible flag, set in
 * onResume and cleared in onPause, decides whether a new link loads at once or is parked as a
 * pending URL for the next onResume. Window insets from the view model drive the root view's
 * padding.
 */
package com.norvovia.ui.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvovia.databinding.FragmentMainMessageBinding
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import viewext.ViewUtils
import kotlinx.coroutines.launch

class MessageFragment : BaseWebViewFragment<HomeViewModel, FragmentMainMessageBinding>() {
    companion object {
        /**
         * The url is stored under the "url" key that lazyUrl reads. A null url is stored as null,
         * and the fragment then takes its page from bottomNaviState instead.
         */
        fun newInstance(url: String? = null): MessageFragment {
            val fragment = MessageFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }

        // True when decoration is switched off and a message link is configured.
        fun isMessageLinkHidden(): Boolean {
            val value = LiveRoomNotificationUtils.bottomNaviState.value
            return value != null && value.openDecoration == false && !value.messageLink.isNullOrEmpty()
        }

        /**
         * Whether the home screen shows a message tab: the same rule as [isMessageLinkHidden],
         * the page that tab opens.
         */
        fun shouldDisplay(): Boolean = isMessageLinkHidden()

        const val LOG_TAG = "MessageFragment===>"
        const val SORT_INDEX_PREFIX = "#/SortIndex/"

    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        group: ViewGroup?
    ): FragmentMainMessageBinding {
        return FragmentMainMessageBinding.inflate(inflater, group, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java
    /**
     * The view model is scoped to the activity, so the visibility flag and pending URL live as
     * long as the activity, not this fragment.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()
    override fun getRefreshLayout(): SmartRefreshLayout? = null

    override fun getContainerView(): ViewGroup = binding.ll

    /**
     * The argument is read once, on first access, and cached after that.
     */
    private val lazyUrl = lazy {
        arguments?.getString("url")
    }

    val url
        get() = lazyUrl.value

    override fun getUserAgentSuffix(): String {
        // Appends to the base user agent rather than replacing it, so a base of "X" becomes "X
        // hideMainBottomMenu".
        return super.getUserAgentSuffix() + " hideMainBottomMenu"
    }

    override fun onUIRefresh(tag: Any) {}

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun onUrlChanged(uri: String) {
        binding.tvUrl.text = uri
        updateViewVisibility(binding.tvUrl)
    }

    override fun onWebUrlUpdated(url: String?) {
        // Only the exact string "0" hides the title bar; null or any other value shows it.
        if (url == "0") {
            ViewUtils.setVisible(binding.layoutTitleBar, false)

        } else {
            ViewUtils.setVisible(binding.layoutTitleBar, true)
        }

    }

    override fun initData() {
        super.initData()
        url?.let {
            if (it.startsWith("http")) {
                loadUrl(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.bottomNaviState.collect { value ->
                if (url?.startsWith("http") == true) {
                    return@collect
                }
                value?.let {
                    it.messageLink?.let { messageLink ->
                        if (isMessageLinkHidden()) {
                            if (viewModel.isMessageVisible()) {
                                loadUrl(messageLink)
                            } else {
                                viewModel.setPendingUrl(messageLink)
                            }

                        }
                        // Runs for any non-null messageLink, even when nothing was loaded. An
                        // empty link shows the empty layout, while a null link leaves it
                        // unchanged.
                        ViewUtils.setVisible(binding.layoutEmpty, messageLink.isEmpty())
                    }
                }
            }

        }
        viewLifecycleOwner.lifecycleScope.launch() {
            viewModel.getApplyWindowInsetsFlow().collect { insets ->
                val systemBarsInsets =
                    insets.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = insets.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = insets.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                // With the keyboard visible, the bottom padding is imeHeight minus 60dp minus this
                // value. For example, an IME of 900px, 60dp as 180px at density 3 and a 120px bar
                // give 600px.
                val navigationBar =
                    insets.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                // keyboardHeight holds the navigation bars' top inset and becomes the bottom
                // padding while the keyboard is hidden.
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

    override fun onPageFinishedExtra(view: WebView?, url: String?) {
        super.onPageFinishedExtra(view, url)

        // Listeners are set again after each finished page load. Until the first load finishes,
        // these buttons have no listeners.
        binding.ivBack.setOnClickListener {

            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.btnReload.setOnClickListener {
            refreshPage()
        }
        binding.ivRefresh.setOnClickListener {
            refreshPage()
        }

        binding.ivRefresh.setImageResource(R.mipmap.icon_manage_refresh)


    }

    override fun onPageStartedExtra(
        view: WebView?,
        p1: String?,
        favicon: Bitmap?
    ) {
        super.onPageStartedExtra(view, p1, favicon)
        LogUtils.log(LOG_TAG, "onPageStarted p1 = " + p1)

    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        // Only events with this code reload the page. The refresh is launched on the fragment's
        // lifecycleScope, not the view's.
        if (event.code == 655368) {

            lifecycleScope.launch {
                refreshPage()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Cleared so that messageLink updates arriving while paused are parked as a pending URL
        // instead of loading.
        viewModel.setMessageVisible(false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.setMessageVisible(true)
        // Loads a link parked while paused, then resets it to an empty string so the next resume
        // does not load it again.
        viewModel.getPendingUrl()?.let {
            if (!it.isNullOrEmpty()) {
                loadUrl(it.toString())
                viewModel.setPendingUrl("")
            }
        }


    }

}
