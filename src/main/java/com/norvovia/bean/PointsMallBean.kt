package com.norvovia.bean

import androidx.compose.runtime.Immutable

@Immutable
data class PointsMallBean @JvmOverloads constructor(
    val id: Int? = null, // 兑换列id
    val type: Int? = null, // 类型
    val title: String? = null, // 标题
    val subTitle: String? = null, // 副标题
    val intro: String? = null, // 描述
    val priceStr: String? = null, // 价格
    val typeName: String? = null, // 类型
    val termType: Int? = null, // 有效期限
    val termTypeName: String? = null, // 有效期限名称
    val status: Int? = null, // 状态
    val awardId: Int? = null, // 奖品ID
    val awardName: String? = null, // 奖品名称
    val awardItem: AwardItemBean? = null, // 奖品详情
    val imgUrl: String? = null, // 展示图片
    val exchangePrice: Int? = null, // 兑换价格
    val exchangeStock: Int? = null, // 兑换库存
    val ableExchangeStock: Int? = null, // 可兑换的库存
    val hadExchangeStock: Int? = null, // 已兑换库存
    val cashedStock: Int? = null, // 兑现库存
    val exchangeLimit: Int? = null, // 兑换限制数量
    val exchangeType: Int? = null, // 兑换类型
    val consumptionType: Int? = null, // 消费类型
    val price: String? = null, // 价格
    val requiredNum: Int? = null, // 所需数量
    val rewardMoney: String? = null, // 返利值
    val isShowExchangeStock: Int? = null, // 是否展示兑换库存
    val canExchange: Boolean? = null, // 是否可以兑换
    val activityId: Int? = null, // 活动id
    val recommend: Int? = null, // 推荐标识
    val sortId: Int? = null,
    val campId: Int? = null,
    val balance: String? = null, // 余额
    val lineType: Int? = null,
    val dueTimeType: Int? = null, // 到期时间类型
    val visibleType: Int? = null, // 可见类型
    val activityClassId: Int? = null,
    val activityClassName: String? = null,
    val startTime: String? = null, // 开始时间
    val endTime: String? = null, // 结束时间
    val createTime: String? = null, // 创建时间
    val recommendCount: Int? = null // 推荐数量
)
