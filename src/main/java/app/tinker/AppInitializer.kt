package app.tinker

/**
 * Start-up of the patch support: loading the app's native libraries, and the work that waits for
 * the home screen.
 */
object AppInitializer {

    @Volatile
    private var initialized = false

    /**
     * Runs once per process when the home screen starts: the listener that forwards the patch
     * engine's log broadcasts to the log upload is registered.
     */
    fun initialize() {
        if (initialized) return
        initialized = true
        LocalPatchInstaller.receiverIntent
    }

    /** Loads the native library [name]; false when it is missing or cannot be linked. */
    fun loadLibrary(name: String): Boolean =
        try {
            System.loadLibrary(name)
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        } catch (e: SecurityException) {
            false
        }
}
