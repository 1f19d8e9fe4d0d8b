/*
 * Requests topic attributes of the given types and builds the query map directly rather than
 * through HttpParamsUtils. Failures come back as an error BaseResponse.
 */
package app.content.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TopicAttrBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.TopicAttrRequest(zbId: String?, topicId: String, types: String): BaseResponse<List<TopicAttrBean>> {
    return try {
        // A null zbId is sent as "0". For example, zbId=null, topicId="12", types="a" produces the
        // map zbId→"0", topicId→"12", types→"a".
        ApiClientHolder.service
            .getTopicAttrByTypes(mapOf("zbId" to  (zbId ?: "0"),"topicId" to topicId ,"types" to types))
            .withFailureMessage()
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        // A cancelled scope is rethrown instead of being reported as a request error
        ensureActive()
        error.toRequestErrorResponse()
    }
}
