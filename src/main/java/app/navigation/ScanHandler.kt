/*
 * Turns a scanned link into one outcome and then carries it out. processScanCode first resolves
 * the link: a debug-build custom scheme is rewritten locally, and any other link is sent with the
 * room id and region to TopicRepository.matchAppLink, whose bean is mapped by its linkType to a
 * ScanResult. handleResult then acts on that result: it opens an H5 or agent screen, binds an
 * agent code, asks for confirmation when the code belongs to a different live room, or shows an
 * error toast. The saved first zbid is shared state: several branches write it before navigating
 * or binding, and bindAgent reads it back to build its request.
 */
package app.navigation

import android.app.Activity
import appcontext.AppContextHolder
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.ShareTokenLinkUtils
import app.dialog.DialogUtils
import app.liveroom.notify.EventBus as EventBusUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserPrefs
import app.net.request.TopicRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 统一扫码/链接处理工具类。
 *
 * 封装所有扫码后的处理逻辑。
 *
 * 使用方式：
 *   lifecycleScope.launch {
 *       ScanHandler.processScanCode(url, region, zbid, activity, callback)
 *   }
 */
object ScanHandler {

    /** 扫码操作回调：确认动作完成（如绑定成功）后触发，用于通知调用方更新 UI */
    interface ScanCallback {
        /**
         * Called only by bindAgent after a successful bind response. Navigation branches, failures
         * and cancelled dialogs never call it.
         */
        fun onConfirm()
    }

    /**
     * 扫码结果（纯数据，由 [resolveMatchLink] 产出）。
     * 由 [handleResult] 统一执行副作用。
     */
    sealed class ScanResult {
        /** 跳转到普通 H5 页面（linkType 0 / 1 / 5 / 其他） */
        data class OpenH5(val url: String, val bean: AppMatchLinkBean) : ScanResult()
        /** 跳转到代理码页面（linkType 2 / 4 / 6） */
        data class OpenAgent(val url: String, val encryId: String?, val bean: AppMatchLinkBean) : ScanResult()
        /** 直接绑定代理码（linkType 3，同直播间，不需要再次确认） */
        data class BindAgent(
            val link: String,
            val zbId: String?,
            val paramGroup: String?,
            val paramValue: String?
        ) : ScanResult()
        /** 不同直播间，弹窗确认后绑定或跳转（linkType 3 / 4） */
        data class ShowDifferentZbDialog(
            val zbName: String,
            val link: String,
            val isBind: Boolean,
            val zbId: String?,
            val paramGroup: String?,
            val paramValue: String?
        ) : ScanResult()
        /** 错误信息，以 Toast 展示 */
        data class Error(val message: String) : ScanResult()
    }

    /**
     * 解析扫码链接，返回 [ScanResult]。
     *
     * 处理 `vzantest://` 自定义 scheme、网络请求及 linkType 解析。
     * 不弹窗、不跳转页面，副作用交由 [handleResult] 执行。
     */
    private suspend fun resolveMatchLink(url: String, appname: String, zbid: String): ScanResult {
        // 自定义 scheme 特殊处理（测试包），直接打开，无需网络请求
        if (url.startsWith("vzantest://") && AppContextHolder.isDebuggableBuild()) {
            val realUrl = url.replace("vzantest://", "https://")
            ToastUtils.showMessageIfNotNull("打开链接：$realUrl")
            // A bare bean holding just the link gives OpenH5 the bean it needs for
            // saveZbIdFromLink.
            val bean = AppMatchLinkBean()
            bean.link = realUrl
            return ScanResult.OpenH5(realUrl, bean)
        }
        // zbid may be an empty string. The link is passed through ShareTokenLinkUtils.format
        // before it is sent, and appname is submitted under the key "region".
        val params = HashMap<String, String>().apply {
            put("zbid", zbid)
            put("link", ShareTokenLinkUtils.format(url))
            put("region", appname)
        }
        return try {
            val bean = TopicRepository.matchAppLink(params)
            if (bean!!.isSuccess) {
                // A successful response without a data object produces an error result rather than
                // a navigation.
                val data = bean.dataBean ?: return ScanResult.Error("dataObj为null")
                toScanResult(data)
            } else {
                ScanResult.Error(bean.msg ?: "接口异常")
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine stops instead of showing the
            // network-error toast. Any other exception from the request becomes that toast.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ScanResult.Error("网络异常，请稍后重试")
        }
    }

    /**
     * 根据 [ScanResult] 执行副作用（跳转页面、弹窗、绑定 API）。
     *
     * @param result resolveMatchLink 产出的结果
     * @param activity  UI 操作的宿主 Activity
     * @param callback  绑定成功后的回调（可选）
     */
    private suspend fun handleResult(result: ScanResult, activity: Activity?, callback: ScanCallback?) {
        // The when covers every ScanResult subtype, so a new subtype needs a branch here. With a
        // null activity, the two navigation branches skip the screen but still save the zbid.
        when (result) {
            is ScanResult.OpenH5 -> {
                activity?.let { IntentUtils.startH5TopicLiveActivity(it, result.url) }
                saveZbIdFromLink(result.bean)
            }
            is ScanResult.OpenAgent -> {
                activity?.let { IntentUtils.startAgentActivity(it, result.url, result.encryId) }
                saveZbIdFromLink(result.bean)
            }
            is ScanResult.BindAgent -> {
                bindAgent(result.link, result.zbId, result.paramGroup, result.paramValue, callback)
            }
            is ScanResult.ShowDifferentZbDialog -> {
                showDifferentZbDialog(result, activity, callback)
            }
            is ScanResult.Error -> {
                ToastUtils.showMessageIfNotNull(result.message)
            }
        }
    }

    /**
     * [AppMatchLinkBean] → [ScanResult] 转换
     */
    private fun toScanResult(dataBean: AppMatchLinkBean): ScanResult {
        // A missing link becomes "", so every result carries a non-null link.
        val link = dataBean.link ?: ""
        // linkType is compared as a string, and a null or unrecognised value falls to the else
        // branch. For example, "3" with isDifferentZb "1" yields the dialog with isBind true,
        // while "4" with the same flag yields it with isBind false.
        return when (dataBean.linkType) {
            "0", "5" -> ScanResult.OpenH5(link, dataBean)
            "1" -> ScanResult.OpenH5(link, dataBean)
            "2" -> ScanResult.OpenAgent(link, UserPrefs.getEncryId(), dataBean)
            "3" -> {
                val attr = dataBean.linkAttr
                if (attr?.isDifferentZb == "1") {
                    ScanResult.ShowDifferentZbDialog(dataBean.linkAttr?.zbName ?: "", link, true, dataBean.zbId, dataBean.paramGroup, dataBean.paramValue)
                } else {
                    // The zbid is saved before the result is returned. bindAgent builds its zbId
                    // parameter from loadFirstZbid.
                    LiveRoomNotificationUtils.saveFirstZbid(dataBean.zbId)
                    ScanResult.BindAgent(link, dataBean.zbId, dataBean.paramGroup, dataBean.paramValue)
                }
            }
            "4" -> {
                val attr = dataBean.linkAttr
                // A null linkAttr counts as the same room, so linkType 4 opens the agent page
                // directly.
                if (attr != null && attr.isDifferentZb == "1") {
                    ScanResult.ShowDifferentZbDialog(attr.zbName ?: "", link, false, dataBean.zbId, dataBean.paramGroup, dataBean.paramValue)
                } else {
                    ScanResult.OpenAgent(link, UserPrefs.getEncryId(), dataBean)
                }
            }
            "6" -> {
                // Only linkType 6 reads getAgentEncryId. Types 2 and 4 read getEncryId.
                ScanResult.OpenAgent(link, UserPrefs.getAgentEncryId(), dataBean)
            }
            else -> {
                ScanResult.OpenH5(link, dataBean)
            }
        }
    }

    /**
     * 扫码后统一处理入口。
     *
     * 处理 `vzantest://` 自定义 scheme、网络请求及 linkType 分支：
     *   linkType 0/1/5 → H5 页面
     *   linkType 2    → AgentActivity
     *   linkType 3    → 检查 linkAttr.isDifferentZb：
     *       isDifferentZb=1 → 提示不同直播间，确认后绑定代理码
     *       isDifferentZb≠1 → 直接绑定代理码
     *   linkType 4    → 检查 linkAttr.isDifferentZb：
     *       isDifferentZb=1 → 提示不同直播间，确认后跳转 AgentActivity
     *       isDifferentZb≠1 → 直接 AgentActivity
     *   linkType 6    → AgentActivity，使用 UserPrefs.getAgentEncryId()
     *   其他          → H5 页面
     *
     * @param url      扫码链接
     * @param appname  平台标识，作为 region 参数提交
     * @param zbid     直播间 ID，可为空字符串
     * @param activity UI 操作的宿主 Activity
     * @param callback 绑定成功后的回调（可选）
     */
    suspend fun processScanCode(
        url: String,
        appname: String,
        zbid: String,
        activity: Activity?,
        callback: ScanCallback? = null
    ) {
        // Resolution must finish before handling starts, because handleResult only acts on the
        // finished ScanResult.
        val result = resolveMatchLink(url, appname, zbid)
        handleResult(result, activity, callback)
    }

    /**
     * 根据链接信息保存 zbid：
     *   1. bean.zbId — 接口直接返回
     *   2. paramGroup=="zbid" → 从 paramValue 提取
     */
    fun saveZbIdFromLink(bean: AppMatchLinkBean) {
        // The first matching branch wins. A non-empty bean.zbId other than "0" is preferred. Only
        // if that is missing does paramGroup "zbid" use paramValue, under the same empty and "0"
        // checks. For example, zbId "0", paramGroup "zbid" and paramValue "123" save "123". If
        // neither branch matches, nothing is saved.
        when {
            !bean.zbId.isNullOrEmpty() && bean.zbId != "0" -> {
                LiveRoomNotificationUtils.saveFirstZbid(bean.zbId)
            }
            bean.paramGroup == "zbid" -> {
                if (!bean.paramValue.isNullOrEmpty() && bean.paramValue != "0")
                    LiveRoomNotificationUtils.saveFirstZbid(bean.paramValue)
            }
        }
    }

    /**
     * 显示不同直播间代理码弹窗。
     * 用户点击确认 → 绑定或跳转，并保存目标直播间 zbId。
     */
    private fun showDifferentZbDialog(
        result: ScanResult.ShowDifferentZbDialog,
        activity: Activity?,
        callback: ScanCallback?
    ) {
        // Without an activity no dialog is shown, so the result is dropped with no toast and no
        // callback.
        activity?.let { act ->
            DialogUtils.showConfirmDialog(
                act,
                "识别到 ${result.zbName} 直播间代理码",
                "您扫描的二维码属于 ${result.zbName} 直播间，继续操作将为您绑定该代理并切换至该直播间。",
                "绑定并跳转",
                "取消",
                R.color.checkout_confirm_bg_color,
                R.color.checkout_cancel_bg_color,
                onConfirm = {
                    confirmBindAndSwitch(result, act, callback)
                }
            )
        }
    }

    /**
     * 点击确认后的绑定/跳转逻辑。
     */
    private fun confirmBindAndSwitch(
        result: ScanResult.ShowDifferentZbDialog,
        activity: Activity,
        callback: ScanCallback?
    ) {
        // isBind is true for linkType 3 and false for linkType 4. The dialog's confirm handler is
        // not suspending, so a coroutine is launched to call the suspend bindAgent. The target
        // zbId is saved first so that bindAgent's loadFirstZbid picks it up.
        if (result.isBind) {
            MainScope().launch {
                LiveRoomNotificationUtils.saveFirstZbid(result.zbId)
                bindAgent(result.link, result.zbId, result.paramGroup, result.paramValue, callback)
            }
        } else {
            // 直接跳转
            LiveRoomNotificationUtils.saveFirstZbid(result.zbId)
            // The agent page opens with getEncryId, the same id the same-room linkType 4 path
            // uses.
            IntentUtils.startAgentActivity(activity, result.link, UserPrefs.getEncryId())
        }
    }

    /**
     * 绑定代理码，绑定成功后发送通知以刷新 UI。
     * 供 BindAgent 与需绑定的不同直播间弹窗共用。
     */
    private suspend fun bindAgent(
        link: String,
        zbId: String?,
        paramGroup: String?,
        paramValue: String?,
        callback: ScanCallback?
    ) {
        // The request's zbId comes from the saved first zbid, or "" if none is saved. This is why
        // callers save the target zbid before binding.
        val zbid = LiveRoomNotificationUtils.loadFirstZbid() ?: ""
        val map = HashMap<String, String>()
        map["path"] = link
        map["zbId"] = zbid
        try {
            val bean = TopicRepository.bindAgentCode(map)
            if (bean!!.isSuccess) {
                ToastUtils.showMessageIfNotNull("绑定成功")
                // The event is posted before the callback so that listeners can refresh. The
                // numeric code is what receivers match on.
                EventBusUtils.post(
                    MessageEvent(655378, 0)
                )
                callback?.onConfirm()
            } else {
                // On a failed response only a toast appears, and the callback is not called.
                ToastUtils.showMessageIfNotNull(bean.msg ?: "绑定失败")
            }
        } catch (e: Exception) {
            // Any exception, including cancellation, is swallowed here. The user sees a generic
            // network message and the callback is not called.
            e.printStackTrace()
            ToastUtils.showMessageIfNotNull("网络异常，请稍后重试")
        }
    }
}
