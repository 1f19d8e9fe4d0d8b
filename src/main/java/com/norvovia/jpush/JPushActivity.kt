/*
 * Handles a tapped JPush notification. It takes the payload from the intent's data URI or, failing
 * that, the "JMessageExtra" extra, and parses the nested n_extras JSON for type and link. If
 * HomeActivity is already in the stack it opens the link directly; otherwise it starts
 * HomeActivity with type and link. It then reports the open to JPush and closes itself, with a
 * transparent, undimmed window.
 */
package com.norvovia.jpush

import android.net.Uri
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityJpushBinding
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.Logger2
import org.json.JSONException
import org.json.JSONObject

class JPushActivity : BaseActivity<JPushViewModel, ActivityJpushBinding>() {
    // 推送中msg_id对应的key
    private val messageIdKey = "msg_id"

    // 推送中rom_type对应的key
    private val romTypeKey = "rom_type"

    // 透传消息参数key
    private val extrasKey = "n_extras"

    override fun createViewBinding(): ActivityJpushBinding {
        return ActivityJpushBinding.inflate(layoutInflater)
    }

    override fun initView() {
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // 去掉背景
        window.setDimAmount(0f)

        // The data URI wins, and the extra is read only when there is no URI.
        val link = when {
            intent.data != null -> intent.data.toString()
            else -> null
        }
        var pushExtra: String? = link

        val extrasJson = if(TextUtils.isEmpty(pushExtra) && intent.extras != null){
        intent.extras!!.getString("JMessageExtra")
    }else{
        pushExtra
    }
        // With no payload there is nothing to route, so the activity closes at once.
        if (TextUtils.isEmpty(extrasJson)) {
            finish()
            return
        }
        try {
            JPushInterface.setBadgeNumber(this, 0)
            val jsonObject = JSONObject(extrasJson)
            // A missing or non-object n_extras makes the JSONObject constructor below throw, so
            // the catch closes the activity without routing or reporting.
            val nExtras = jsonObject.optString(extrasKey)
            // optInt gives 0 when rom_type is absent.
            val romType = jsonObject.optInt(romTypeKey).toByte()
            val messageId = jsonObject.optString(messageIdKey)

            val bodyJson = JSONObject(nExtras)
            val type = bodyJson.optString("type")
            val link = bodyJson.optString("link")
            runCatching {
                val zbid = Uri.parse(link).getQueryParameter("zbid")
                    ?.trim()
                if (!zbid.isNullOrEmpty()) {
                   LiveRoomNotificationUtils.saveFirstZbid(zbid)
                }
            }
            Logger2.debug("======link=====${link}")

            //当前是否有主页面
            if (ActivityStack.hasActivity(HomeActivity::class.java)){
                Logger2.debug("======link=====当前有主页面")
                // Only these three types navigate here; any other type just reports and closes.
                when(type){
                    "h5", "live", "order" -> {
                        if (link != null) {
                            IntentUtils.startH5TopicLiveActivity(this, link)
                        }
                    }
                }
            }else{
                HomeActivity.startHomeActivity(this, type!!, link!!)
            }


            // Reached only after parsing and routing succeed.
            JPushInterface.reportNotificationOpened(this, messageId, romType)
            finish()
        } catch (e: JSONException) {
            Logger2.error("TAG", "parse notification error" + e)
            finish()
        }
    }

    override fun initData() {
    }

    override fun getViewModelClass(): Class<JPushViewModel> = JPushViewModel::class.java
}
