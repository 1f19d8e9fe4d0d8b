package com.norvovia.bean

/**
 * One carousel image of the decoration module, its page background and the link it opens.
 * backgroundSrcType is "color", "image" or "linear".
 */
data class SliderImageBean @JvmOverloads constructor(
    val imgUrl: String? = null,
    val background: String? = null,
    val backgroundType: Int? = null,
    val backgroundSrcType: String? = null,
    val backgroundSetting: BackgroundSettingBean? = null,
    val link: String? = null,
    val linkType: Int? = null,
    val itemId: String? = null,
    val appId: String? = null, // 小程序 appid
    val appUsername: String? = null, // 小程序原始 id
)
