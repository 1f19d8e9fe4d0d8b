package com.norvovia.bean

/**
 * The home template in use (get_inusetemplate). tempJson is a JSON string holding the array of
 * TempJsonBean modules. isChain and isChainShop are not sent by the server: the app sets them from
 * applyid (14 chain, 16 chain shop) before caching.
 */
data class InuseTemplateBean @JvmOverloads constructor(
    val title: String? = null,
    val applyid: Int? = null,
    val tempJson: String? = null,
    val pageBgType: Int? = null,
    val pageBgColor: String? = null,
    val pageBgImage: String? = null,
    val pageBgShowType: Int? = null,
    val topicIsPvGlobal: Boolean? = null,
    var isChain: Boolean? = null,
    var isChainShop: Boolean? = null,
    val roomnum: String? = null, // 直播间号
    val biologicalSettingsSecondary: Boolean? = null,
    val frequencyLiveAccess: Int? = null,
    val isFold: Boolean? = null, // 悬浮导航是否折叠
    val isHidden: Boolean? = null, // 悬浮导航是否隐藏
)
