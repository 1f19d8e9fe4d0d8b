/*
 * Turns a lambda into an AutoCloseable, and runs a block with a resource before closing it; use
 * keeps any thrown exception so closeFinally can attach a close failure to it.
 */
package closeable

@SinceKotlin("2.0")
public fun createAutoCloseable(closeAction: () -> Unit): AutoCloseable = AutoCloseable(closeAction)

@SinceKotlin("2.0")
public fun noOp() { /* no operation */ }

@SinceKotlin("1.2")
public inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        closeFinally(exception)
    }
}

@SinceKotlin("1.2")
@PublishedApi
internal fun AutoCloseable?.closeFinally(cause: Throwable?): Unit = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // The block's exception keeps propagating, and the close failure is added to it as a
            // suppressed exception.
            cause.addSuppressed(closeException)
        }
}
