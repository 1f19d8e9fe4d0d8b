/*
 * Loads the bottom navigation menu for a zbid and builds its own request map instead of taking one
 * from the caller. It passes the reply's dataObj to preloadEngineIfNeeded before returning the
 * reply. A failure in either step is converted to a failed BaseResponse using the same
 * exception-type table as the other requests.
 */
package app.net.request

import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.MainBottomMenuListBean

@Suppress("IMPLICIT_NOTHING_AS_TYPE_PARAMETER", "NOTHING_TO_INLINE")
internal suspend inline fun HomeManager.MainBottomMenuRequest(
	zbid: String
): BaseResponse<MainBottomMenuListBean> {
	return try {
		// For zbid "12" the map sent is {zbid=12, terminal=1}, with terminal always "1". Unlike
		// the other requests, no HttpParamsUtils.getHttpParams step is applied here.
		val map = hashMapOf<String, String>(
			Pair("zbid", zbid),
			Pair("terminal", "1")
		)
		// preloadEngineIfNeeded runs inside the try, so if it throws, the fetched reply is discarded
		// and an error response is returned instead.
		val response = service.getBottomNavigaInfo(map).also {
			// The also call returns its receiver unchanged, so response is the service reply
			// itself, whatever the preload does with dataObj.
			preloadEngineIfNeeded(zbid, it.dataObj)
		}

		// There is no inner return here. This value becomes the result of the try expression and
		// leaves through the outer return.
		response
	} catch (e: Exception) {
		// Turn the failure into an error response by its kind
		when (e) {
			is com.google.gson.JsonParseException,
			is org.json.JSONException,
			is android.net.ParseException,
			is com.google.gson.stream.MalformedJsonException -> BaseResponse(
				false,
				"1002",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_PARSE_MSG + ", " + e.message,
				null
			)

			is java.net.ConnectException -> BaseResponse(
				false,
				"1001",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_CONNECT_MSG,
				null
			)

			is javax.net.ssl.SSLException -> BaseResponse(
				false,
				"1004",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_SSL_MSG,
				null
			)

			is java.net.SocketException -> BaseResponse(
				false,
				"1005",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_SOCKET_MSG,
				null
			)

			is java.net.SocketTimeoutException -> BaseResponse(
				false,
				"1006",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,
				null
			)

			is java.net.UnknownHostException -> BaseResponse(
				false,
				"1007",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,
				null
			)

			is java.io.IOException -> BaseResponse(
				false,
				"1003",
				null,
				com.vellevik.lib_base.network.RequestResponseCode.ERROR_IO_MSG,
				null
			)

			is retrofit2.HttpException -> BaseResponse(false, e.code().toString(), null, e.toString(), null)

			else -> BaseResponse(false, "1000", null, e.message, null)
		}
	}
}
