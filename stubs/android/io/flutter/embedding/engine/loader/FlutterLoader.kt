// Stand-in for io.flutter.embedding.engine.loader.FlutterLoader of the Flutter embedding, which no
// served registry has. There is no native Flutter library to load here, so starting only records
// that it was started, and completing requires that start.
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
    private var started = false

    fun startInitialization(applicationContext: Context) {
        started = true
    }

    fun ensureInitializationComplete(applicationContext: Context, args: Array<String>?) {
        check(started) { "ensureInitializationComplete must be called after startInitialization" }
    }
}
