/*
 * Hosts a shop page in a WebView whose URL comes from the shared shop-switch state, and wires the
 * top bar to back navigation, a shop-switch screen, a finish/reload button and a camera QR scan.
 * initView registers both activity-result launchers and the click handlers, then initData starts
 * collectors for shop state, the zbid value, the decoration flag, window insets and scan intents.
 * When a shop is chosen in the switch activity, its id is stored and a message event is posted.
 * zbid changes and the finish button ask HomeViewModel to request the shop switch again. Page data
 * reloads on a resume that follows a pause and on UI refresh, and the page reloads on matching
 * message events and scan intents.
 */
package com.norvovia.ui.web

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentShopMainBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import immersive.ImmersiveHelper
import permission.PermissionBuilder
import viewext.ViewUtils
import kotlinx.coroutines.launch
import rationale.PermissionRationale
import coroutine.DelayUtils
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.liveroom.notify.VzanSPUtils as AppSpUtils

/**
 * A WebView-based fragment displaying shop/mall content with top-bar controls
 * for navigation, switching shops, finishing, and scanning.
 */
class ShopMainFragment : BaseWebViewFragment<HomeViewModel, FragmentShopMainBinding>() {

    companion object {
        /**
         * Tag used by most log calls below; several calls pass the same text as a literal instead.
         */
        const val LOG_TAG = "ShopMain===>"
        /**
         * URL fragment that marks the index page; onPageStartedExtra hides the back button while a
         * URL containing it loads.
         */
        const val FIXUP_INDEX_MARKER = "#/FixupIndex/"

        fun createInstance(): ShopMainFragment = ShopMainFragment()

        /** The form the bottom menu calls; same as [createInstance]. */
        fun newInstance(): ShopMainFragment = createInstance()
    }

    /**
     * The lazy holders create each launcher once per fragment instance, so a later initView call
     * for a recreated view reuses the same registration.
     */
    private val dataIdLauncherLazy = lazy { createDataIdLauncher(this) }
    private val scanLauncherLazy = lazy { createScanLauncher(this) }
    private val dataIdLauncher by dataIdLauncherLazy
    private val scanLauncher by scanLauncherLazy

    /**
     * Set in onPause and cleared in onResume, so only a resume that follows a pause reloads page
     * data; the first resume does not.
     */
    private var wasPaused = false
    /**
     * Kept so setup can be called on it after construction; its callback opens the shop-switch
     * screen.
     */
    private var immersiveHelper: ImmersiveHelper? = null


    // ------------------------------------------------------------------
    // BaseWebViewFragment contract
    // ------------------------------------------------------------------

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun createViewBinding(inflater: LayoutInflater, parent: ViewGroup?): FragmentShopMainBinding =
        FragmentShopMainBinding.inflate(inflater, parent, false)

    /**
     * The activity owns the ViewModel store, so this fragment shares its HomeViewModel instance
     * with anything else in the same activity that obtains HomeViewModel from the activity.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getContainerView(): ViewGroup = binding.ll
    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    // Base-class lifecycle methods -------------------------------------------------

    override fun initView() {
        // Force lazy initialization
        val _a = dataIdLauncher
        // Reading both delegates calls registerForActivityResult now, during view setup;
        // registering later from a click handler, after the fragment has moved past CREATED, is
        // rejected by the Fragment API.
        val _b = scanLauncher
        // The trailing lambda opens the shop-switch activity through finishShopMainFragment.
        immersiveHelper = ImmersiveHelper(
            this,
            binding.root,
            binding.rlTop
        ) { finishShopMainFragment() }
        immersiveHelper?.setup()
        binding.ivBack.setOnClickListener(::onBackClicked)
        binding.ivSwitch.setOnClickListener(::onSwitchClicked)
        ViewUtils.setVisible(binding.btnFinish, true)
        binding.btnFinish.setOnClickListener(::onFinishClicked)
        // Uses the audit-version flag as the default until decorationFlow emits a value.
        updateZbTabVisibility()
        ViewUtils.setVisible(binding.ivScan, true)
        binding.ivScan.setOnClickListener(::onScanClicked)
    }

    override fun initData() {
        super.initData()
        LogUtils.d("ShopMain===>", "initData")
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view lifecycle reaches STARTED and stops when it
            // falls below it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                LiveRoomNotificationUtils.shopSwitchState.collect {
                    val bean = it
                    // The back button starts hidden for each new shop URL; onPageStartedExtra
                    // shows it again for pages without the index marker.
                    ViewUtils.setVisible(binding.ivBack, false)
                    // Show the image when the mall URL is empty
                    ViewUtils.setVisible(binding.ivEmpty, bean?.mallUrl.isNullOrEmpty())
                    // A null bean or null mallUrl loads an empty string, the same case in which
                    // ivEmpty is shown.
                    val url = if (bean != null) bean.mallUrl ?: "" else ""
                    loadUrl(url)
                }
            }
        }
        // Observe zbid for mall status check
        viewLifecycleOwner.lifecycleScope.launch {
            // This collector is not bound to STARTED, so it keeps running while the fragment is
            // stopped.
            LiveRoomNotificationUtils.zbidState.collect {
                val zbid = it
                LogUtils.log("===========zbid===" + zbid)
                // A null zbid and "0" both end up as requestShopSwitch("0"). Any other value is passed
                // through unchanged.
                if (zbid != null) {
                    if (zbid == "0") {
                        viewModel.requestShopSwitch("0")
                    } else  {
                        viewModel.requestShopSwitch(zbid)
                    }
                } else {
                    viewModel.requestShopSwitch("0")
                }
            }
        }

        // Each decoration flag value replaces the audit-version default when deciding whether the
        // switch icon shows.
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.decorationFlow.collect {
                val isOpen = it
                updateZbTabVisibility(isOpen)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect {
                LogUtils.log("=====left==mApplyWindowInsetsFlow=====insets===" + it.insets)
                // System-bar insets supply the left, top and right padding of the root.
                val insets: Insets = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val isVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val bottomIme = it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val bottomNavbar = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                var topNavbar = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top

                LogUtils.log("=====left==" + insets.left + "===" + insets.right
                        + "=====navBarbottom=" + bottomNavbar + "navBarTop:" + topNavbar + "========" + lifecycle.currentState)
                // With the keyboard showing, bottom padding is the IME inset minus 60dp minus the
                // navigation-bar inset; for example an IME inset of 900 px, 60dp converting to 180
                // px and a 126 px nav bar give 594 px. Without the keyboard it uses the
                // navigation-bar inset's top value.
                binding.root.setPadding(insets.left, insets.top, insets.right, if (isVisible) bottomIme - WebViewConfig.dp2px(
                    requireActivity(), 60f) - bottomNavbar else topNavbar)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The emitted value is ignored; every emission forces a full page refresh.
            IntentUtils.mIntentScanAppCodeFlow.collect {
                refreshPage(true)
            }
        }
    }

    override fun onUrlChanged(url: String) {
        binding.tvUrl.text = url
        updateViewVisibility(binding.tvUrl)
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
        LogUtils.d("ShopMain===>", "setTitle = " + binding.tvTitle.text)
    }

    override fun onUIRefresh(tag: Any) {
        // The tag is not used; any refresh request reloads page data in the view's scope.
        viewLifecycleOwner.lifecycleScope.launch { onlyRefleshPageData() }
    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        // Only this event code is handled here; events with other codes reach only the base class.
        if (event.code == 655368) {
            LogUtils.d("ShopMain===>", "POST_MSG_REFRESH_HOME_CURRENT")
            // onDataIdResult posts this code with data 1, so picking a shop in the switch screen
            // does not trigger this delayed refresh; any other data value refreshes after 300 ms.
            if (event.data != 1) {
                // Runs in the fragment's own scope rather than the view lifecycle's scope.
                lifecycleScope.launch {
                    DelayUtils.delay(300L)
                    LogUtils.d("ShopMain===>", "toRefresh")
                    refreshPage()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("ShopMain===>", "onResume")
        if (wasPaused) {
            lifecycleScope.launch { onlyRefleshPageData() }
        }
        wasPaused = false
    }

    override fun onPageStartedExtra(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStartedExtra(view, url, favicon)
        LogUtils.d("ShopMain===>", "onPageStarted p1 = $url")
        // A null URL counts as not being the index page, so the back button is shown.
        val isFixupIndex = url != null && url.contains(FIXUP_INDEX_MARKER)
        ViewUtils.setVisible(binding.ivBack, !isFixupIndex)
    }

    // ------------------------------------------------------------------
    // Event handlers
    // ------------------------------------------------------------------

    private fun onBackClicked(v: View) {
        // Hands the press to the activity's back dispatcher, so its registered callbacks decide
        // what happens; nothing runs when the fragment has no activity.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun onSwitchClicked(v: View) {
        launchShopSwitchActivity()
    }

    /**
     * Same action as the switch icon; used as the ImmersiveHelper callback.
     */
    private fun finishShopMainFragment() {
        launchShopSwitchActivity()
    }

    private fun onFinishClicked(v: View) {
        LogUtils.i(LOG_TAG, "===========OnClick===btnFinish")
        // A cached shop switch decides between reload and a new request; for example a cached
        // mallUrl containing "123" with stored zbid "123" reloads, stored zbid "456" requests the
        // switch for "456", and no stored zbid reloads.
        val switch = LiveRoomNotificationUtils.loadShopSwitch()
        if (switch != null) {
            LogUtils.i(LOG_TAG, "===========getZBId===")
            val zbid = LiveRoomNotificationUtils.loadFirstZbid()
            if (zbid != null) {
                // A null mallUrl counts as not containing the id, so the switch is requested for
                // the stored zbid.
                if (switch.mallUrl != null && switch.mallUrl!!.contains(zbid)) {
                    LogUtils.i(LOG_TAG, "===========toRefresh===")
                    refreshPage(true)
                } else {
                    LogUtils.i(LOG_TAG, "===========isAppMallOpen===")
                    viewModel.requestShopSwitch(zbid)
                }
            } else {
                refreshPage(true)
            }
            return
        }
        LogUtils.i(LOG_TAG, "===========getCacheShopSwitch=== falied")
        // Without a cached switch, the stored zbid is requested, or "0" when none is stored, the
        // same fallback the zbid collector uses for null.
        val zbid2 = LiveRoomNotificationUtils.loadFirstZbid()
        if (zbid2 != null) {
            LogUtils.i(LOG_TAG, "===========isAppMallOpen===")
            viewModel.requestShopSwitch(zbid2)
        } else {
            LogUtils.i(LOG_TAG, "===========isAppMallOpen===")
            viewModel.requestShopSwitch("0")
        }
    }

    private fun onScanClicked(v: View) {
        // The camera permission is requested first; when it is not granted the scan is not
        // started.
        PermissionBuilder.with(requireActivity())
            .permission(Manifest.permission.CAMERA)
            .rationale(
                PermissionRationale(
                    R.string.base_web_scan_permission_request,
                )
            )
            .request { _, allGranted ->
                if (!allGranted) return@request
                // The result arrives in onScanResult through the launcher registered in initView.
                scanLauncher.launch(
                    IntentUtils.startQRCodeScan(requireActivity())
                )
            }
    }

    // ------------------------------------------------------------------
    // Activity result helpers
    // ------------------------------------------------------------------

    private fun launchShopSwitchActivity() {
        val intent = ShopLiveSwitchActivity.createIntent(requireActivity())
        // The result is handled by onDataIdResult.
        dataIdLauncher.launch(intent)
    }

    private fun createDataIdLauncher(
        fragment: ShopMainFragment,
    ): ActivityResultLauncher<Intent> {
        return fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onDataIdResult(result) }
    }

    private fun onDataIdResult(result: ActivityResult) {
        val intent = result.data
        // Only a string extra is read; a result with no intent or no DATA_ID string does nothing.
        val idLong = intent?.getStringExtra("DATA_ID")
        if (idLong != null) {
            LogUtils.d(LOG_TAG, "MessageEvent >> idLong: $idLong")
            // The id is saved as the first zbid, the value onFinishClicked reads later, before the
            // event is posted.
            LiveRoomNotificationUtils.saveFirstZbid(idLong)
            EventBus.post(
                MessageEvent(
                    655368,
                    1,
                ),
            )
        }
    }

    private fun createScanLauncher(
        fragment: ShopMainFragment,
    ): ActivityResultLauncher<Intent> {
        return fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onScanResult(fragment, result) }
    }

    /**
     * Returns silently when the result carries no intent or no scan_result string; otherwise the
     * text goes to webViewModel together with this fragment.
     */
    private fun onScanResult(fragment: ShopMainFragment, result: ActivityResult) {
        val data = result.data ?: return
        val scanResult = data.getStringExtra("scan_result") ?: return
        LogUtils.log("===========scan_result======$scanResult")
        fragment.webViewModel.onScanQrcode(fragment, scanResult)
    }

    // ------------------------------------------------------------------
    // Utility
    // ------------------------------------------------------------------

    private fun updateZbTabVisibility(isOpen: Boolean = AppSpUtils.isAuditVersion()) {
        // The default argument is evaluated at each call, so calls without an argument read the
        // audit flag afresh.
        val setting = AppSpUtils.getAppBasicSetting()
        // The switch icon shows only when isOpen is false and topTabSwitchZbOpen is 1 or -1; for
        // example isOpen false with a setting of 0 hides it, and isOpen true hides it whatever the
        // setting.
        val isOpen1 =
            !isOpen && (setting.topTabSwitchZbOpen == 1 || setting.topTabSwitchZbOpen == -1)
        ViewUtils.setVisible(binding.ivSwitch, isOpen1)
    }
}
