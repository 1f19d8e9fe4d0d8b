/*
 * Fetches follow info for one zbId, keeping the response data only on success.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.FollowInfoBean
import app.net.request.HomeManager

internal suspend fun fetchFollowInfo(
    zbId: String
): FollowInfoBean? {
    val followInfo = runCatching {
        // The request map holds a single entry under the key zbId.
        HomeManager.getFollowInfo(HashMap<String, String>().apply { put("zbId", zbId) })
    }.getOrNull()
    return if (followInfo?.isSuccess == true) followInfo.dataBean else null
}
