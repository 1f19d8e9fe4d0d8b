package com.norvovia.viewmodel

import app.net.request.HomeManager
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.TempJsonBean
import app.live.ui.LiveInfoUiState
import app.liveroom.notify.Logger2

class NativeHomeViewModel : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>() {

    // Fills type "51" entries of the list in place with points mall items and the points title.
    suspend fun loadPointsMallData(list: MutableList<TempJsonBean>) {
        // Any other exception stops the loop, and entries already replaced keep their new data.
        try {
            val zbId = getZbId()
            list.forEachIndexed { index, bean ->
                if (bean.type == "51") {
                    val data = bean.data
                    val itemIds = data?.itemIds
                    if (data != null && !itemIds.isNullOrEmpty()) {
                        // Item ids are sent comma-joined, e.g. [3, 7] becomes "3,7".
                        val params = hashMapOf("zbId" to zbId, "idList" to itemIds.joinToString(","))
                        val response = HomeManager.getPointsMall(params)
                        val dataList = response.dataBean
                        if (response.isSuccess && !dataList.isNullOrEmpty()) {
                            // A failed title request is caught here on its own, so the mall items
                            // are still applied, with a null title.
                            val title = try {
                                val basicParams = hashMapOf("zbId" to zbId)
                                val basicNet = HomeManager.getIntegralBasic(basicParams)
                                if (basicNet.isSuccess) basicNet.dataBean?.title else null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }

                            val updatedTempData = data.copy(
                                dataBean = dataList,
                                title = title
                            )
                            // Replaces the element by index with a copy instead of mutating bean,
                            // so the list's size never changes while it is iterated.
                            list[index] = bean.copy(data = updatedTempData)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("loadPointsMallData error: $e")
        }
    }
}
