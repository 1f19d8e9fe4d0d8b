/*
 * Holds one combination card's text, link, color, background, label and item-list settings. Every
 * field is nullable and defaults to null, so an instance can be built from only some of them.
 */
package com.norvovia.bean

data class CombinationCardBean @JvmOverloads constructor(
    val model: String? = null,
    val source: String? = null,
    val title: String? = null,
    val tagname: String? = null,
    val subtitle: String? = null,
    val subTextColor: String? = null,
    val showMore: Boolean? = null,
    val linkType: Int? = null,
    val link: String? = null,
    val appUsername: String? = null,
    val showRule: Int? = null,
    val itemIds: List<String>? = null,
    val guid: String? = null,
    val itemId: String? = null,
    val schemeColor: Int? = null,
    val schemeStyle: String? = null,
    val cardBgStyle: Int? = null,
    val bgColor: String? = null,
    val bgGradAngle: Int? = null,
    val bgGradColor_1: String? = null,
    val bgGradPercent_1: Int? = null,
    val bgGradColor_2: String? = null,
    val bgGradPercent_2: Int? = null,
    val labelStyle: Int? = null,
    val labelColor: String? = null,
    val labelTextColor: String? = null,
    val labelGradAngle: Int? = null,
    val labelGradColor_1: String? = null,
    val labelGradPercent_1: Int? = null,
    val labelGradColor_2: String? = null,
    val labelGradPercent_2: Int? = null,
    val items: List<CombinationItemBean>? = null,
    var topicItems: List<TopicBean>? = null,
    var shopItems: List<List<ShopBean>>? = null,
)
