/*
 * Requests one page of topic viewing history and emits either the list or an error message into
 * the view model's flows.
 */
package com.norvovia.viewmodel

import app.content.request.ApiClientHolder
import app.melrarix.SpUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.bean.HistoryTopicBean

class TopicViewingHistoryLoader(
    private val pageIndex: Int,
    private val pageSize: Int,
    private val model: HomeViewModel
) {
    suspend fun load() {
        val params = HashMap<String, String>().apply {
            put("pageindex", pageIndex.toString())
            put("pagesize", pageSize.toString())
            put("cookieVal", SpUtils.getString("vz_encryid", ""))
            // For the audit version the request also sends isDemo=1.
            if (UserSession.isAuditVersion()) put("isDemo", "1")
        }
        val result = ApiClientHolder.getTopicViewingHistory(params)
        // Loading is hidden only for page 1; later pages leave it as it is.
        if (pageIndex == 1) model.hideLoading()
        if (result.isSuccess) {
            // Null data is emitted as an empty list, so collectors always receive a list on
            // success.
            model.topicHistoryFlow().emit(result.dataObj as List<HistoryTopicBean>? ?: emptyList())
        } else {
            model.errorMessageFlow().emit(result.msg ?: "接口异常")
            // The toast appears only when msg is non-null, while the error flow falls back to its
            // own text.
            ToastUtils.showMessageIfNotNull(result.msg)
        }
    }
}
