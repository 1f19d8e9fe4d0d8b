package app.flutter.plugin

import io.flutter.embedding.engine.FlutterEngine

/**
 * Installs the Flutter plugins the app ships into each engine FlutterEngineManager creates.
 *
 * The plugin list is what the Flutter tool generates for the Dart module; this build links no
 * Flutter plugin, so there is none to add.
 */
object FlutterPluginInstaller {

    fun install(engine: FlutterEngine) {
    }
}
