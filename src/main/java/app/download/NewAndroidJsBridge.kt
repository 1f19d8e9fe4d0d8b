/*
 * Exposes methods to page JavaScript for a closeWindow hook, opening a payment URI in an external
 * app, and launching a WeChat mini program. The bridge holds its fragment only weakly. It looks up
 * the activity on first use and caches it, and builds a WeChat API object from that activity
 * lazily. Toast feedback is launched in the activity's lifecycleScope, which runs on the main
 * thread and is cancelled with the activity, instead of running on the JavaScript bridge thread.
 */
package app.download

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebView
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.viewmodel.BaseWebViewViewModel
import appcontext.AppContextHolder
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class NewAndroidJsBridge(fragment: Fragment) {
    private val fragmentRef = WeakReference(fragment)
    private val activityLazy: Lazy<FragmentActivity?> = lazy {
        fragmentRef.get()?.activity
    }
    /**
     * Evaluated once, so if the activity was finishing at first access, weChatApi stays null
     * afterwards.
     */
    private val wxApiLazy: Lazy<IWXAPI?> = lazy {
        if (activityLazy.value?.isFinishing == true) {
            null
        } else {
            Logger2.debug(LOG_TAG, "mWeChatAPI")
            // The third argument asks the WeChat SDK to check the app signature.
            WXAPIFactory.createWXAPI(activityLazy.value, "YOUR_WECHAT_APP_ID", true)
        }
    }

    val fragment: Fragment?
        get() = fragmentRef.get()

    val activity: FragmentActivity?
        get() = activityLazy.value

    val weChatApi: IWXAPI?
        get() = wxApiLazy.value

    val viewModel: BaseWebViewViewModel?
        get() = fragmentRef.get()?.let { frag ->
            ViewModelProvider(frag).get(BaseWebViewViewModel::class.java)
        }

    val webContainer: android.webkit.WebView?
        get() = (fragmentRef.get() as? BaseWebViewFragment<*, *>)?.webView

    val webView: WebView?
        get() = (fragmentRef.get() as? BaseTbsWebViewFragment<*, *>)?.webView

    @JavascriptInterface
    fun closeWindow() {
        // Toasts are shown only in non-production builds
        if (!"exampleProd".contains("Prod")) {
            // If the activity is gone, the null-safe chain skips the toast.
            activityLazy.value?.lifecycleScope?.launch {
                ToastUtils.showMessageIfNotNull("closeWindow事件")
            }
        }
    }

    @JavascriptInterface
    fun jumpAlipay(s: String?) {
        run {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri = Uri.parse(s)
            val viewIntent = Intent(Intent.ACTION_VIEW, uri)
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing component and selector means the intent is resolved only from its URI and
            // the BROWSABLE category, so it can reach only activities that accept links from a
            // browser.
            viewIntent.component = null
            viewIntent.selector = null
            // With no activity, nothing is started, but the debug log below still runs.
            activityLazy.value?.startActivity(viewIntent)
            Logger2.debug(LOG_TAG, "lakala-jumpAlipay prePayTn: $uri")
        }
        if (!"exampleProd".contains("Prod")) {
            activityLazy.value?.lifecycleScope?.launch {
                ToastUtils.showMessageIfNotNull("跳转拉卡拉支付宝小程序支付")
            }
        }
    }

    @JavascriptInterface
    fun jumpWxApplet(userName: String, path: String, universalLink: String, miniprogramType: Int) {
        // Built on each call from the application context, independent of the lazily cached
        // weChatApi.
        val createWXAPI: IWXAPI =
            WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "YOUR_WECHAT_APP_ID")
        // The mini program request is sent only when WeChat is installed.
        if (createWXAPI.isWXAppInstalled) {
            run {
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName
                req.path = path
                // The type value from the page is passed to the SDK unchanged.
                req.miniprogramType = miniprogramType
                createWXAPI.sendReq(req)
            }
        } else {
            if (!"exampleProd".contains("Prod")) {
                activityLazy.value?.lifecycleScope?.launch {
                    ToastUtils.showMessageIfNotNull("没有检测到安装微信")
                }
            }
        }
    }

    companion object {
        const val LOG_TAG: String = "NewAndroidInterface ==>"
    }
}
