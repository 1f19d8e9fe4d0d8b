/*
 * Renders DownloadActivity with one completed and one paused task, and reads its visible texts to
 * check each tab. It also checks manage mode with select-all and the bottom button after
 * start-all, then draws the window into a PNG. texts() collects the shown, non-empty texts of a
 * view tree depth-first. The paused task points at a local server that holds every request until
 * the test ends, so the started download is still running when the button is read.
 */
package download

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download2.DownloadRepository
import app.download2.DownloadStatus
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The download manager screen with one finished and one paused task: both tabs, manage mode, select-all and start-all. Saves target/download-screen.png. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadScreenTest {

    private fun texts(v: View, out: MutableList<String>) {
        // isShown is false when the view or any ancestor is not visible, so texts on hidden tabs
        // or panels are left out.
        if (v is TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    @Test
    fun showsListsSelectionAndStartAll() {
        // the paused video's server answers only once the test is done, so its download keeps running
        val answer = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request blocks on the latch; after countDown it gets a 404 with no body, which is
        // what length -1 means to HttpServer.
        server.createContext("/p.mp4") { answer.await(); it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        val ctx = RuntimeEnvironment.getApplication()
        val repo = DownloadRepository.getInstance(ctx)
        val dir = File(ctx.getExternalFilesDir(null), "downloads").apply { mkdirs() }
        File(dir, "c.mp4").writeBytes(ByteArray(2048))
        // createdAt 2 and 1 set the tasks' order. 5,242,880 bytes is 5 MB, the figure the
        // selection line shows; the paused task has 3 MB of its 10 MB.
        repo.upsertTask(DownloadTask(taskId = "c", title = "完成的视频", url = "https://x/c.mp4", filePath = File(dir, "c.mp4").path,
            status = DownloadStatus.COMPLETED, totalBytes = 5_242_880, downloadedBytes = 5_242_880, duration = "125", createdAt = 2))
        repo.upsertTask(DownloadTask(taskId = "p", title = "暂停的视频", url = "http://127.0.0.1:${server.address.port}/p.mp4", filePath = File(dir, "p.mp4").path,
            status = DownloadStatus.PAUSED, totalBytes = 10_485_760, downloadedBytes = 3_145_728, createdAt = 1))

        val controller = Robolectric.buildActivity(DownloadActivity::class.java)
        // The theme is set before setup() so the Material components in the layout inflate under a
        // MaterialComponents theme, which they require.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val t0 = mutableListOf<String>(); texts(root, t0); println("TAB0 $t0")
        assertTrue(t0.contains("完成的视频"))

        activity.findViewById<View>(com.norvovia.R.id.tv_manage)!!.performClick()
        activity.findViewById<View>(com.norvovia.R.id.tv_select_all)!!.performClick()
        ShadowLooper.idleMainLooper()
        val t1 = mutableListOf<String>(); texts(root, t1); println("EDIT $t1")
        // Select-all on the completed tab selects its one task: 1 item of 5,242,880 bytes, shown
        // as 5.0MB.
        assertTrue(t1.any { it.startsWith("已选 1 节 共 5.0MB") })

        activity.findViewById<View>(com.norvovia.R.id.tv_manage)!!.performClick()
        // Switching without the scroll animation means no animation has to run before the second
        // tab's texts are read.
        activity.findViewById<androidx.viewpager2.widget.ViewPager2>(com.norvovia.R.id.view_pager)!!.setCurrentItem(1, false)
        ShadowLooper.idleMainLooper()
        val t2 = mutableListOf<String>(); texts(root, t2); println("TAB1 $t2")
        assertTrue(t2.contains("暂停的视频"))
        assertTrue(t2.contains("全部开始"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // a tap within a second of the device's start is ignored as rapid
        activity.findViewById<TextView>(com.norvovia.R.id.btn_bottom_action)!!.performClick()
        ShadowLooper.idleMainLooper()
        // After start-all the button reads 全部暂停, while the paused task's request is still held by
        // the server.
        assertEquals("全部暂停", activity.findViewById<TextView>(com.norvovia.R.id.btn_bottom_action)!!.text)
        // The latch is released before stopping so the held request gets its 404 and its handler
        // ends.
        answer.countDown()
        server.stop(0)

        // root has its laid-out size here, so the bitmap matches it and records the screen's final
        // state under target/.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/download-screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Both tasks are still in the repository after start-all.
        assertEquals(2, repo.getTasks().size)
    }
}
