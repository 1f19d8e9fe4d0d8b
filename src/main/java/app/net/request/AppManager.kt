package app.net.request

/**
 * Where the older request helpers reach the LiveApi service; it is the one [TopicRepository]
 * holds.
 */
object AppManager {
    /** The LiveApi service. */
    val liveApi: LiveApi
        get() = TopicRepository.liveApi
}
