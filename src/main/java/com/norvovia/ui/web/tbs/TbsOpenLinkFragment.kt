/*
 * Shows a bottom-menu link in an X5 WebView with a native top bar and quick live-room switching
 * around it. initView registers two activity-result launchers and builds the
 * QuickSwitchController. initData loads the URL argument and starts four collectors on the view
 * lifecycle: decoration flag, window insets, zbid and scan codes. Picking a live room saves its
 * zbid and posts event 655368 with data 1, which this page's onMessageEvent skips. The page's
 * titleShow value hides or shows the top bar and quick switching together.
 */
package com.norvovia.ui.web.tbs

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentOpenLinkBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.ui.web.OpenLinkFragment
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.ClickFilter
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.PermissionBuilder
import rationale.PermissionRationale
import quickswitch.QuickSwitchController
import viewext.ViewUtils

/**
 * A link page of the bottom menu on the X5 web view: the twin of [OpenLinkFragment], with the
 * same top bar (back, settings, live room switch, scan) and quick live room switching.
 */
class TbsOpenLinkFragment : BaseTbsWebViewFragment<HomeViewModel, FragmentOpenLinkBinding>() {

    companion object {
        /**
         * The URL is stored under "url", the key that urlArgument reads back.
         */
        fun newInstance(url: String): TbsOpenLinkFragment {
            val fragment = TbsOpenLinkFragment()
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }

    /** A missing argument yields "", which is passed to loadUrl as it is. */
    private val urlArgument by lazy { arguments?.getString("url") ?: "" }

    /**
     * This is assigned in initView and read by onWebUrlUpdated; reading it before initView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var quickSwitchController: QuickSwitchController

    private val dataIdLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // For example, "007" becomes 7 and is saved as "7", while "abc" gives null and nothing
            // is saved or posted.
            val zbId = it.data?.getStringExtra("DATA_ID")
            // A missing or non-numeric DATA_ID is ignored; a numeric one is saved in its Long form.
            zbId?.toLongOrNull()?.let { id ->
                LiveRoomNotificationUtils.saveFirstZbid(id.toString())
                // Data 1 makes this page's own onMessageEvent skip the delayed refresh.
                EventBus.post(MessageEvent(655368, 1))
            }
        }
    }

    /**
     * Receives the scanner's text under scan_result and hands it, with this fragment, to the web
     * view model. A result without data does nothing.
     */
    private val scanLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val value = it.data?.getStringExtra("scan_result")
            value?.let { result ->
                LogUtils.log("===========scan_result======$result")
                webViewModel.onScanQrcode(this@TbsOpenLinkFragment, result)
            }
        }
    }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentOpenLinkBinding =
        FragmentOpenLinkBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    /**
     * Adds the new X5 WebView to the ll container at full width and height and returns it.
     */
    override fun createWebView(): WebView {
        val webView = WebView(requireContext())
        binding.ll.addView(
            webView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        )
        return webView
    }

    override fun onWebUrlUpdated(url: String?) {
        // "0" hides the top bar and disables quick switching; any other value shows and enables them.
        val show = url != "0"
        ViewUtils.setVisible(binding.rlTop, show)
        quickSwitchController.setEnabled(show)
    }

    /**
     * Builds the suffix from these markers alone. With openDecoration true the result is "
     * hideMainBottomMenu  isHomeDecorate ", with two spaces between the words.
     */
    override fun getUserAgentSuffix(): String {
        val sb = StringBuilder()
        sb.append(" hideMainBottomMenu ")
        if (LiveRoomNotificationUtils.bottomNaviState.value?.openDecoration == true) {
            sb.append(" isHomeDecorate ")
        }
        return sb.toString()
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        showIfDebug(binding.tvUrl)
    }

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
    }

    override fun initView() {
        // Both launchers are registered during view setup; registering once STARTED throws.
        dataIdLauncher
        scanLauncher
        // The controller works on the root view and the top bar. Its live click opens the same
        // room picker as ivSwitchLive, through dataIdLauncher, so both paths end in the same
        // save-and-post callback.
        quickSwitchController = QuickSwitchController(
            fragment = this,
            rootView = binding.root,
            content = binding.rlTop,
            onLiveClick = {
                dataIdLauncher.launch(ShopLiveSwitchActivity.createIntent(requireActivity()))
            }
        )
        quickSwitchController.start()
        binding.ivBack.setOnClickListener(::onBackClick)
        binding.ivSettings.setOnClickListener(::onSettingsClick)
        binding.ivSwitchLive.setOnClickListener(::onLiveSwitchClick)
        ViewUtils.setVisible(binding.ivMore, true)
        binding.ivMore.setOnClickListener(::onNoOpClick)
        // Uses the default argument, the audit-version flag, until decorationFlow emits a value in
        // initData.
        updateTopTabVisibility()
        ViewUtils.setVisible(binding.ivScan, true)
        binding.ivScan.setOnClickListener(::onScanClick)
    }

    override fun initData() {
        super.initData()
        // The page starts loading at once. The collectors below run in the view's lifecycle scope
        // and stop when the view is destroyed.
        loadUrl(urlArgument)
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.decorationFlow.collect {
                updateTopTabVisibility(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect {
                // Left, top and right padding always follow the system bars; only the bottom
                // depends on the keyboard.
                val insets = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val isKeyboardVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarBottom = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                // Example: imeBottom 900 px, 60dp as 180 px (if dp2px gives that) and navBarBottom
                // 120 px give a bottom padding of 600. With the keyboard hidden, the navigation
                // bar's top inset is used instead.
                val bottom = if (isKeyboardVisible) {
                    imeBottom - WebViewConfig.dp2px(requireActivity(), 60f) - navBarBottom
                } else {
                    navBarTop
                }
                binding.root.setPadding(insets.left, insets.top, insets.right, bottom)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.zbidState.collect {
                // Null and "0" both set "0"; any other value is passed through.
                viewModel.updateZbId(if (it == null || it == "0") "0" else it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Every scan-code emission forces a reload.
            IntentUtils.mIntentScanAppCodeFlow.collect {
                reloadPage()
            }
        }
    }

    /**
     * With isShow false and topTabSwitchZbOpen -1 or 1, the button shows. With 0 or 2, or with
     * isShow true, it is hidden. A decorationFlow value arrives as isShow and takes the place of
     * the audit flag.
     */
    private fun updateTopTabVisibility(isShow: Boolean = UserSession.isAuditVersion()) {
        val openSetting = UserSession.getAppBasicSetting()
        // The live-switch button shows only when isShow is false and topTabSwitchZbOpen is 1 or -1.
        val visible = !isShow &&
            (openSetting.topTabSwitchZbOpen == 1 || openSetting.topTabSwitchZbOpen == -1)
        ViewUtils.setVisible(binding.ivSwitchLive, visible)
    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        when (event.code) {
            655368 -> {
                // Only posts whose data is not 1 reload the page, 300 ms later.
                if (event.data != 1) {
                    lifecycleScope.launch {
                        // The coroutine is launched in the fragment's own lifecycleScope, so it is
                        // cancelled only when the fragment is destroyed, not when its view is.
                        delay(300)
                        reloadPage()
                    }
                }
            }
            655366 -> {
                // The agent cookie is written for the current page before the reload.
                webView?.url?.let {
                    // The cookie name is "app_" followed by getKey2(), and its value is the agent
                    // id. With no loaded URL no cookie is written, but the reload below still
                    // runs.
                    CookieManager.getInstance().setCookie(
                        it,
                        "app_${UserSession.getKey2()}=${UserSession.getAgentEncryId()}"
                    )
                }
                webView?.reload()
            }
            655378 -> {
                // Reloads the current page without touching any cookie.
                webView?.reload()
            }
        }
    }

    private fun onNoOpClick(view: View) {
        // The more button does nothing beyond this fast-click check.
        if (ClickFilter.isFastClick()) return
    }

    private fun onScanClick(view: View) {
        val hostActivity = activity
        // Both the activity and isAdded are checked before asking, and isAdded again in the
        // callback, because the permission answer can arrive after the fragment has been detached.
        // A denied permission starts no scan.
        if (hostActivity != null && isAdded) {
            PermissionBuilder.with(hostActivity)
                .permission(Manifest.permission.CAMERA)
                .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) return@request
                    if (isAdded) {
                        scanLauncher.launch(IntentUtils.startQRCodeScan(hostActivity))
                    }
                }
        }
    }

    private fun onBackClick(view: View) {
        if (ClickFilter.isFastClick()) return
        // Goes through the activity's back dispatcher, so the host's registered back callbacks
        // decide what happens.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun onSettingsClick(view: View) {
        if (ClickFilter.isFastClick()) return
        IntentUtils.startSoftwareSettingsActivity(requireActivity())
    }

    private fun onLiveSwitchClick(view: View) {
        if (ClickFilter.isFastClick()) return
        val hostActivity = activity
        if (hostActivity != null && isAdded) {
            // The chosen room comes back through dataIdLauncher's callback, which saves the
            // numeric id and posts 655368 with data 1.
            dataIdLauncher.launch(ShopLiveSwitchActivity.createIntent(hostActivity))
        }
    }
}
