/*
 * Runs DownloadEngine against a local HttpServer that serves a 300,000-byte file at /v.mp4. The
 * server honours a Range header of the form bytes=N- unless the query is whole, and records every
 * Range value it sees. One test walks through three downloads that share the repository and engine
 * singletons. The first is a fresh download, the second resumes a 100,000-byte partial file, and
 * the third resumes against a server that ignores Range. Between them it reads back the JSON kept
 * in SharedPreferences and deletes a task. waitFor polls the repository for a task's status.
 */
package download

import app.download2.DownloadRepository
import app.download2.DownloadStatus
import com.norvovia.videoCache.utils.DownloadTask
import com.sun.net.httpserver.HttpServer
import download.engine.DownloadEngine
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress

/** Downloads from a local HTTP server through DownloadEngine: a whole file, a resumed partial one (Range, and a server ignoring it), the stored JSON, and delete. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class DownloadEngineTest {
    private lateinit var server: HttpServer
    /**
     * Byte i is i mod 251, so a chunk written at a wrong offset (one that is not a multiple of
     * 251) fails the byte comparison.
     */
    private val content = ByteArray(300_000) { (it % 251).toByte() }
    /**
     * Written from the server's handler threads and read by the test, hence the synchronized add.
     */
    private val rangesSeen = mutableListOf<String?>()

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            synchronized(rangesSeen) { rangesSeen.add(range) }
            // bytes=100000- gives from = 100000 and a 206 with the last 200,000 bytes. Only an
            // open-ended range is parsed. The whole query makes the server answer 200 with the
            // full body even though a Range was sent.
            if (range != null && ex.requestURI.query != "whole") {
                val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                ex.sendResponseHeaders(206, (content.size - from).toLong())
                ex.responseBody.use { it.write(content, from, content.size - from) }
            } else {
                ex.sendResponseHeaders(200, content.size.toLong())
                ex.responseBody.use { it.write(content) }
            }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun waitFor(repo: DownloadRepository, id: String, status: DownloadStatus): DownloadTask {
        // Polls every 20 ms for up to 15 s and idles the main looper each pass so that anything
        // posted to it runs. On timeout the error shows the task's last state, or null if it is
        // gone.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val t = repo.findTask(id)
            if (t?.status == status) return t
            Thread.sleep(20)
        }
        error("timeout; task=${repo.findTask(id)}")
    }

    @Test
    fun downloadsWholeFileAndResumesPartialOne() {
        val ctx = RuntimeEnvironment.getApplication()
        val repo = DownloadRepository.getInstance(ctx)
        val engine = DownloadEngine.getInstance(repo)
        val url = "http://127.0.0.1:${server.address.port}/v.mp4"
        val dir = File(ctx.getExternalFilesDir(null), "downloads").apply { mkdirs() }

        val t1 = DownloadTask(taskId = "a", key = "k1", title = "A", url = url, filePath = File(dir, "a.mp4").path)
        repo.upsertTask(t1)
        engine.startOrQueue(repo.findTask("a")!!)
        val done = waitFor(repo, "a", DownloadStatus.COMPLETED)
        assertArrayEquals(content, File(done.filePath).readBytes())
        assertEquals(content.size.toLong(), done.totalBytes)
        assertEquals(listOf(done.taskId), repo.getCompletedTasks().map { it.taskId })

        // A partial file resumes with a Range request.
        val partial = File(dir, "b.mp4"); partial.writeBytes(content.copyOf(100_000))
        // Task b starts PAUSED with a 100,000-byte file on disk; the resume is expected to
        // continue from that length, which the server sees as bytes=100000-.
        val t2 = DownloadTask(taskId = "b", key = "k2", url = url, filePath = partial.path, status = DownloadStatus.PAUSED)
        repo.upsertTask(t2)
        engine.resume("b")
        val done2 = waitFor(repo, "b", DownloadStatus.COMPLETED)
        assertArrayEquals(content, File(done2.filePath).readBytes())
        assertEquals("bytes=100000-", rangesSeen.last())

        // Persisted JSON comes back through a fresh read (Gson round trip).
        val json = ctx.getSharedPreferences("download_tasks_cache", 0).getString("download_tasks", null)!!
        val restored: List<DownloadTask> = com.google.gson.Gson().fromJson(json, object : com.google.gson.reflect.TypeToken<List<DownloadTask>>() {}.type)
        assertEquals(setOf("a", "b"), restored.map { it.taskId }.toSet())
        assertEquals(DownloadStatus.COMPLETED, restored.first { it.taskId == "b" }.status)
        // Only printed, never asserted.
        println("FORMAT " + DownloadTask.formatSize(done.totalBytes) + " " + DownloadTask.formatSpeed(1_200_000))

        engine.deleteTask("a")
        assertEquals(false, File(done.filePath).exists())
        // Deleting a removes both its file and its entry, which leaves b as the only task.
        assertEquals(listOf("b"), repo.getTasks().map { it.taskId })

        // A server that ignores Range answers 200 with the whole body, which replaces the partial file.
        val partial3 = File(dir, "c.mp4"); partial3.writeBytes(content.copyOf(100_000))
        // The whole query makes the server ignore Range. Its 200 body must replace the
        // 100,000-byte partial rather than be appended to it, or the file would hold 400,000 bytes
        // and the comparison would fail.
        repo.upsertTask(DownloadTask(taskId = "c", key = "k3", url = "$url?whole", filePath = partial3.path, status = DownloadStatus.PAUSED))
        engine.resume("c")
        assertArrayEquals(content, File(waitFor(repo, "c", DownloadStatus.COMPLETED).filePath).readBytes())
    }
}
