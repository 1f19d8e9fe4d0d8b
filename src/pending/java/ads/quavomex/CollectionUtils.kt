package ads.quavomex

import app.liveroom.notify.ToastUtils
import app.liveroom.notify.UserUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import quavomex.api.QuavomexManager
import v8.K_2
import v8.a0_2
import v8.c0_2
import v8.k_2

object CollectionUtils {
    /**
     * Starts as null, while clearCollection stores an empty set. isCollected treats both the same
     * and fetches again.
     */
    private val collectionFlow: K_2<HashSet<Long>?> by lazy { c0_2.a(null) }
    val collectionStateFlow: a0_2<HashSet<Long>?> by lazy { k_2.n(collectionFlow) }

    fun clearCollection() {
        collectionFlow.value = hashSetOf()
    }

    private suspend fun fetchCollectionIds(): HashSet<Long> = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            // A null dataBean becomes an empty set, so the next isCollected call fetches again.
            val list = QuavomexManager.fetchIdList().dataBean?.toHashSet() ?: hashSetOf()
            collectionFlow.emit(HashSet(list))
            cont.resume(list)
        }
    }

    suspend fun isCollected(id: Long): Boolean = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            if (!UserUtils.isLogin) {
                collectionFlow.value = hashSetOf()
                cont.resume(false)
                return@launch
            }
            // Load the ids from the server only when nothing is cached yet
            if (collectionFlow.value.isNullOrEmpty()) {
                // A failed fetch is swallowed. The answer then comes from whatever is held, and is
                // false if nothing is.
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
            // Every value is sent as a string, with operate as "1" to add and "0" to remove.
            val params = hashMapOf<String, Any>(
                "dramaId" to dramaId.toString(),
                "dramaTitle" to dramaTitle,
                "dramaCover" to dramaCover,
                "operate" to if (operate) "1" else "0",
            )
            val response = QuavomexManager.postCollect(params)
            val msg = response.msg
            // On failure the held set is left unchanged.
            if (!response.isSuccess) {
                launch(Dispatchers.Main) {
                    ToastUtils.showToast("操作失败：$msg")
                }
            }
            if (response.isSuccess) {
                // A copy is changed and then stored, so the held set is never mutated in place.
                val current = HashSet(collectionFlow.value ?: hashSetOf())
                if (operate) current.add(dramaId) else current.remove(dramaId)
                collectionFlow.value = current
            }
            cont.resume(response.isSuccess)
        }
    }
}
