package app.liveroom.notify

import android.util.Log

/**
 * The app's logger over android.util.Log. Each call takes a tag and a message; the one-argument
 * forms log under [DEFAULT_TAG].
 */
object Logger2 {
    private const val DEFAULT_TAG = "Logger2"

    /** Debug level. */
    @JvmStatic
    fun d(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    /** Debug level. */
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /** Debug level, the long spelling of [d]. */
    @JvmStatic
    fun debug(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    /** Debug level, the long spelling of [d]. */
    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /** Info level. */
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** Info level, the long spelling of [i]. */
    @JvmStatic
    fun info(msg: String) {
        Log.i(DEFAULT_TAG, msg)
    }

    /** Info level, the long spelling of [i]. */
    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** Info level under the caller's tag. */
    @JvmStatic
    fun infoWithTag(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** Warning level. */
    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /** Warning level, the long spelling of [w]. */
    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /** Error level. */
    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /** Error level, the long spelling of [e]. */
    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /** Verbose level, for step-by-step traces. */
    @JvmStatic
    fun trace(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    /** Info level, for messages that are also forwarded elsewhere (such as an upload). */
    @JvmStatic
    fun f(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** General-purpose log at debug level. */
    @JvmStatic
    fun log(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    /** General-purpose log at debug level under the caller's tag. */
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /** General-purpose log at debug level under the caller's tag. */
    @JvmStatic
    fun logTag(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /** Debug print of a value without a tag of its own. */
    @JvmStatic
    fun print(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }
}
