package com.norvovia.viewmodel

import com.vellevik.lib_base.network.BaseResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import com.google.gson.JsonElement

// Both requests run concurrently; the results are paired in request order.
internal suspend fun fetchBothResponses(
    orderId: String
): Pair<BaseResponse<JsonElement>?, BaseResponse<JsonElement>?> = coroutineScope {
    // A thrown cancel failure cancels the receipt request and is rethrown from the scope.
    val cancelDeferred = async { cancelOrderResponse(orderId) }
    val receiptDeferred = async { confirmReceiptResponse(orderId) }
    cancelDeferred.await() to receiptDeferred.await()
}
