/*
 * Asks MineManager to confirm receipt of an order; any thrown exception becomes a null result.
 */
package com.norvovia.viewmodel

import com.vellevik.lib_base.network.BaseResponse
import com.google.gson.JsonElement
import app.net.request.MineManager

internal suspend fun confirmReceiptResponse(orderId: String): BaseResponse<JsonElement>? =
    runCatching { MineManager.confirmReceipt(orderId) }.getOrNull()
