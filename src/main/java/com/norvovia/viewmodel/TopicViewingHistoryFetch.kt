/*
 * Fetches one page of topic viewing history and reports the outcome through HomeViewModel's flows.
 * The request carries the paging values, a stored cookie string and, in audit builds, a demo flag.
 * On success the list goes to topicHistoryFlow, or an empty list when the data is null. On failure
 * a message goes to errorMessageFlow and a toast is shown.
 */
package com.norvovia.viewmodel

import app.net.request.TopicRepository
import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.HistoryTopicBean
import app.liveroom.notify.VzanSPUtils as AppSettings
import app.melrarix.SpUtils
import app.melrarix.ToastUtils

class TopicViewingHistoryFetch(private val pageIndex: Int, private val pageSize: Int, private val model: HomeViewModel) {


    suspend fun fetch() {
        val paraMap: HashMap<String, String> = HashMap()
        paraMap["pageindex"] = pageIndex.toString()
        paraMap["pagesize"] = pageSize.toString()
        paraMap["cookieVal"] = SpUtils.getString("vz_encryid","")
        if (AppSettings.isAuditVersion()) {
            paraMap.put("isDemo", "1")
        }
        val httpData: BaseResponse<List<HistoryTopicBean>> = TopicRepository.fetchTopicHistory(paraMap)
        // The loading indicator is hidden only for the first page, whether the request succeeded
        // or failed.
        if (pageIndex == 1) {
            model.hideLoading()
        }
        if (httpData.isSuccess) {
            if (httpData.dataObj != null) {
                model.topicHistoryFlow().emit(httpData.dataObj!!)
            } else {
                model.topicHistoryFlow().emit(emptyList<HistoryTopicBean>())
            }
        } else {
            httpData.msg?.let {
                model.errorMessageFlow().emit(it)
            }?:run {
                "接口异常".apply {
                    model.errorMessageFlow().emit(this)
                }
            }
            ToastUtils.showMessageIfNotNull(httpData.msg)
        }
    }
}
