/*
 * Forwards an order cancellation to MineManager, returning its response; thrown exceptions reach
 * the caller.
 */
package com.norvovia.viewmodel

import com.vellevik.lib_base.network.BaseResponse
import com.google.gson.JsonElement
import app.net.request.MineManager

internal suspend fun cancelOrderResponse(orderId: String): BaseResponse<JsonElement> =
    MineManager.cancelOrder(orderId)
