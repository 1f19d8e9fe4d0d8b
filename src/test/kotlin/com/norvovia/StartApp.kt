package com.norvovia

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendStub
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not part of the test run): launches the launcher activity with
 * Robolectric as its host, lets it settle, prints the texts that the screen shows and saves a
 * screenshot of all its windows to target/screen.png. The backend stand-in of stubs/ runs on a free
 * local port meanwhile, and the backend.url setting points the app's client at it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val backend = BackendStub.start(0)
        System.setProperty("backend.url", backend.url())
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        val launcher = context.packageManager.resolveActivity(launch, PackageManager.MATCH_ALL)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<android.app.Activity>).setup().get()
        repeat(5) { ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS) }

        val global = WindowManagerGlobal.getInstance()
        val screen = activity.window.decorView
        // The activity's window first, then the windows over it (dialogs).
        val roots = listOf(screen) + global.viewRootNames.mapNotNull { global.getRootView(it) }
            .filter { it.isShown && it !== screen }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        println("SCREEN ${activity.javaClass.name}")
        roots.forEachIndexed { i, root ->
            if (i > 0) canvas.drawColor(Color.argb(120, 0, 0, 0))
            if (i > 0) {
                // Lays the window out again at its width, with the height its content needs.
                root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            }
            canvas.save()
            // Windows other than the activity's (dialogs) are drawn centred, as they show.
            if (i > 0) canvas.translate((bitmap.width - root.width) / 2f, (bitmap.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
            printTexts(root)
        }
        val out = File("target/screen.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${out.absolutePath}")
        backend.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("TEXT ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
