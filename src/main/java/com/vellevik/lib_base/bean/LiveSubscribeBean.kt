package com.vellevik.lib_base.bean

/**
 * One room entry of MsgSettingBean.liveSubscribe. subscribeFlag is "1" when subscribed; it is a
 * var because unsubscribing clears it to "0" in place.
 */
data class LiveSubscribeBean @JvmOverloads constructor(
    val zbId: String? = null,
    var subscribeFlag: String? = null,
)
