// Stand-in for io.flutter.embedding.engine.dart.DartExecutor of the Flutter embedding, which no
// served registry has: the entry point and route an engine was started with, and the messenger
// its channels use.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor(val dartEntrypoint: DartEntrypoint, val initialRoute: String?) {
    val binaryMessenger = BinaryMessenger()

    class DartEntrypoint(val dartEntrypointLibrary: String, val dartEntrypointFunctionName: String) {
        companion object {
            /** The app bundle's `main` function. */
            @JvmStatic
            fun createDefault(): DartEntrypoint = DartEntrypoint("flutter_assets", "main")
        }
    }
}
