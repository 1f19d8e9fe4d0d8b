// Stand-in for io.flutter.embedding.engine.FlutterEngineGroup of the Flutter embedding, which no
// served registry has: each engine it creates gets its own DartExecutor for the options' entry
// point and initial route.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngineGroup(context: Context) {

    fun createAndRunEngine(options: Options): FlutterEngine =
        FlutterEngine(DartExecutor(options.dartEntrypoint, options.initialRoute))

    class Options(val context: Context) {
        var dartEntrypoint: DartExecutor.DartEntrypoint = DartExecutor.DartEntrypoint.createDefault()
            private set
        var initialRoute: String? = null
            private set

        fun setDartEntrypoint(dartEntrypoint: DartExecutor.DartEntrypoint): Options = apply {
            this.dartEntrypoint = dartEntrypoint
        }

        fun setInitialRoute(initialRoute: String): Options = apply {
            this.initialRoute = initialRoute
        }
    }
}
