/*
 * Routes a numeric component type, plus URL and id fields, to one destination: a live-room lookup,
 * a Flutter page, a WXAPI mini program launch, or an H5 topic-live activity. navigateTo and
 * navigateToPage share the type constants. For types they do not handle directly, they use the
 * mini program set, or else buildUrl followed by openTopicLive. The live product, search and topic
 * helpers build paths and then call openTopicLive. Screen launches need an Activity context and
 * otherwise return silently, and the live lookup and topic work run in new IO-dispatcher coroutine
 * scopes that are not tied to any lifecycle.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import app.net.request.HomeManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.utils.IntentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ComponentNavigator {

    const val TYPE_NONE = 0
    const val TYPE_LIVE_ROOM = 7
    const val TYPE_ANCHOR_LIVE = 12
    const val TYPE_GOODS = 4
    const val TYPE_ORDER = 1000

    fun navigateTo(
        context: Context,
        type: Int?,
        legacyUrl: String?,
        pageUrl: String?,
        targetId: String? = null,
        appGhId: String? = null,
        appAppId: String? = null
    ) {
        Logger2.debug("$type$legacyUrl")
        when (type) {
            TYPE_NONE -> {
                return
            }
            // targetId and pageUrl are passed by position as the goodsId and zbid arguments of
            // loadLiveInfo.
            TYPE_LIVE_ROOM, TYPE_ANCHOR_LIVE -> {
                loadLiveInfo(context, targetId, pageUrl)
                return
            }

            else -> {
                // A null type also reaches this branch; contains(null) is false, so it takes the
                // URL path.
                if (miniProgramTypes.contains(type)) {
                    launchMiniProgram(context, appGhId, appAppId, legacyUrl)
                } else {
                    openTopicLive(context, buildUrl(pageUrl, legacyUrl))
                }
            }
        }
    }

    fun navigateToPage(
        context: Context,
        type: Int?,
        legacyUrl: String?,
        pageUrl: String?,
        appGhId: String? = null,
        appAppId: String? = null,
        goodsId: String? = null,
        shopId: String? = null,
        goodsUserId: String? = null
    ) {
        when (type) {
            TYPE_NONE -> {
                return
            }

            // Unlike navigateTo, live types do nothing here.
            TYPE_LIVE_ROOM, TYPE_ANCHOR_LIVE -> {
                return
            }
            TYPE_GOODS->{

                if (goodsId == null){
                    ToastUtils.showMessageIfNotNull("")
                    return
                }
                // goodsId is required, a blank or null shopId is sent as "0", and blank optional
                // values are left out of the map.
                val arguments = buildMap {
                    put("goodsId", goodsId)
                    LiveRoomNotificationUtils.loadFirstZbid()?.takeIf { it.isNotEmpty() }?.let { put("", it) }
                    put("generalizeShopId", shopId?.takeIf { it.isNotEmpty() } ?: "0")
                    goodsUserId?.takeIf { it.isNotEmpty() }?.let { put("", it) }
                    legacyUrl?.takeIf { it.isNotEmpty() }?.let { put("legacyUrl", it) }

                }
                Logger2.debug("============arguments==$arguments")
                // Without an Activity context the goods page is not started.
                val activity = context as? Activity ?: return
                activity.startActivity(
                    FlutterHostActivity.createIntent(
                        activity,
                        FlutterPageSpec("/goods-detail", "sortlist_goods", arguments)
                    )
                )
            }
            TYPE_ORDER -> {
                val activity = context as? Activity ?: return
                activity.startActivity(
                    FlutterHostActivity.createIntent(
                        activity,
                        FlutterPageSpec("/order", "sortlist_order")
                    )
                )
                return
            }

            else -> {
                if (miniProgramTypes.contains(type)) {
                    launchMiniProgram(context, appGhId, appAppId, legacyUrl)
                } else {
                    openTopicLive(context, buildUrl(pageUrl, legacyUrl))
                }
            }
        }
    }

    /**
     * 打开直播商品页。
     */
    fun navigateToLiveProduct(context: Context, goodsDetailBase: String?, productId: String?) {
        if (productId.isNullOrBlank()) return
        // productId and the current millis are joined with no separator, e.g. id 5 at millis 1700
        // gives /live/product-51700.
        val page = "/live/product-$productId${System.currentTimeMillis()}"
        val target = buildUrl(goodsDetailBase, page) ?: return
        openTopicLive(context, target)
    }

    /**
     * 跳到直播搜索页面。
     */
    fun navigateToLiveSearch(
        context: Context,
        liveBase: String?,
        zbid: String? = null,
        tag: String? = ""
    ) {
        // An explicit zbid takes priority; otherwise the first stored zbid is used, and nothing
        // happens if neither is present or the base is blank.
        val liveId = zbid ?: LiveRoomNotificationUtils.loadFirstZbid()
        if (liveBase.isNullOrBlank() || liveId.isNullOrBlank()) return
        val target = liveBase.trimEnd(*charArrayOf()) + "/live/SearchList-$liveId$tag"
        openTopicLive(context, target)
    }

    fun navigateToTopic(
        context: Context,
        goodsDetailBase: String?,
        topicId: String?,
        topicGoodId: String? = null,
        topicType: Int? = null
    ) {
        if (topicId.isNullOrBlank()) return

        // Runs on the IO dispatcher, so the network call does not block the caller, and
        // navigateToTopic returns before navigation happens.
        CoroutineScope(Dispatchers.IO).launch {
            try {

                // A topicGoodId of "0" counts as absent; otherwise the topic action must succeed
                // first, and a failure shows the server message and stops navigation.
                if (!topicGoodId.isNullOrBlank() && topicGoodId != "0") {
                    val ret = HomeManager.postTopicAction(
                        goodsDetailBase,
                        hashMapOf("" to topicGoodId)
                    )
                    if (!ret.isSuccess) {
                        ToastUtils.showMessageIfNotNull(ret.msg ?: "")
                        return@launch
                    }
                }
                // Only type 0 opens the introduce page; any other value, including null, opens the
                // generic page path.
                val livePath = when (topicType) {
                    TYPE_NONE -> {
                        "/live/LiveIntroduce-$topicId${System.currentTimeMillis()}"
                    }

                    else -> {
                        "/live/page/$topicId${System.currentTimeMillis()}"
                    }
                }

                val target = buildUrl(goodsDetailBase, livePath) ?: return@launch
                openTopicLive(context, target)
            } catch (e: Exception) {
                // Failures from the request or from opening the page are only logged, with no
                // message shown to the user.
                Logger2.debug("navigateToTopicFromFlutter error: ${e.message}")
            }
        }
    }

    fun launchMiniProgram(
        context: Context,
        ghId: String?,
        appId: String?,
        path: String?
    ) {
        val targetAppId = ""
        if (targetAppId.isEmpty() && ghId.isNullOrEmpty()) {
            ToastUtils.showMessageIfNotNull("")
            return
        }
        // appId and path must both be non-empty before a request is built; ghId becomes the mini
        // program userName.
        if (appId.isNullOrEmpty()) {
            ToastUtils.showMessageIfNotNull("")
            return
        }
        if (path.isNullOrEmpty()) {
            ToastUtils.showMessageIfNotNull("")
            return
        }

        val api = WXAPIFactory.createWXAPI(context, targetAppId)
        Logger2.debug("=========")

        val req = WXLaunchMiniProgram.Req().apply {
            userName = ghId
            this.path = path.takeIf { it.isNotEmpty() } ?: ""
            miniprogramType = 0
        }
        api.sendReq(req)
    }

    /**
     * Does nothing when the target is blank or the context is not an Activity.
     */
    fun openTopicLive(context: Context, target: String?) {
        if (target.isNullOrBlank()) return
        val activity = context as? Activity ?: return
        IntentUtils.startH5TopicLiveActivity(activity, target)
    }

    fun buildUrl(base: String?, path: String?): String? {
        if (path.isNullOrBlank()) return null
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path
        }
        val root = base?.trimEnd(*charArrayOf()) ?: return null
        return when {
            path.startsWith("/") -> root + path
            else -> "$root/$path"
        }
    }

    /**
     * Type values that navigateTo and navigateToPage send to launchMiniProgram instead of
     * openTopicLive.
     */
    val miniProgramTypes = setOf(14)

    /**
     * Starts handleFocus in a fresh IO scope, so the caller returns before it finishes.
     */
    private fun loadLiveInfo(context: Context,goodsId:String?,zbid:String?) {
        CoroutineScope(Dispatchers.IO).launch {

            PrivateDomainTrafficController.handleFocus(context,goodsId,zbid)
        }
    }
}
