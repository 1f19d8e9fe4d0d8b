package app.flutter

import com.norvovia.flutter.model.NativeRequestContext
import com.norvovia.utils.HttpParamsUtils

/**
 * Builds the request context Flutter asks for with `getRequestContext`: the app's common HTTP
 * headers and its signed common query parameters, so Dart requests look like native ones.
 */
object NativeRequestContextFactory {

    fun create(): NativeRequestContext =
        NativeRequestContext(
            headers = HttpParamsUtils.getHttpHeader(),
            queryParameters = HttpParamsUtils.getHttpAnyParams(HashMap())
        )
}
