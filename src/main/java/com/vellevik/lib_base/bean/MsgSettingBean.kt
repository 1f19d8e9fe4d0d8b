package com.vellevik.lib_base.bean

/**
 * Push message setting (app-msg-setting view/save). liveStreamAlertEnable is "1" when live alerts
 * are on and "0" or null when they are off. appid is a var because the saver sets it before
 * sending the bean back.
 */
data class MsgSettingBean @JvmOverloads constructor(
    var appid: String? = null,
    val liveStreamAlertEnable: String? = null,
    val liveSubscribe: List<LiveSubscribeBean>? = null,
)
