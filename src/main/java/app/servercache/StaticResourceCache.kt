package app.servercache

import android.content.Context
import android.webkit.MimeTypeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.Locale

/**
 * Disk cache for the static files of H5 pages (scripts, styles, images, fonts).
 *
 * A file found in the cache is served from disk. A miss is served by the network as usual and the
 * file is fetched once in the background, so the next load finds it. Files live under "static/"
 * in the [SyteTiaStorage] root, named by the hash of their url.
 */
internal object StaticResourceCache {

    private val extensions = setOf(
        "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf", "otf"
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** Urls being fetched now, so a page loading one file twice fetches it once. */
    private val inFlight = Collections.synchronizedSet(HashSet<String>())

    /** True for a GET of an http(s) static file that is not a page itself. */
    fun canHandle(request: H5ResourceRequest): Boolean {
        if (request.isForMainFrame || !request.method.equals("GET", ignoreCase = true)) return false
        if (request.uri.scheme?.isHttpScheme() != true) return false
        return extensionOf(request) in extensions
    }

    /**
     * The cached file for [request], or null (after starting a background fetch) when it is not
     * cached yet or caching is off.
     */
    fun getResponse(
        context: Context,
        request: H5ResourceRequest,
        storageProvider: () -> SyteTiaStorage,
        isCacheEnabled: () -> Boolean
    ): H5ResourceResponse? {
        if (!isCacheEnabled()) return null
        val url = request.uri.toString()
        val extension = extensionOf(request)
        val relativePath = "static/${url.sha256Hex()}.$extension"
        val storage = storageProvider()
        val opened = storage.openFile(relativePath)
        if (opened == null) {
            fetch(url, relativePath, storage, isCacheEnabled)
            return null
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: "application/octet-stream"
        val headers = mutableMapOf(
            "Content-Length" to opened.length.toString(),
            "Access-Control-Allow-Origin" to "*",
            "X-H5-Cache" to "HIT"
        )
        return H5ResourceResponse(mimeType, null, 200, "OK", headers, opened.input)
    }

    private fun extensionOf(request: H5ResourceRequest): String =
        request.uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase(Locale.ROOT).orEmpty()

    private fun fetch(
        url: String,
        relativePath: String,
        storage: SyteTiaStorage,
        isCacheEnabled: () -> Boolean
    ) {
        if (!inFlight.add(url)) return
        val generation = storage.generation
        scope.launch {
            var temp: java.io.File? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) return@launch
                    val file = storage.createTempFile("static").getOrThrow()
                    temp = file
                    connection.inputStream.use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                } finally {
                    connection.disconnect()
                }
                temp?.let { storage.commit(it, relativePath, generation, isCacheEnabled) }
            } catch (e: Exception) {
                discardLog("[静态资源缓存失败] url=$url", e)
            } finally {
                temp?.takeIf { it.exists() }?.delete()
                inFlight.remove(url)
            }
        }
    }
}
