/*
 * Creates FlutterFragments bound to an engine already cached under an id. The fragments never
 * destroy that engine, so its lifetime stays with whoever created it.
 */
package com.norvovia.flutter.navigation

import com.norvovia.flutter.model.FlutterPageSpec
import io.flutter.embedding.android.FlutterFragment

object FlutterFragmentFactory {

    /**
     * The engine id comes from pageSpec.fragmentEngineId(), and back-press handling is left at the
     * Flutter default.
     */
    fun createCached(
        pageSpec: FlutterPageSpec
    ): FlutterFragment = FlutterFragment
        .withCachedEngine(pageSpec.fragmentEngineId())
        .destroyEngineWithFragment(false)
        .build()

    @JvmOverloads
    fun createCached(
        engineId: String,
        shouldAutomaticallyHandleOnBackPressed: Boolean = false
    ): FlutterFragment = FlutterFragment
        .withCachedEngine(engineId)
        .destroyEngineWithFragment(false)
        .shouldAutomaticallyHandleOnBackPressed(shouldAutomaticallyHandleOnBackPressed)
        .build()
}
