// Stand-in for io.flutter.embedding.engine.FlutterEngineCache of the Flutter embedding, which no
// served registry has: one process-wide map of engines by id.
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun put(engineId: String, engine: FlutterEngine?) {
        if (engine != null) {
            engines[engineId] = engine
        } else {
            engines.remove(engineId)
        }
    }

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    fun remove(engineId: String) {
        engines.remove(engineId)
    }

    companion object {
        private val INSTANCE = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = INSTANCE
    }
}
