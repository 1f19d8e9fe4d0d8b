// Stand-in for io.flutter.embedding.engine.FlutterEngine of the Flutter embedding, which no served
// registry has. No Dart code runs; the engine holds its DartExecutor, whose messenger keeps the
// channels' handlers, and destroy drops them.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(val dartExecutor: DartExecutor) {
    fun destroy() {
        dartExecutor.binaryMessenger.clear()
    }
}
