/*
 * Asks the service for the in-use template after passing the caller's map through
 * HttpParamsUtils.getHttpParams. Every caught exception is mapped to a failed BaseResponse whose
 * code names the kind of failure, so callers check the response instead of catching.
 */
package app.net.request

import com.vellevik.lib_base.network.BaseResponse
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.HttpParamsUtils

@Suppress("IMPLICIT_NOTHING_AS_TYPE_PARAMETER","NOTHING_TO_INLINE")
internal suspend inline fun HomeManager.InuseTemplateRequest(
	params: HashMap<String, String>
): BaseResponse<InuseTemplateBean> {
	// Only the HttpException branch takes its code from the exception, via e.code(); unmatched exceptions get
	// "1000" and their message.
	return try {
		// The when takes the first matching branch, so order matters. A ConnectException, itself a
		// SocketException, gets "1001" rather than "1005". A MalformedJsonException, itself an
		// IOException, gets "1002" rather than "1003". An IOException not named earlier falls
		// through to "1003".
		return service.getInUseTemplate(HttpParamsUtils.getHttpParams(params))
	} catch (e: Exception) {
		// Turn the failure into an error response by its kind
		when (e) {
			is com.google.gson.JsonParseException,
			is org.json.JSONException,
			is android.net.ParseException,
			is com.google.gson.stream.MalformedJsonException ->  BaseResponse(false,"1002",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_PARSE_MSG+", "+e.message,null)

			is java.net.ConnectException -> BaseResponse(false,"1001",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_CONNECT_MSG,null)

			is javax.net.ssl.SSLException ->  BaseResponse(false,"1004",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_SSL_MSG,null)

			is java.net.SocketException ->  BaseResponse(false,"1005",null,com.vellevik.lib_base.network.RequestResponseCode.ERROR_SOCKET_MSG,null)

			is java.net.SocketTimeoutException ->  BaseResponse(false,"1006",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_SOCKET_TIMEOUT_MSG,null)

			is java.net.UnknownHostException ->  BaseResponse(false,"1007",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_UNKNOWN_HOST_MSG,null)

			is java.io.IOException ->  BaseResponse(false,"1003",null, com.vellevik.lib_base.network.RequestResponseCode.ERROR_IO_MSG,null)

			is retrofit2.HttpException -> BaseResponse(false,e.code().toString(),null,e.toString(),null)

			else -> BaseResponse(false,"1000",null,e.message,null)
		}
	}
}
