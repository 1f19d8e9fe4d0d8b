/*
 * Hosts the "mine" Compose screen on an MVI base fragment: view-model state flows into MineScreen,
 * and the screen's intents go back through viewModel.dispatch. One-off effects from the view model
 * arrive in handleEffect and become navigation, toasts or a camera permission request. Scanning
 * runs from requestCameraPermission through scanLauncher and onScanResult to ScanHandler. The view
 * model is told to load on resume, on first composition, and when certain EventBus codes arrive
 * while the view exists.
 */
package com.norvovia.ui.fragment

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.base.mvi.BaseMviFragment
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.SiteInfoDataStore
import com.norvovia.viewmodel.HomeApi
import com.norvovia.viewmodel.MineIntent
import com.norvovia.viewmodel.NativeMineViewModel
import app.liveroom.notify.EventBus
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import permission.PermissionBuilder
import rationale.PermissionRationale
import app.navigation.ScanHandler
import mine.screen.MineScreen
import app.live.ui.MineUiState
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity

class NativeMineFragment :
    BaseMviFragment<NativeMineViewModel, MineUiState, MineIntent, HomeApi>() {

    companion object {
        fun newInstance() = NativeMineFragment()
    }

    /**
     * Created as a property initializer so it is registered before the fragment is started, as the
     * Activity Result API requires; every scanner result ends up in onScanResult.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onScanResult(result)
    }

    override fun getViewModelClass(): Class<NativeMineViewModel> = NativeMineViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view is built, so SiteInfoDataStore is initialized before any effect
        // handling in this fragment.
        SiteInfoDataStore.init(requireContext())
    }

    /**
     * Delivered on the main thread, and only while registered, which is between onViewCreated and
     * onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<Any?>) {
        when (event.code) {
            // Any of these three codes triggers a reload; every other code is ignored.
            655368,
            655378,
            655379 -> viewModel.dispatch(MineIntent.Load)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // a duplicate subscription.
        EventBus.register(this)
    }

    override fun onDestroyView() {
        EventBus.unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment comes back to the foreground.
        viewModel.dispatch(MineIntent.Load)
    }

    @Composable
    override fun MviContent() {
        // Collection follows the lifecycle and pauses while the fragment is below STARTED.
        val state = viewModel.state.collectAsStateWithLifecycle()
        // Keyed on Unit, so it runs once each time MviContent enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) { viewModel.dispatch(MineIntent.Load) }
        MineScreen(uiState = state.value, onIntent = viewModel::dispatch)
    }

    override fun handleEffect(effect: HomeApi) {
        when (effect) {
            HomeApi.RequestCameraPermission -> requestCameraPermission()
            is HomeApi.OpenH5Topic -> IntentUtils.startH5TopicLiveActivity(
                requireActivity(),
                effect.url
            )

            is HomeApi.OpenOrderList -> {
                // Takes the "state" query parameter, so a URL ending in "?state=2" gives "2", and
                // a URL without it gives "0".
                val type = Uri.parse(effect.url).getQueryParameter("state") ?: "0"
                IntentUtils.startFlutterActivity(
                    requireActivity(),
                    FlutterPageSpec(
                        route = "/order",
                        source = "order_list",
                        arguments = mapOf("state" to type),
                    )
                )
            }

            is HomeApi.OpenTopicLive -> IntentUtils.startH5TopicLiveActivity(
                requireActivity(),
                effect.url
            )

            is HomeApi.OpenAgent -> IntentUtils.startAgentActivity(
                requireActivity(),
                effect.agentId,
                effect.agentName
            )

            is HomeApi.ShowToast -> ToastUtils.showMessageIfNotNull(effect.message)
            is HomeApi.OpenShortPlay -> {
                // Only "collection" and "unlock" map to screens; any other type gives null, and a
                // toast is shown instead.
                val intent = when (effect.type) {
                    "collection" -> ShortPlayCollectionListActivity.createIntent(requireActivity())
                    "unlock" -> ShortPlayUnlockListActivity.createIntent(requireActivity())
                    else -> null
                }
                if (intent != null) {
                    startActivity(intent)
                } else {
                    ToastUtils.showMessageIfNotNull("功能暂不可用")
                }
            }
        }
    }

    fun requestCameraPermission() {
        // Returns without asking when the fragment is not attached to an activity.
        val activity = activity ?: return

        // The rationale string is shown with the camera request, and the captured activity is
        // passed on to the result handler.
        PermissionBuilder.with(activity)
            .permission(Manifest.permission.CAMERA)
            .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
            .request { permissions, allGranted ->
                onCameraPermissionResult(activity, permissions, allGranted)
            }
    }

    private fun onCameraPermissionResult(
        activity: FragmentActivity,
        permissions: List<String>,
        allGranted: Boolean,
    ) {
        if (allGranted) {
            // Launched through scanLauncher so the scanner's result returns to onScanResult.
            scanLauncher.launch(IntentUtils.startQRCodeScan(activity))
        } else {
            ToastUtils.showMessageIfNotNull("需要相机权限才能扫码")
        }
    }

    private fun onScanResult(result: ActivityResult) {
        // A missing intent, missing extra or blank string ends here with no feedback.
        val data = result.data?.getStringExtra("scan_result")
        if (!data.isNullOrBlank()) {
            // Tied to the view lifecycle, so the scan handling is cancelled if the view is
            // destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                // Passes the first stored zbid, or an empty string when there is none.
                ScanHandler.processScanCode(
                    data,
                    "1",
                    LiveRoomNotificationUtils.loadFirstZbid() ?: "",
                    activity
                )
            }
        }
    }
}
