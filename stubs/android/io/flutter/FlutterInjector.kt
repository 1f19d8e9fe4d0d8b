// Stand-in for io.flutter.FlutterInjector of the Flutter embedding, which no served registry has:
// the one instance and the FlutterLoader it hands out.
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

class FlutterInjector private constructor() {
    private val loader = FlutterLoader()

    fun flutterLoader(): FlutterLoader = loader

    companion object {
        private val INSTANCE = FlutterInjector()

        @JvmStatic
        fun instance(): FlutterInjector = INSTANCE
    }
}
