/*
 * Checks that DownloadTaskViewHolder.bindCommon loads a task's cover URL into ivCover. A local
 * HttpServer serves a 7 by 5 PNG made with ImageIO, and the holder is built inside a plain
 * Activity. The test then waits until the ImageView holds a bitmap of that size. NATIVE graphics
 * mode makes Robolectric decode with real native graphics code, so the bitmap's width and height
 * come from the served image.
 */
package download

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import com.norvovia.idleUntil
import com.norvovia.videoCache.adapter.DownloadTaskViewHolder
import com.norvovia.videoCache.utils.DownloadTask
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/** A download row's cover, fetched from a URL of a local server and decoded into its ImageView by coil. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoverImageTest {
    @Test
    fun coverFromUrlLoadsIntoTheRowsImageView() {
        // A 7 by 5 RGB PNG, encoded in memory; the final assertions check for exactly these
        // dimensions.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/cover.png") { ex ->
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val parent = FrameLayout(activity).also { activity.setContentView(it) }
            // coil loads into a view that is attached to a window, as a row of the list is
            val holder = DownloadTaskViewHolder.create(parent).also { parent.addView(it.itemView) }
            holder.bindCommon(DownloadTask(taskId = "c", cover = "http://localhost:${server.address.port}/cover.png"))
            // as? makes loaded() null while the ImageView holds no drawable or one of another
            // type, so the wait lasts until a decoded bitmap is in place.
            fun loaded() = (holder.ivCover.drawable as? BitmapDrawable)?.bitmap
            idleUntil { loaded() != null }
            assertEquals(7, loaded()?.width)
            assertEquals(5, loaded()?.height)
        } finally {
            server.stop(0)
        }
    }
}
