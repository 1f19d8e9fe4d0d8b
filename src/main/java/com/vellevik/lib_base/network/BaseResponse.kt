package com.vellevik.lib_base.network

import com.google.gson.annotations.SerializedName

/**
 * The envelope every backend reply comes in.
 *
 * The older `VNLive` endpoints answer `{isok, code, msg, dataObj}`, the gateway hosts answer
 * `{code: 0, msg, data}`; Gson fills this class from either shape. A reply counts as a success
 * when `isok` is true or `code` is 0, the same rule the server cache uses.
 *
 * The request helpers build failed responses themselves as
 * `BaseResponse(false, code, null, message, null)`, with a code from [RequestResponseCode].
 */
class BaseResponse<T>(
    /** The `isok` flag of the older endpoints; null when the reply has none. */
    val isok: Boolean? = null,
    /** The reply's code, or one of [RequestResponseCode]'s codes for a failed call. */
    val code: String? = null,
    @SerializedName("dataObj") private val payloadObj: T? = null,
    /** The reply's message, or the failure text for a failed call. */
    val msg: String? = null,
    @SerializedName("data") private val payload: T? = null,
) {
    /** True when `isok` is true or `code` is 0. */
    val isSuccess: Boolean
        get() = isok == true || code?.trim() == "0"

    /** The payload, whichever field (`data` or `dataObj`) carried it. */
    val data: T?
        get() = payload ?: payloadObj

    /** Same payload as [data]; the older endpoints name it `dataObj`. */
    val dataObj: T?
        get() = payloadObj ?: payload

    /** Same payload as [data]. */
    val dataBean: T?
        get() = payloadObj ?: payload
}
