/*
 * Asks checkHotfixVersion for a TinkerUpdateInfo, sending the app's package name, a fixed base
 * version string and the session user id, and returns either the service response or an error
 * response built from the exception.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TinkerUpdateInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import appcontext.AppContextHolder
import app.liveroom.notify.VzanSPUtils as UserSession

suspend fun CoroutineScope.updateCheckCoroutine(): BaseResponse<TinkerUpdateInfo> {
    return try {
        // A constant literal, so the server sees this base version whatever build is running.
        val baseVersion = "26.10.13.172514"
        val map = mutableMapOf(
            "packageName" to AppContextHolder.getContext().packageName,
            "baseVersion" to baseVersion,
            "userId" to UserSession.getId(),
        )
        ApiClientHolder.service
            .checkHotfixVersion(map)
            .withFailureMessage()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
