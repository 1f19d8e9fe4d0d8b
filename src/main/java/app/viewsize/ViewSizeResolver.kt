/*
 * Resolves a view's target size for Coil requests. size first computes each dimension from the
 * layout params or the current bounds, minus padding. If either dimension is unresolved, it
 * suspends with a pre-draw listener and resumes with the first size that resolves. The listener is
 * removed then, or when the request is cancelled. Removal falls back to the view's current
 * observer when the captured one is no longer alive.
 */
package app.viewsize

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import coil3.size.Dimension
import coil3.size.Size
import coil3.size.SizeResolver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [SizeResolver] that resolves the size of a [View].
 */
interface ViewSizeResolver<T : View> : SizeResolver {

    val view: T

    override suspend fun size(): Size {
        return awaitSize()
    }

    fun removeListener(observer: ViewTreeObserver, listener: ViewTreeObserver.OnPreDrawListener) {
        // Removing from a dead ViewTreeObserver throws IllegalStateException, so the view's
        // current observer is used instead.
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(listener)
        } else {
            view.viewTreeObserver.removeOnPreDrawListener(listener)
        }
    }

    /**
     * While this is true, padding is subtracted from both dimensions, giving the content size.
     */
    fun shouldAddPadding(): Boolean {
        return true
    }

        /**
         * WRAP_CONTENT yields Dimension.Undefined. Otherwise a positive param size minus padding
         * wins; for example, 300 with 20 padding gives 280. MATCH_PARENT (-1) is never positive,
         * so the measured size minus padding is used instead, and a view not yet laid out, with
         * size 0, yields null.
         */
        fun resolveDimension(paramSize: Int, viewSize: Int, padding: Int): Dimension? {
            return when (paramSize) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> Dimension.Undefined

                else -> {
                    // Try to use the given param provided size.
                    val paramSizeWithoutPadding = paramSize - padding
                    if (paramSizeWithoutPadding > 0) {
                        return Dimension(paramSizeWithoutPadding)
                    }

                    // Try to use the view's bounds.
                    val viewSizeWithoutPadding = viewSize - padding
                    if (viewSizeWithoutPadding > 0) {
                        return Dimension(viewSizeWithoutPadding)
                    }

                  return  null
                }
            }
        }

    fun getWidth(): Dimension? {
        // Missing layout params count as MATCH_PARENT, so the measured width decides.
        val paramSize = view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        val viewSize = view.width
        val newPadding = if (shouldAddPadding()) view.paddingLeft + view.paddingRight else 0
        return resolveDimension(paramSize = paramSize, viewSize = viewSize, padding = newPadding)
    }

    fun getHeight(): Dimension? {
        val paramSize = view.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        val viewSize = view.height
        val newPadding = if (shouldAddPadding()) view.paddingTop + view.paddingBottom else 0
        return resolveDimension(paramSize = paramSize, viewSize = viewSize, padding = newPadding)
    }

    fun getSize(): Size? {
        // If either dimension is null, the whole size is null, which sends awaitSize to the slow
        // path.
        val width = getWidth() ?: return null
        val height = getHeight() ?: return null
        return Size(width, height)
    }
}

/**
 * Suspend the current coroutine until the view's size is measured.
 */
private suspend inline fun <T : View> ViewSizeResolver<T>.awaitSize(): Size {
    // Fast path: the view's size is already measured.
    var size = getSize()
    if (size != null) {
        return size
    }

    // Slow path: wait for the view's size to be measured.
    return suspendCancellableCoroutine { continuation ->
        val viewTreeObserver = view.viewTreeObserver
        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            // This flag ensures the continuation is resumed at most once, even if onPreDraw runs
            // again.
            var isResumed = false

            override fun onPreDraw(): Boolean {
                val size = sizeIfReady()
                if (size != null) {
                    // Always remove the listener once the size is known; resume only once.
                    removePreDrawListener(viewTreeObserver, this)
                    if (!isResumed) {
                        isResumed = true
                        continuation.resume(size)
                    }
                }
                // Returning true lets the current draw pass go ahead.
                return true
            }
        }

        viewTreeObserver.addOnPreDrawListener(preDrawListener)

        // Cancelling the size request removes the listener, so it does not stay attached to the
        // view.
        continuation.invokeOnCancellation {
            removePreDrawListener(viewTreeObserver, preDrawListener)
        }
    }
}

private fun <T : View> ViewSizeResolver<T>.removePreDrawListener(
    observer: ViewTreeObserver,
    listener: ViewTreeObserver.OnPreDrawListener,
) = removeListener(observer, listener)

private fun <T : View> ViewSizeResolver<T>.sizeIfReady(): Size? {
    return getSize()
}
