package com.norvovia.components2

import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean

/**
 * 所有可能需要缓存的字段都放在这里
 */
data class AggregationStoreCache(

    // ===== Topic =====
    val topicCategoryList: List<CategoryBean>? = null,
    val topicList: List<TopicBean>? = null,
    val topicTypeId: Int? = null,

    // ===== Channel =====
    val channelList: List<ChannelBean>? = null,

    // ===== Mini =====
    val miniCategoryList: List<CategoryBean>? = null,
    val miniList: List<MiniVideoBean>? = null,
    val vodTypeId: Int? = null

)
