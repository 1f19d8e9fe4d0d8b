package coroutine

/**
 * Suspending pauses for coroutines.
 */
object DelayUtils {

    /** Suspends the calling coroutine for [timeMillis] milliseconds without blocking its thread. */
    suspend fun delay(timeMillis: Long) {
        kotlinx.coroutines.delay(timeMillis)
    }
}
