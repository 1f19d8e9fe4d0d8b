/*
 * Fetches a lead-capture setting for a live-room id and either opens an H5 page or publishes a
 * popup state for the UI. handleFocus resolves the id, requestDetail loads the setting, and
 * dispatchSetting branches on qrCodeType. Only the popup branches change the shared state. The
 * observer reads it through uiState and is expected to call resetState when the popup closes.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils
import app.net.request.HomeManager
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.utils.IntentUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PrivateDomainTrafficController {
    private const val TAG = "PrivateDomainTraffic"

    private const val REAL_TIME_CUSTOMER_SERVICE_TYPE = "real_time_customer_service"
    private const val AGENT_CARD_TYPE = "agent_card"
    private const val JUMP_LINK_TYPE = "jump_link"
    private const val SOURCE_CODE = "7"
    private const val CHAT_SESSION_PATH = "/customerservice/h5/chat-session"

    private val mutableState = MutableStateFlow<PrivateDomainTrafficState>(PrivateDomainTrafficState.IdleState)
    val uiState: StateFlow<PrivateDomainTrafficState> = mutableState.asStateFlow()

    // 重置为空闲状态
    fun resetState() {
        mutableState.value = PrivateDomainTrafficState.IdleState
    }

    // 获取设置数据，且处理跳转(必须等到数据请求结束)
    suspend fun handleFocus(context: Context, zbId: String? = null, source: String? = null) {
        
        // A null or blank zbId falls back to the first stored id. If that is also blank, no
        // request is made.
        val targetZbid = if (zbId.isNullOrBlank()) {
            LiveRoomNotificationUtils.loadFirstZbid()
        } else {
            zbId
        }
        
        if (targetZbid.isNullOrBlank()) {
            Logger2.w(TAG, "handleFocusUs: zbid is null, abort")
            return
        }

        // A null result means the request failed and a toast was already shown. The state is left
        // unchanged.
        val setting = requestDetail(targetZbid) ?: return
        Logger2.debug("======setting=====$setting")
        dispatchSetting(context, targetZbid, setting , source)
    }

    private suspend fun requestDetail(zbId: String): PrivateDomainTrafficSettingBean? {
        return try {
            val params = hashMapOf(
                "relatedPage" to "store",
                "type" to "consult",
                "zbId" to zbId
            )
            val response = HomeManager.getPrivateDomainTraffic(params)
            // A non-success response toasts the server message, or a default text, and yields
            // null.
            if (response.isSuccess) {
                response.dataBean
            } else {
                ToastUtils.showMessageIfNotNull(response.msg ?: "接口异常")
                Logger2.i(TAG, "postPrivateDomainTrafficDetail failed: code=${response.code}, msg=${response.msg}")
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.i(TAG, "postPrivateDomainTrafficDetail exception: ${e.message}")
            ToastUtils.showMessageIfNotNull(e.message ?: "接口异常")
            e.printStackTrace()
            null
        }
    }

    private suspend fun dispatchSetting(context: Context, zbId: String, setting: PrivateDomainTrafficSettingBean, source: String? = null) {
        Logger2.debug("=======setting==$setting")
        // Link and chat types navigate straight away and leave the state untouched. The agent card
        // type, and any other value including null, publish a popup state instead.
        when (setting.qrCodeType) {
            JUMP_LINK_TYPE -> {
                val rawUrl = setting.qrCodeUrl
                if (rawUrl.isNullOrBlank()) {
                    Logger2.w(TAG, "jump_link: qrCodeUrl is null, abort")
                    return
                }
                // Any existing vzuid or vzlid values are overwritten. For example, "u?vzuid=1"
                // becomes "u?vzuid=<user id>&vzlid=<zbId>".
                var targetUrl = appendQueryParam(rawUrl, "vzuid", VzanSPUtils.getId())
                targetUrl = appendQueryParam(targetUrl, "vzlid", zbId)
                navigateToH5(context, targetUrl)
            }
            REAL_TIME_CUSTOMER_SERVICE_TYPE -> {
                val baseUrl = "$CHAT_SESSION_PATH?zbid=$zbId&source=$SOURCE_CODE"
                // If buildUrl returns null, the plain chat-session path is used.
                val targetUrl = ComponentNavigator.buildUrl(source, baseUrl) ?: baseUrl
                navigateToH5(context, targetUrl)
            }
            AGENT_CARD_TYPE -> mutableState.value = PrivateDomainTrafficState.ShowAgentCard(setting)
            else -> mutableState.value = PrivateDomainTrafficState.ShowPrivateDomainTraffic(setting)
        }
    }

    /**
     * Only an Activity can start the page. Any other context logs the URL and drops it.
     */
    private fun navigateToH5(context: Context, url: String) {
        (context as? Activity)?.let { activity ->
            IntentUtils.startH5TopicLiveActivity(activity, url)
        } ?: run {
            Logger2.w(TAG, "navigateToH5: context is not Activity, ignore url=$url")
        }
    }

    /**
     * Sets a query parameter and returns the new string. A blank base comes back unchanged, and a
     * null base becomes an empty string.
     */
    fun appendQueryParam(base: String?, arg: String, value: String): String {
        if (base.isNullOrBlank()) return base ?: ""
        // The key is matched case-insensitively, and every match is rewritten using the caller's
        // casing. For example, "u?VZUID=5&y=2" with vzuid=9 gives "u?vzuid=9&y=2".
        val pattern = Regex("$arg=([^&]*)", RegexOption.IGNORE_CASE)
        if (pattern.containsMatchIn(base)) {
            return pattern.replace(base, "$arg=$value")
        }
        val pair = "$arg=$value"
        // When a '#' is present, the pair always goes at the end, after the fragment. Only the
        // fragment is checked for '?'. So "a?x=1#/p" becomes "a?x=1#/p?k=v", while "a#/p?y=2"
        // becomes "a#/p?y=2&k=v".
        val fragmentIndex = base.indexOf('#')
        return if (fragmentIndex >= 0) {
            val fragment = base.substring(fragmentIndex)
            if (fragment.contains('?')) {
                "$base&$pair"
            } else {
                "$base?$pair"
            }
        } else {
            // Without a fragment, "a?x=1" becomes "a?x=1&k=v" and "a" becomes "a?k=v".
            if (base.contains('?')) {
                "$base&$pair"
            } else {
                "$base?$pair"
            }
        }
    }
}
