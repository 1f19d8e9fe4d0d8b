/*
 * Opens the Flutter host page for an order route and calls close on its bridge delegate, as the
 * Dart side would, then expects the activity to be finishing.
 */
package com.norvovia.flutter.navigation

import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.utils.AppInitUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The full-screen Flutter page closes when its Dart side asks the bridge to. */
@RunWith(RobolectricTestRunner::class)
class FlutterHostActivityTest {
    @Test
    fun closeFinishesThePage() {
        // Marks privacy as agreed before the page is built.
        AppInitUtils.onPrivacyAgreed()
        val intent = FlutterHostActivity.createIntent(RuntimeEnvironment.getApplication(), FlutterPageSpec("/order", "sortlist_order"))
        val page = Robolectric.buildActivity(FlutterHostActivity::class.java, intent).setup().get()
        // Calls the delegate directly; no Dart code runs in this test.
        page.flutterBridgeDelegate.close()
        assertTrue(page.isFinishing)
    }
}
