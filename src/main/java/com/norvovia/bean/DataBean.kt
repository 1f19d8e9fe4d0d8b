package com.norvovia.bean

import androidx.compose.runtime.Immutable

// ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
// DataBean — 万能 content / component 节点（推荐页各类模块共用）
// ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
/**
 * 推荐页所有内容模块通用的 content/component Bean
 * 字段按模块特性选用，各模块只填充自己需要的部分
 */
@Immutable
data class DataBean @JvmOverloads constructor(
    val error: Boolean? = null,  // 接口是否报错
    val version: Int? = null,  // 数据版本号
    val type: Int? = null,  // 类型

    // ── 搜索区 / 顾问 ──
    val showUser: Boolean? = null,  // 搜索区是否展示用户
    val showViews: Boolean? = null,  // 搜索区是否展示浏览量
    val pos: PosBean? = null,  // 搜索区用户位置信息

    // ── 搜索栏模块（搜索框样式） ──
    val placeholderText: String? = null,  // 占位文案
    val searchStyle: Int? = null,  // 搜索框样式
    val bgColor: String? = null,  // 背景颜色
    val borderColor: String? = null,  // 边框颜色
    val borderStyle: Int? = null,  // 边框样式
    val textPosition: Int? = null,  // 文字位置

    // ── 半天图片 ──
    val content: ContentBean? = null,  // JSON数据内容（半天图片 content）

    // ── 顾问专用字段 ──
    val component: ComponentBean? = null,  // 组件配置
    val list: List<SwipeItemBean>? = null,  // 滑动卡片列表

    // ── 搜索栏 子模块标记 ──
    val guess: Boolean? = null,  // 是否为猜你想卖
    val searchBox: SearchBoxBean? = null,  // 搜索框样式配置
    val searchBoxStyle: SearchBoxStyleBean? = null,  // 搜索框样式
    val sliderStyle: SliderStyleBean? = null,  // 图片轮播样式
    val searchIconList: List<SearchIconBean>? = null,  // 搜索按钮图标配置
    val searchIconColor: String? = null,  // 搜索图标颜色
    val guessTagList: List<GuessTagBean>? = null,  // 猜你想卖标签列表
    val sliderImageList: List<SliderImageBean>? = null,  // 轮播图片列表
    val componentStyle: ComponentStyleBean? = null, // 组件样式

    // ── 半天图片 / 通用布局字段 ──
    val showSet: ShowSetBean? = null, // 显示设置
    val bindRuleSet: BindRuleSetBean? = null, // 装修规则
    val pageContentConfig: PageContentConfigBean? = null,// 装修参数配置

    // ── 互动卡片 ──
    val showType: Int? = null, // 卡片类型
    val showTitle: Boolean? = null, // 是否展示标题
    val showMore: Boolean? = null, // 是否展示 查看更多 入口
    val showSubscript: Boolean? = null, // 是否展示 下标
    val title: String? = null, // 标题

    // ── AI 贴心顾问 ──
    val attach: String? = null,  // 数据关联附件
    val source: Int? = null,  // 搜索类型
    val titlebar: TitlebarBean? = null,  // 标题栏配置

    var topicList: MutableList<TopicBean>? = null,  // 话题列表（两列布局 / 话题卡片）

    val count: Int? = null,

    // ── topic卡片字段 ──
    val showPrice: Boolean? = null, // 是否展示 价格
    val showStock: Boolean? = null, // 是否展示 库存
    val showSubPrice: Boolean? = null, // 是否展示 划线价
    val showSubtitle: Boolean? = null, // 是否展示 副标题
    val showTag: Boolean? = null, // 是否展示 标签

    // ── 选一选购商品 ──
    val isAgentShow: Int? = null, // 是否展示高定 文字提醒
    val itemType: Int? = null, // 添加商品类型
    val itemIds: List<String>? = null, // 推荐商品配置
    val categoryIds: ShopCategoryIdsBean? = null, // 推荐类目配置

    var shopList: MutableList<ShopBean>? = null, // 商品列表

    // ── 带货视频 ──
    val showInfo: ShowInfoBean? = null, // 展示 视频类型
    var pointsMallList: MutableList<PointsMallBean>? = null, // 积分商城商品列表
    var integralTitle: String? = null, // 积分标题

    // ── 导航 ──
    val nav: NavBean? = null,  // 导航组件配置

    // ── 内容轮播组件 ──
    val vodConfig: VodConfigBean? = null,  // vod视频组件配置
    val topicConfig: TopicConfigBean? = null,  // topic话题组件配置
    val channelConfig: ChannelConfigBean? = null,  // channel渠道组件配置
    val swiper: SwiperConfigBean? = null,  // 轮播配置参数
    var combinationList: MutableList<CombinationCardBean>? = null, // 组合内容卡片列表
    var topicShowRuleList: MutableList<String>? = null, // 话题展示规则
    val isShowSearch: Boolean? = null, // 是否展示搜索区
    val guideFollowUpList: List<SwipeItemBean>? = null, // 悬浮导航项
)
