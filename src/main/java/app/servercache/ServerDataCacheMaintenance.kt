/*
 * Runs cache clear callbacks one at a time in the given scope while tracking outstanding work.
 * Each clearAsync call raises the generation and pending count under a lock, runs the callback
 * behind a mutex, and settles its count once whether the body finishes, the job ends without
 * running, or launch throws. A generation counts as cleared only when its callback returned true,
 * so a caller can take getIdleGeneration and later confirm with isIdleAt that nothing new was
 * requested or failed.
 */
package app.servercache

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 宿主侧缓存清理协调器：串行执行清理工作，并跟踪 generation 状态。
 */
internal class ServerDataCacheMaintenance(
    private val scope: CoroutineScope,
    private val onFailure: (Exception) -> Unit,
) {
    /**
     * Guards read-modify-write of state; the mutex separately serializes only the clear callbacks.
     */
    private val lock = Any()
    private val mutex = Mutex()

    /**
     * Volatile so the idle checks read the latest snapshot without taking the lock.
     */
    @Volatile
    private var state = State()

    fun clearAsync(clear: () -> Boolean): Deferred<Boolean> {
        val generation = synchronized(lock) {
            state = state.copy(
                generation = state.generation + 1L,
                pending = state.pending + 1,
            )
            state.generation
        }
        // Lets pending drop once, even though both the finally block and the completion handler
        // call markCleared.
        val settled = AtomicBoolean(false)

        fun markCleared(cleared: Boolean) {
            if (!settled.compareAndSet(false, true)) return
            synchronized(lock) {
                state = state.copy(
                    pending = state.pending - 1,
                    // 只有清理成功时才推进 clearedGeneration。
                    clearedGeneration = if (cleared) {
                        // maxOf keeps the mark from moving back, e.g. generation 3 settling after
                        // 4 leaves 4.
                        maxOf(state.clearedGeneration, generation)
                    } else {
                        state.clearedGeneration
                    },
                )
            }
        }

        return try {
            val clearJob = scope.async {
                var cleared = false
                try {
                    mutex.withLock {
                        cleared = clear()
                    }
                    cleared
                } catch (e: CancellationException) {
                    // Cancellation skips onFailure; finally still settles this call as not
                    // cleared.
                    throw e
                } catch (e: Exception) {
                    runCatching { onFailure(e) }
                    false
                } finally {
                    // 释放锁之后再结算本次清理。
                    markCleared(cleared)
                }
            }
            // 协程体未执行（如启动前被取消）时也要解除 pending；已结算时不再生效。
            clearJob.invokeOnCompletion { markCleared(false) }
            clearJob
        } catch (e: CancellationException) {
            // 创建清理协程期间被取消时，没有工作项能再解除 pending 计数。
            markCleared(false)
            throw e
        } catch (e: Exception) {
            // 协程启动失败时，必须主动解除 pending。
            markCleared(false)
            runCatching { onFailure(e) }
            CompletableDeferred(false)
        }
    }

    fun getIdleGeneration(): Long? = state.takeIf { it.isIdle }?.generation

    fun isIdleAt(generation: Long): Boolean = state.let { it.isIdle && it.generation == generation }

    private data class State(
        val generation: Long = 0L,
        val pending: Int = 0,
        val clearedGeneration: Long = 0L,
    ) {
        /**
         * E.g. generation 2 with cleared 1 means the latest request is pending or failed, so not
         * idle.
         */
        val isIdle: Boolean
            get() = pending == 0 && generation == clearedGeneration
    }
}
