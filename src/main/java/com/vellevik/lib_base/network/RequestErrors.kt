package com.vellevik.lib_base.network

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

/**
 * Turns a failed call into a failed [BaseResponse] carrying one of [RequestResponseCode]'s codes
 * and its message, so callers get a result instead of a throw.
 *
 * Branch order matters: ConnectException is a SocketException, and SSLException,
 * UnknownHostException and both socket exceptions are IOExceptions, so each narrower case stays
 * above the wider one. A retrofit [HttpException] keeps its HTTP status as the code and its
 * toString as the message.
 */
fun <T> Exception.toRequestErrorResponse(): BaseResponse<T> = when (this) {
    is JsonParseException,
    is JSONException,
    is ParseException,
    is MalformedJsonException,
        -> BaseResponse(false, RequestResponseCode.ERROR_PARSE, null, RequestResponseCode.ERROR_PARSE_MSG + ", " + message, null)

    is ConnectException -> BaseResponse(false, RequestResponseCode.ERROR_CONNECT, null, RequestResponseCode.ERROR_CONNECT_MSG, null)
    is SSLException -> BaseResponse(false, RequestResponseCode.ERROR_SSL, null, RequestResponseCode.ERROR_SSL_MSG, null)
    is SocketException -> BaseResponse(false, RequestResponseCode.ERROR_SOCKET, null, RequestResponseCode.ERROR_SOCKET_MSG, null)
    is SocketTimeoutException -> BaseResponse(false, RequestResponseCode.ERROR_SOCKET_TIMEOUT, null, RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG, null)
    is UnknownHostException -> BaseResponse(false, RequestResponseCode.ERROR_UNKNOWN_HOST, null, RequestResponseCode.ERROR_UNKNOWN_HOST_MSG, null)
    is IOException -> BaseResponse(false, RequestResponseCode.ERROR_IO, null, RequestResponseCode.ERROR_IO_MSG, null)
    is HttpException -> BaseResponse(false, code().toString(), null, toString(), null)
    else -> BaseResponse(false, RequestResponseCode.ERROR_UNKNOWN, null, message, null)
}

/**
 * Hands back a reply as it came, except that a failed reply without a message gets one naming
 * its code, so a toast of `msg` is never empty.
 */
fun <T> BaseResponse<T>.withFailureMessage(): BaseResponse<T> =
    if (isSuccess || !msg.isNullOrBlank()) {
        this
    } else {
        BaseResponse(isok, code, dataObj, "接口异常, code = $code", null)
    }

/**
 * Runs a call on the IO dispatcher. Cancellation passes through; any other failure becomes a
 * failed response through [toRequestErrorResponse], so callers get a result instead of a throw.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> requestOnIo(block: suspend () -> BaseResponse<out T>): BaseResponse<T> =
    withContext(Dispatchers.IO) {
        try {
            block() as BaseResponse<T>
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.toRequestErrorResponse()
        }
    }
