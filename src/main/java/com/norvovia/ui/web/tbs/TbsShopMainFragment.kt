/*
 * Shows the mall page of the selected live room in an X5 WebView placed inside a refresh layout,
 * and keeps it in step with shared live-room state. initData starts the collectors: a new room id
 * asks the view model for the shop switch, each shop switch value loads its mall url, decoration
 * changes toggle the switch icon, window insets set the root padding, and a posted scan code
 * reloads the page. The switch icon and the immersive header open the shop picker, whose result is
 * saved with saveFirstZbid and announced by an event. The finish button compares the cached mall
 * url with the stored id to choose between a reload and a new request. Returning from a pause and
 * UI refresh calls reload only the page data.
 */
package com.norvovia.ui.web.tbs

import android.Manifest
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentShopMainBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.ui.web.ShopMainFragment
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import immersive.ImmersiveHelper
import permission.PermissionBuilder
import rationale.PermissionRationale
import viewext.ViewUtils
import coroutine.DelayUtils
import kotlinx.coroutines.launch
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.liveroom.notify.VzanSPUtils as AppSpUtils

/**
 * The shop (mall) page on the X5 web view: the twin of [ShopMainFragment]. It loads the mall
 * url of the selected live room and offers switching shops, reloading and scanning.
 */
class TbsShopMainFragment : BaseTbsWebViewFragment<HomeViewModel, FragmentShopMainBinding>() {

    companion object {
        const val LOG_TAG = "TbsShopMain===>"

        fun newInstance(): TbsShopMainFragment = TbsShopMainFragment()
    }

    /**
     * Lazy, so the first access in initView registers it; the picker's result goes to
     * onDataIdResult.
     */
    private val dataIdLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onDataIdResult(it) }
    }

    /**
     * Launched only from onScanClicked after camera permission is granted; the scanned text is
     * handed to the web view model.
     */
    private val scanLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // A cancelled scan or a result without scan_result is ignored.
            val scanResult = result.data?.getStringExtra("scan_result") ?: return@registerForActivityResult
            LogUtils.log("===========scan_result======$scanResult")
            webViewModel.onScanQrcode(this, scanResult)
        }
    }

    /**
     * Set in onPause and cleared in onResume, so the first resume after creation does not refresh
     * the data.
     */
    private var wasPaused = false
    /**
     * Built in initView over the root and top bar; its callback opens the shop picker, as the
     * switch icon does.
     */
    private var immersiveHelper: ImmersiveHelper? = null

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentShopMainBinding =
        FragmentShopMainBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun createWebView(): WebView {
        val webView = WebView(requireContext())
        // The web view is created in code and fills binding.ll in both directions.
        binding.ll.addView(
            webView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        )
        return webView
    }

    override fun initView() {
        // Both launchers are registered during view setup; registering once STARTED throws.
        dataIdLauncher
        scanLauncher
        immersiveHelper = ImmersiveHelper(this, binding.root, binding.rlTop) { launchShopSwitchActivity() }
        immersiveHelper?.setup()
        binding.ivBack.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        binding.ivSwitch.setOnClickListener { launchShopSwitchActivity() }
        // The finish button and scan icon are shown unconditionally here; only the switch icon
        // depends on updateZbTabVisibility.
        ViewUtils.setVisible(binding.btnFinish, true)
        binding.btnFinish.setOnClickListener(::onFinishClicked)
        // Uses the default, the audit-version flag, until decorationFlow supplies a value.
        updateZbTabVisibility()
        ViewUtils.setVisible(binding.ivScan, true)
        binding.ivScan.setOnClickListener(::onScanClicked)
    }

    override fun initData() {
        super.initData()
        viewLifecycleOwner.lifecycleScope.launch {
            // Each mall switch value hides the back button and loads the mall url, which may be empty.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                LiveRoomNotificationUtils.shopSwitchState.collect { bean ->
                    ViewUtils.setVisible(binding.ivBack, false)
                    ViewUtils.setVisible(binding.ivEmpty, bean?.mallUrl.isNullOrEmpty())
                    loadUrl(bean?.mallUrl ?: "")
                }
            }
        }
        // Unlike the collector above, this one and the ones below are not tied to STARTED and run
        // for the whole view lifetime.
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.zbidState.collect { zbid ->
                // A null zbid and "0" both check "0"; any other value is passed through.
                viewModel.requestShopSwitch(if (zbid == null || zbid == "0") "0" else zbid)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomNotificationUtils.decorationFlow.collect { isOpen ->
                updateZbTabVisibility(isOpen)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getApplyWindowInsetsFlow().collect {
                val insets = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarBottom = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop = it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                // With the keyboard open, the bottom padding is the keyboard height minus 60dp and
                // the navigation bar; e.g. ime 900px, 60dp at density 3 = 180px, nav 120px gives
                // 600px. With it closed, the padding is the navigation bars' top inset.
                binding.root.setPadding(
                    insets.left, insets.top, insets.right,
                    if (imeVisible) imeBottom - WebViewConfig.dp2px(requireActivity(), 60f) - navBarBottom else navBarTop
                )
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Any posted scan code reloads the page, whatever the outcome of the post.
            IntentUtils.mIntentScanAppCodeFlow.collect {
                reloadPage()
            }
        }
    }

    override fun onUrlChanged(url: String) {
        // The url label's visibility is left to showIfDebug.
        binding.tvUrl.text = url
        showIfDebug(binding.tvUrl)
    }

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
    }

    /**
     * tag is not used; every refresh reloads only the page data, as a resume after a pause does.
     */
    override fun onUIRefresh(tag: Any) {
        viewLifecycleOwner.lifecycleScope.launch { onlyRefleshPageData() }
    }

    override fun onPageStartedHook(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStartedHook(view, url, favicon)
        // Pages on the FixupIndex route hide the back button; any other url shows it.
        val isFixupIndex = url != null && url.contains(ShopMainFragment.FIXUP_INDEX_MARKER)
        ViewUtils.setVisible(binding.ivBack, !isFixupIndex)
    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        // 655368 refreshes the current page; data 1 marks this page's own post, which skips it.
        if (event.code == 655368 && event.data != 1) {
            // Runs in the fragment's lifecycleScope, not the view's, so the 300 ms delayed reload
            // is tied to the fragment's lifetime.
            lifecycleScope.launch {
                DelayUtils.delay(300L)
                reloadPage()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        // Only a resume that follows a pause refreshes the page data.
        if (wasPaused) {
            lifecycleScope.launch { onlyRefleshPageData() }
        }
        wasPaused = false
    }

    private fun launchShopSwitchActivity() {
        dataIdLauncher.launch(ShopLiveSwitchActivity.createIntent(requireActivity()))
    }

    private fun onDataIdResult(result: ActivityResult) {
        // Only a non-null DATA_ID is stored and announced.
        val id = result.data?.getStringExtra("DATA_ID") ?: return
        LogUtils.d(LOG_TAG, "MessageEvent >> id: $id")
        // The id is saved before the event is posted, so receivers of code 655368 can read the new
        // id; this fragment skips its own post because data is 1.
        LiveRoomNotificationUtils.saveFirstZbid(id)
        EventBus.post(MessageEvent(655368, 1))
    }

    /**
     * Example: stored zbid "42" with a cached mall url containing "42" reloads. A url without it
     * asks for "42". A null zbid with a cached switch reloads. With no cached switch, the stored
     * id or "0" is requested.
     */
    private fun onFinishClicked(v: View) {
        val switch = LiveRoomNotificationUtils.loadShopSwitch()
        val zbid = LiveRoomNotificationUtils.loadFirstZbid()
        if (switch != null) {
            // The cached mall url already naming the stored zbid means the shown shop is the
            // selected one, so a reload is enough; otherwise the mall is checked again.
            if (zbid != null && !(switch.mallUrl?.contains(zbid) ?: false)) {
                viewModel.requestShopSwitch(zbid)
            } else {
                reloadPage()
            }
            return
        }
        viewModel.requestShopSwitch(zbid ?: "0")
    }

    private fun onScanClicked(v: View) {
        // A denied camera request does nothing; a granted one opens the scanner through
        // scanLauncher.
        PermissionBuilder.with(requireActivity())
            .permission(Manifest.permission.CAMERA)
            .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
            .request { _, allGranted ->
                if (!allGranted) return@request
                scanLauncher.launch(IntentUtils.startQRCodeScan(requireActivity()))
            }
    }

    /**
     * The switch icon shows only when isOpen is false and topTabSwitchZbOpen is 1 or -1; e.g.
     * false with 0 hides it, and false with -1 shows it.
     */
    private fun updateZbTabVisibility(isOpen: Boolean = AppSpUtils.isAuditVersion()) {
        val setting = AppSpUtils.getAppBasicSetting()
        ViewUtils.setVisible(
            binding.ivSwitch,
            !isOpen && (setting.topTabSwitchZbOpen == 1 || setting.topTabSwitchZbOpen == -1)
        )
    }
}
