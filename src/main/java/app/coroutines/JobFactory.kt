package app.coroutines

import kotlinx.coroutines.Job

/**
 * Makes the Job that a CoroutineScope is built on.
 */
object JobFactory {

    /** A new active Job, a child of [parent] when one is given. */
    @JvmStatic
    fun newJob(parent: Job? = null): Job = Job(parent)
}
