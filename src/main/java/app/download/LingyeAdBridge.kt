/*
 * Lets page JavaScript in a web view request a reward video ad and get the ad result back as a
 * JavaScript call. A call to either cjLoadAnShowRewardVideoAd overload moves to the UI thread.
 * From there loadAndShowRewardVideo hands the request to an ad initializer built by reflection,
 * and that initializer's callback passes the result JSON to appCallBackAd, which loads it into the
 * page. The bridge holds its fragment only weakly, and it resolves the activity and the ad
 * initializer once, on first use. Each web view getter returns a view only when the fragment has
 * the matching base type.
 */
package app.download

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebView
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.viewmodel.BaseWebViewViewModel
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import ads.AdInitializer
import java.lang.ref.WeakReference
import org.json.JSONObject

class LingyeAdBridge(fragment: Fragment) {
    private val fragmentRef = WeakReference(fragment)
    /**
     * Resolved on first read and then cached, so a null from a fragment that was not yet attached
     * stays null for the bridge's lifetime.
     */
    private val activityLazy: Lazy<FragmentActivity?> = lazy {
        fragmentRef.get()?.activity
    }
    /**
     * Any failure to find, construct or cast the class yields null, and then ad requests silently
     * do nothing.
     */
    private val adInitializerLazy: Lazy<AdInitializer?> = lazy {
        try {
            Class.forName("com.norvovia.ads.AdInitializerImpl")
                .getDeclaredConstructor()
                .newInstance() as? AdInitializer
        } catch (_: Exception) {
            null
        }
    }

    val fragment: Fragment?
        get() = fragmentRef.get()

    val activity: FragmentActivity?
        get() = activityLazy.value

    fun getAdInitializer(): AdInitializer? = adInitializerLazy.value

    /**
     * Scoped to the fragment, so repeated reads return the same instance while the fragment's
     * ViewModel store lives.
     */
    val viewModel: BaseWebViewViewModel?
        get() = fragmentRef.get()?.let { fragment ->
            ViewModelProvider(fragment).get(BaseWebViewViewModel::class.java)
        }

    val webContainer: android.webkit.WebView?
        get() = (fragmentRef.get() as? BaseWebViewFragment<*, *>)?.webView

    val webView: WebView?
        get() = (fragmentRef.get() as? BaseTbsWebViewFragment<*, *>)?.webView

    /**
     * JavascriptInterface methods run on a WebView background thread, which is why the work is
     * posted to the UI thread.
     */
    @JavascriptInterface
    fun cjLoadAnShowRewardVideoAd(adId: String?, appUserKey: String?) {
        Logger2.debug(LOG_TAG, "cjLoadAnShowRewardVideoAd, rewardId: $adId, userId: $appUserKey")
        activityLazy.value?.runOnUiThread {
            loadAndShowRewardVideo(adId, appUserKey, "")
        }
    }

    /**
     * Same as the two-argument form, but the page supplies the extend value instead of an empty
     * string.
     */
    @JavascriptInterface
    fun cjLoadAnShowRewardVideoAd(adId: String?, appUserKey: String?, extend: String) {
        Logger2.debug(LOG_TAG, "cjLoadAnShowRewardVideoAd, rewardId: $adId, userId: $appUserKey")
        activityLazy.value?.runOnUiThread {
            loadAndShowRewardVideo(adId, appUserKey, extend)
        }
    }

    fun loadAndShowRewardVideo(adId: String?, appUserKey: String?, extend: String) {
        val ad = getAdInitializer()
        ad?.loadRewardAd(adId, appUserKey, extend, activityLazy.value, object : AdInitializer.AdCallback {
            override fun onResult(jo: JSONObject) {
                Logger2.debug(LOG_TAG, "callBackAd, jo: $jo")
                if (!"exampleProd".contains("Prod")) {
                    ToastUtils.showMessageIfNotNull("广告回调: $jo")
                }
                appCallBackAd(jo)
            }
        })
    }

    fun appCallBackAd(json: JSONObject) {
        Logger2.debug(LOG_TAG, "appCallBackAd >>>>>>>>>>>>>>>>>")
        activityLazy.value?.runOnUiThread {
            try {
                Logger2.debug(LOG_TAG, "appCallBackAd, json: $json")
                // The JSON text is spliced in as a JavaScript object literal; for example
                // {"code":0} becomes javascript:loadAdResultCallback({"code":0}).
                val str = "javascript:loadAdResultCallback($json)"
                // Only the getter whose cast matches the fragment returns a view, so the other
                // call is skipped by the null-safe call.
                webView?.loadUrl(str)

                webContainer?.loadUrl(str)
            } catch (e: Exception) {
                Logger2.info(LOG_TAG, "appCallBackAd, e: $e")
            }
        }
    }

    companion object {
        const val LOG_TAG: String = "LingyeAndroidInterface ==>"
    }
}
