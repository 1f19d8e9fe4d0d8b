package com.norvovia.bean

/**
 * The user's follow (agent / store) binding in a live room (getFollowInfo). A followId that is
 * empty or "0" means nothing is bound.
 */
data class FollowInfoBean @JvmOverloads constructor(
    val followId: String? = null,
    val agentId: String? = null,
    val agentName: String? = null,
    val agentCategoryId: String? = null,
    val followStoreId: String? = null,
    val followStoreName: String? = null,
    val followPhone: String? = null,
    val storeAddress: String? = null,
    val isAgent: Boolean? = null,
    val openStoreDirector: Boolean? = null,
    val openRegionDirector: Boolean? = null,
    val openCompanyDirector: Boolean? = null,
    val storeInfo: StoreInfoBean? = null,
    val zListId: String? = null, // 代理编号
    val stationCode: String? = null, // 门店编号
    val stationName: String? = null, // 门店名称
    val nickname: String? = null, // 代理昵称
    val role: String? = null, // 代理角色
)
