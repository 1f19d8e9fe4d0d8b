// Stand-in for io.flutter.embedding.android.FlutterFragment of the Flutter embedding, which no
// served registry has: a fragment bound to an engine of FlutterEngineCache by id. No Dart UI runs,
// so it shows no view of its own; when built to destroy its engine, it destroys it with itself.
package io.flutter.embedding.android

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterFragment : Fragment() {

    override fun onDestroy() {
        super.onDestroy()
        val args = requireArguments()
        if (args.getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT)) {
            val engineId = args.getString(ARG_CACHED_ENGINE_ID).orEmpty()
            FlutterEngineCache.getInstance().get(engineId)?.destroy()
            FlutterEngineCache.getInstance().remove(engineId)
        }
    }

    class CachedEngineFragmentBuilder(private val engineId: String) {
        private var destroyEngineWithFragment = false
        private var shouldAutomaticallyHandleOnBackPressed = false

        fun destroyEngineWithFragment(destroyEngineWithFragment: Boolean) = apply {
            this.destroyEngineWithFragment = destroyEngineWithFragment
        }

        fun shouldAutomaticallyHandleOnBackPressed(shouldAutomaticallyHandleOnBackPressed: Boolean) = apply {
            this.shouldAutomaticallyHandleOnBackPressed = shouldAutomaticallyHandleOnBackPressed
        }

        fun build(): FlutterFragment = FlutterFragment().apply {
            arguments = bundleOf(
                ARG_CACHED_ENGINE_ID to engineId,
                ARG_DESTROY_ENGINE_WITH_FRAGMENT to destroyEngineWithFragment,
                ARG_SHOULD_AUTOMATICALLY_HANDLE_ON_BACK_PRESSED to shouldAutomaticallyHandleOnBackPressed
            )
        }
    }

    companion object {
        private const val ARG_CACHED_ENGINE_ID = "cached_engine_id"
        private const val ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment"
        private const val ARG_SHOULD_AUTOMATICALLY_HANDLE_ON_BACK_PRESSED = "should_automatically_handle_on_back_pressed"

        @JvmStatic
        fun withCachedEngine(engineId: String): CachedEngineFragmentBuilder = CachedEngineFragmentBuilder(engineId)
    }
}
