/*
 * Shows a web page inside a BaseWebViewFragment and adds a top bar with back, settings, scan and
 * live-switch buttons, with a QuickSwitchController attached to that bar. newInstance puts the URL
 * into the arguments. initView registers two activity-result launchers and wires the buttons.
 * initData then loads the URL and starts four collectors tied to the view lifecycle: decoration
 * state, window insets, zbid state and scan-code intents. Results from the live-switch screen save
 * an id and post a bus event, and onMessageEvent answers bus events by refreshing the page,
 * setting a cookie and reloading, or just reloading.
 */
package com.norvovia.ui.web

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentOpenLinkBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.liveroom.notify.ClickFilter
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import permission.PermissionBuilder
import rationale.PermissionRationale
import quickswitch.QuickSwitchController
import app.net.request.TopicRepository
import viewext.ViewUtils
import webbridge.CookieUtils

class OpenLinkFragment : BaseWebViewFragment<HomeViewModel, FragmentOpenLinkBinding>() {

    companion object {
        /**
         * The URL is stored under the "url" key, which urlArgument reads back.
         */
        fun newInstance(url: String): OpenLinkFragment {
            val fragment = OpenLinkFragment()
            val bundle = Bundle().apply {
                putString("url", url)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
    private val urlArgument by lazy {
        // Falls back to an empty string when the arguments or the key are missing, so loadUrl
        // always receives a non-null value.
        arguments?.getString("url") ?: ""
    }

    /**
     * Assigned in initView, so any read before initView runs, such as onWebUrlUpdated, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var quickSwitchController: QuickSwitchController

    private val dataIdLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val zbId = it.data?.getStringExtra("DATA_ID")
            // Keeps only numeric ids and saves their normalized form: "0012" is saved as "12",
            // while "abc" or a cancelled result saves and posts nothing.
            zbId?.toLongOrNull()?.let {
                LiveRoomNotificationUtils.saveFirstZbid(it.toString())
                // Posts data 1, so this fragment's own onMessageEvent skips the delayed refresh
                // for this event.
                EventBus.post(MessageEvent(655368, 1))
            }
        }
    }
    private val scanLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val value = it.data?.getStringExtra("scan_result")
            // A null result, for example from a cancelled scan, is ignored, and only a returned
            // string goes to the web view model.
            value?.apply {
                LogUtils.log("===========scan_result======${this}")
                webViewModel.onScanQrcode(this@OpenLinkFragment, this)
            }
        }
    }

    override fun getContainerView(): LinearLayout {
        return binding.ll
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return binding.refreshLayout
    }

    override fun onWebUrlUpdated(url: String?) {
        // The literal "0" hides the top bar and disables quick switching, and any other value,
        // null included, shows and enables them.
        if (url == "0") {
            ViewUtils.setVisible(binding.rlTop, false)
            quickSwitchController.setEnabled(false)
        } else {
            ViewUtils.setVisible(binding.rlTop, true)
            quickSwitchController.setEnabled(true)
        }
    }

    override fun getUserAgentSuffix(): String {
        val sb: StringBuilder = StringBuilder()
        // Each token carries spaces on both sides, so with decoration open the result is "
        // hideMainBottomMenu  isHomeDecorate ".
        sb.append(" hideMainBottomMenu ")
        if (LiveRoomNotificationUtils.bottomNaviState.value?.openDecoration == true) {
            sb.append(" isHomeDecorate ")
        }
        return sb.toString()
    }

    override fun getHostActivity(): FragmentActivity {
        return requireActivity()
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun initData() {
        super.initData()
        loadUrl(urlArgument)
        // Each collector runs in the view lifecycle scope, so it stops when the view is destroyed
        // and starts again with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.decorationFlow.collect {
                // The emitted value is passed as isShow, so a true emission always hides the
                // live-switch button.
                updateTopTabVisibility(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect {
                LogUtils.log("=====left==mApplyWindowInsetsFlow=====insets===${it.insets}")
                val insets = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val isKeyboardVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarbottom =
                    it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                LogUtils.log("=====left==" + "${insets.left}===${insets.right}" + "=====navBarbottom=${navBarbottom}navBarTop:${navBarTop}========" + lifecycle.currentState)
                // With the keyboard shown, the bottom padding follows the IME height
                var bb = if (isKeyboardVisible) {
                    imeBottom - WebViewConfig.dp2px(requireActivity(), 60f) - navBarbottom
                } else {
                    // With no keyboard, the bottom padding takes the navigation bars' top inset,
                    // not a bottom inset.
                    navBarTop
                }
                // Padding is set on the root, so the system bars and keyboard move the whole
                // layout, including the web view.
                binding.root.setPadding(insets.left, insets.top, insets.right, bb)

            }

        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.zbidState.collect {
                LogUtils.log("===========zbid===${it}")
                // A null id and "0" both send "0" to the view model, and any other string is
                // passed through unchanged.
                if (it != null) {
                    if (it == "0") {
                        viewModel.updateZbId("0")
                    } else {
                        viewModel.updateZbId(it)
                    }
                } else {
                    viewModel.updateZbId("0")
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            IntentUtils.mIntentScanAppCodeFlow.collect {
                // Every emission forces a refresh, and the emitted value itself is not used.
                refreshPage(true)
            }
        }
    }

    override fun initView() {
        // Reading the lazy launchers here registers them while the fragment is still being
        // created, because registerForActivityResult throws if it is first called after the
        // fragment has started, for example inside a click handler.
        dataIdLauncher
        scanLauncher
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
        updateTopTabVisibility()
        ViewUtils.setVisible(binding.ivScan, true)
        binding.ivScan.setOnClickListener(::onScanClick)

    }

    /**
     * Visible only when isShow is false and topTabSwitchZbOpen is 1 or -1, so a setting of 0 or 2
     * hides the button.
     */
    private fun updateTopTabVisibility(isShow: Boolean = UserSession.isAuditVersion()) {
        val openSetting = UserSession.getAppBasicSetting()
        val visable = if (!isShow) {
            openSetting.topTabSwitchZbOpen == 1 || openSetting.topTabSwitchZbOpen == -1
        } else {
            false
        }
        ViewUtils.setVisible(binding.ivSwitchLive, visable)

    }


    @Throws(JSONException::class)
    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        when (event.code) {
            655368 -> {
                if (event.data != 1) {
                    // Waits 300 ms before refreshing, and uses the fragment's lifecycleScope
                    // rather than the view's.
                    lifecycleScope.launch {
                        delay(300)
                        refreshPage()
                    }
                }
            }
            655366 -> {
                // When the web view or its URL is null, no cookie is set, but the reload is still
                // attempted.
                webView?.url?.let {
                    CookieUtils.setCookie(
                        it,
                        "app_${UserSession.getKey2()}=${UserSession.getAgentEncryId()}"
                    )
                }
                webView?.reload()
            }
            655378 -> {
                webView?.reload()
            }

        }
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentOpenLinkBinding {
        return FragmentOpenLinkBinding.inflate(inflater, container, false)
    }


    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun onPageStartedExtra(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStartedExtra(view, url, favicon)
    }

    suspend fun fetchZbId(): String? {
        // Runs on the IO dispatcher, sends the saved first zbid, or an empty string if none is
        // saved, and stores the returned dataBean in the session before returning it.
        return withContext(Dispatchers.IO) {
            val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
            TopicRepository.postZbId(hashMapOf("zbId" to zbId))
                .dataBean
                .also { UserSession.setH5ZbId(it) }
        }
    }

    private fun onNoOpClick(view: View) {
        if (ClickFilter.isFastClick()) return
    }

    private fun onScanClick(view: View) {
        val hostActivity = activity
        // Requires an attached fragment, because the permission request and the launcher both need
        // the host activity.
        if (hostActivity != null && isAdded) {
            PermissionBuilder.with(hostActivity)
                .permission(Manifest.permission.CAMERA)
                .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (!allGranted) return@request
                    //跳转扫码界面
                    if (isAdded) {
                        scanLauncher.launch(IntentUtils.startQRCodeScan(hostActivity))
                    }
                }
        }
    }

    private fun onBackClick(view: View) {
        if (ClickFilter.isFastClick()) return
        // Sends the press through the activity's back dispatcher, so any registered back callbacks
        // can handle it before the activity does.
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
            // The id returned by the switch screen is handled by the dataIdLauncher callback,
            // which saves it and posts the event.
            dataIdLauncher.launch(ShopLiveSwitchActivity.createIntent(hostActivity))
        }
    }
}
