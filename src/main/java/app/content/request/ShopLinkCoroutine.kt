/*
 * Requests the shop link with no parameters and wraps the outcome in a
 * BaseResponse<JdtShopLinkBean>, using the same try and catch shape as the other request helpers.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtShopLinkBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.shopLinkCoroutine(): BaseResponse<JdtShopLinkBean> {
    return try {
        ApiClientHolder.service
            .getJdtShopLink()
            .withFailureMessage()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        // If the scope was cancelled meanwhile, this throws instead of returning an error.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
