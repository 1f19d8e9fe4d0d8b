/*
 * Keeps an in-memory set of the logged-in user's collected drama ids, exposed read-only as a
 * StateFlow, and answers membership checks from it. The flow starts as null, meaning never loaded.
 * isCollected fills it lazily through fetchCollectionIds, and setCollected patches it after the
 * server confirms a change. clearCollection and a logged-out check reset it to an empty set, which
 * also counts as not loaded, so the next check fetches again.
 */
package ads.quavomex

import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import quavomex.api.QuavomexManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CollectionUtils {
    private val collectionFlow: MutableStateFlow<HashSet<Long>?> by lazy { MutableStateFlow(null) }
    val collectionStateFlow: StateFlow<HashSet<Long>?> by lazy { collectionFlow.asStateFlow() }

    /**
     * Stores an empty set rather than null, and isCollected treats both the same way, so the next
     * check reloads the ids from the server.
     */
    fun clearCollection() {
        collectionFlow.value = hashSetOf()
    }

    /**
     * Runs the request on an IO coroutine and hands the result back to the suspended caller. A
     * thrown error goes to the caller without touching the flow, and a null list body becomes an
     * empty set.
     */
    private suspend fun fetchCollectionIds(): HashSet<Long> = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            val list = try {
                QuavomexManager.fetchIdList().dataBean?.toHashSet() ?: hashSetOf()
            } catch (e: Exception) {
                cont.resumeWithException(e)
                return@launch
            }
            collectionFlow.emit(HashSet(list))
            cont.resume(list)
        }
    }

    suspend fun isCollected(id: Long): Boolean = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            if (!UserUtils.isLoggedIn()) {
                collectionFlow.value = hashSetOf()
                cont.resume(false)
                return@launch
            }
            // Load the ids from the server only when nothing is cached yet
            if (collectionFlow.value.isNullOrEmpty()) {
                // A failed fetch is swallowed here and leaves the flow unchanged, so the check
                // below returns false instead of throwing.
                runCatching { fetchCollectionIds() }
            }
            cont.resume(collectionFlow.value?.contains(id) == true)
        }
    }

    suspend fun setCollected(
        dramaId: Long,
        dramaTitle: String,
        dramaCover: String,
        operate: Boolean,
    ): Boolean = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            // Every value is sent as a string, with operate as "1" to add and "0" to remove. For
            // example, operate = false with id 42 also drops 42 from a non-empty held set below.
            val params = hashMapOf<String, Any>(
                "dramaId" to dramaId.toString(),
                "dramaTitle" to dramaTitle,
                "dramaCover" to dramaCover,
                "operate" to if (operate) "1" else "0",
            )
            val response = QuavomexManager.postCollect(params)
            val msg = response.msg
            if (!response.isSuccess) {
                launch(Dispatchers.Main) {
                    ToastUtils.showMessageIfNotNull("操作失败：$msg")
                }
            }
            if (response.isSuccess) {
                // A copy is changed and then stored, so the held set is never mutated in place.
                // Nothing is stored while no ids are held, so the next isCollected call fetches them.
                val held = collectionFlow.value
                if (!held.isNullOrEmpty()) {
                    val current = HashSet(held)
                    if (operate) current.add(dramaId) else current.remove(dramaId)
                    collectionFlow.value = current
                }
            }
            cont.resume(response.isSuccess)
        }
    }
}
