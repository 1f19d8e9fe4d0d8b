package app.flutter.bridge

import androidx.fragment.app.FragmentActivity
import com.norvovia.flutter.bridge.FlutterBridgeHostDelegate
import com.norvovia.flutter.bridge.FlutterHomeTopicSubscriptionRequest
import com.norvovia.flutter.bridge.FlutterHomeTopicSubscriptionResult
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest

/**
 * The activity that hosts a Flutter page. The native bridge and the order bridge hand Flutter's
 * requests to it; by default each is answered by the host's [flutterBridgeDelegate].
 */
interface HostActivityContract {

    val flutterBridgeDelegate: FlutterBridgeHostDelegate

    /** The activity that payment and other native flows start from. */
    fun hostActivity(): FragmentActivity = flutterBridgeDelegate.activity

    fun onFlutterGetQuickSwitchRooms(callback: (Map<String, Any?>) -> Unit) {
        flutterBridgeDelegate.getQuickSwitchRooms(callback)
    }

    fun onFlutterSwitchQuickSwitchRoom(id: String): Boolean =
        flutterBridgeDelegate.switchQuickSwitchRoom(id)

    fun flutterHomeComponentCapabilities(): Set<String> =
        flutterBridgeDelegate.homeComponentCapabilities()

    fun onFlutterOpenNativePage(request: FlutterNativePageRequest) {
        flutterBridgeDelegate.openNativePage(request)
    }

    fun onFlutterCloseRequested() {
        flutterBridgeDelegate.close()
    }

    fun onFlutterHomeTopicSubscribe(
        request: FlutterHomeTopicSubscriptionRequest,
        callback: (FlutterHomeTopicSubscriptionResult) -> Unit
    ) {
        flutterBridgeDelegate.subscribeHomeTopic(request, callback)
    }

    fun onFlutterRequestLogin(source: String?) {
        flutterBridgeDelegate.requestLogin(source)
    }

    /** Flutter's goods-detail page has drawn its content; a host that waits for it overrides this. */
    fun onFlutterGoodsDetailContentReady() {
    }

    /** Flutter's home video entered or left full screen; a host that adapts to it overrides this. */
    fun onFlutterHomeVideoFullscreen(fullscreen: Boolean) {
    }

    fun onFlutterHomeMemberRegister(
        url: String,
        bootstrap: FlutterBootstrapContext,
        callback: (String) -> Unit
    ): Boolean = flutterBridgeDelegate.openMemberRegistration(url, bootstrap, callback)

    /** The order flow of an `/order-flow` page has completed. */
    fun finishOrderFlow() {
        hostActivity().finish()
    }
}
