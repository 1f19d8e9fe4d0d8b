/*
 * Holds the data for one swipe card in a Kotlin data class. Every property is nullable and
 * defaults to null, so any subset can be missing. The properties cover images, text, links, card
 * and label colours and gradients, nested item lists, and floating-navigation fields.
 */
package com.norvovia.bean

import kotlin.jvm.JvmOverloads

data class SwipeItemBean @JvmOverloads constructor(
    val imgUrl: String? = null,//背景图
    val thumbnail: String? = null,
    val sort: Int? = null,//排序
    val appId: String? = null,
    val hotzones: List<HotzoneBean>? = null,
    val model: String? = null,
    val source: String? = null,
    val title: String? = null,//标题
    val tagname: String? = null,//标签
    val subtitle: String? = null,//副标题
    val subTextColor: String? = null,//副标题颜色
    val showMore: Boolean? = null,//显示查更多
    val linkType: Int? = null,
    val link: String? = null,//web链接
    val appUsername: String? = null,//小程序 id
    val showRule: Int? = null,
    val itemIds: List<String>? = null,//商品id
    val guid: String? = null, //关联id
    val itemId: String? = null,//关联id
    val schemeColor: Int? = null,
    val schemeStyle: String? = null,
    val cardBgStyle: Int? = null,
    val bgColor: String? = null,//卡片背景色
    val bgGradAngle: Int? = null,//背景渐变角度
    val bgGradColor_1: String? = null,//背景渐变色1
    val bgGradPercent_1: Int? = null,//背景渐变色1(%)
    val bgGradColor_2: String? = null,//背景渐变色2
    val bgGradPercent_2: Int? = null,//背景渐变色2(%)
    val labelStyle: Int? = null,
    val labelColor: String? = null,//标签色
    val labelTextColor: String? = null,//标签文字色
    val labelGradAngle: Int? = null,//标签渐变角度
    val labelGradColor_1: String? = null,//标签渐变色1
    val labelGradPercent_1: Int? = null,//标签渐变色1(%)
    val labelGradColor_2: String? = null,//标签渐变色2
    val labelGradPercent_2: Int? = null,//标签渐变色2(%)
    val items: List<CombinationItemBean>? = null,//商品搭配
    var topicItems: List<TopicBean>? = null,//话题商品
    var shopItems: List<List<ShopBean>>? = null,
    val sortNo: Int? = null, // 排序号
    val img: String? = null, // 悬浮导航图标
    val status: Int? = null, // 悬浮导航状态
    val desc: String? = null, // 悬浮导航文案
    val tid: String? = null, // 悬浮导航关联 id
    val url: String? = null, // 悬浮导航跳转地址
)
