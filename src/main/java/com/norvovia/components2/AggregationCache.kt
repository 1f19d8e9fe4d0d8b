/*
 * Holds Compose snapshot state for three paged lists (topics, channels and mini videos) plus
 * shared selection, error and search fields. Each list has its own page number, loading, load-more
 * and has-more flags, so composables that read a property recompose whenever it is reassigned.
 */
package com.norvovia.components2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean

class AggregationCache {

    var selectedIndex by mutableIntStateOf(0)

    var errorMessage by mutableStateOf<String?>(null)

    var showSearch by mutableStateOf(false)

    var searchText by mutableStateOf("")

    // 话题列表
    var topicList by mutableStateOf<List<TopicBean>>(emptyList())
    // 分类
    var topicCategoryList by mutableStateOf<List<CategoryBean>>(emptyList())
    // 分页
    var topicTypeIndex by mutableIntStateOf(0)
    /**
     * Page counters start at 1, while the type indexes start at 0.
     */
    var topicPage by mutableIntStateOf(1)
    // UI 状态
    var topicLoading by mutableStateOf(false)
    var topicLoadingMore by mutableStateOf(false)
    // 是否有更多，初始有
    var topicHasMore by mutableStateOf(true)

    /**
     * Channels keep only paging fields, with no category list or type index. Lists here must be
     * replaced with new list values, because mutableStateOf notifies readers on reassignment and
     * not on changes made inside a list.
     */
    var channelList by mutableStateOf<List<ChannelBean>>(emptyList())
    var channelPage by mutableIntStateOf(1)
    var channelLoading by mutableStateOf(false)
    var channelLoadingMore by mutableStateOf(false)
    var channelHasMore by mutableStateOf(true)

    var miniList by mutableStateOf<List<MiniVideoBean>>(emptyList())
    var miniCategoryList by mutableStateOf<List<CategoryBean>>(emptyList())
    var vodTypeIndex by mutableIntStateOf(0)
    var miniPage by mutableIntStateOf(1)
    var miniLoading by mutableStateOf(false)
    var miniLoadingMore by mutableStateOf(false)
    var miniHasMore by mutableStateOf(true)
}
