/*
 * Fetches topic details for a copied link and opens the matching player. Each response is reported
 * through LogUploadInfoUtils with event 7102. The response data is then turned into an
 * AppPlayerTopicInfoBean by a Gson round trip. The bean is stamped with the link, the topic id and
 * the raw data, and is passed to H5TopicLiveActivity.startWithTopicInfo when its screen mode
 * allows native play. An unsuccessful response, a failed parse or an exception while building the
 * bean falls through to opening the plain H5 page with the link.
 */
package com.norvovia.utils

import android.app.Activity
import app.net.request.TopicRepository
import com.norvovia.bean.AppPlayerTopicInfoBean
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.uploadtool.LogUploadInfoUtils
import app.melrarix.GsonUtils
import app.liveroom.notify.Logger2
import app.melrarix.ToastUtils
import com.google.gson.reflect.TypeToken
import xyz.doikki.norvovia.export

internal suspend fun runTopicInfoFetch(topicId: String, strCopy: String, currentActivity: Activity) {
    val response = TopicRepository.getTopicInfo(topicId)
    Logger2.i(IntentUtils.TAG, "getTopicInfo== $response")
    try {
        // Wrapped so that a failed upload never stops the topic from opening.
        LogUploadInfoUtils.uploadInfo(
            7102,
            "0",
            0L,
            "&event=getTopicInfo&json=" + GsonUtils.toJson(response) + "&url=" + strCopy + "&playerVersion=" + export.GetVersion()
        )
    } catch (_: Exception) {
    }

    if (response.isSuccess) {
        try {
            // dataBean is serialised to JSON and parsed back, which turns whatever type it holds
            // into AppPlayerTopicInfoBean.
            val json = GsonUtils.toJson(response.dataBean)
            val appPlayerTopicInfoBean: AppPlayerTopicInfoBean? = try {
                GsonUtils.gson.fromJson<Any?>(
                    json,
                    object : TypeToken<AppPlayerTopicInfoBean>() {}.type
                ) as AppPlayerTopicInfoBean
            } catch (e: Exception) {
                // A parse failure leaves the bean null, which leads to the H5 fallback below.
                e.printStackTrace()
                null
            }
            if (appPlayerTopicInfoBean != null) {
                // Adds the copied link, topic id and raw response JSON to the server fields, so
                // the player receives all of them.
                appPlayerTopicInfoBean.topicUrl = strCopy
                appPlayerTopicInfoBean.topicId = topicId
                appPlayerTopicInfoBean.responseData = GsonUtils.toJson(response.dataBean)
                val url = appPlayerTopicInfoBean.topicUrl
                if (url != null) {
                    // Screen modes 0 and 1 play natively, any other mode opens the H5 page
                    if (appPlayerTopicInfoBean.isScreen() == 0 || appPlayerTopicInfoBean.isScreen() == 1) {
                        if ("exampleProd".contains("Prod") == false) {
                            ToastUtils.showMessageIfNotNull("进入原生观看")
                        }
                        H5TopicLiveActivity.startWithTopicInfo(
                            currentActivity, url, true, appPlayerTopicInfoBean
                        )
                    } else {
                        if ("exampleProd".contains("Prod") == false) {
                            ToastUtils.showMessageIfNotNull("[横屏]话题，进入H5观看")
                        }
                        H5TopicLiveActivity.start(currentActivity, url)
                    }

                    // Returning here skips the fallback, so the link is not opened a second time.
                    return
                }
            }

        } catch (_: Exception) {
        }
    }
    if ("exampleProd".contains("Prod") == false) {
        ToastUtils.showMessageIfNotNull("获取话题信息失败，进入H5观看")

        try {
            LogUploadInfoUtils.uploadInfo(
                7102,
                "0",
                0L,
                "&event=getTopicInfo&isSuccess=false&json=" + GsonUtils.toJson(response) + "&url=" + strCopy + "&playerVersion=" + export.GetVersion()
            )
        } catch (_: Exception) {
        }
    }
    // Reached on an unsuccessful response, a null bean or a caught exception; the link still opens
    // as a plain H5 page.
    Logger2.i(IntentUtils.TAG, "getTopicInfo==获取话题信息失败,进入H5模式")
    H5TopicLiveActivity.start(currentActivity, strCopy)
}
