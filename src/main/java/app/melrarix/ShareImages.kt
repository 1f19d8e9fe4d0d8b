/*
 * Turns a Bitmap into share output: compressToLimit yields a JPEG byte array of at most 32 KiB,
 * and createShareImage writes a PNG of at most 2048 px per edge into a cache subfolder after
 * deleting files there older than a day. Both reject recycled bitmaps and size through scaledSize,
 * which keeps the aspect ratio and never enlarges.
 */
package app.melrarix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal object ShareImages {
    private const val COMPRESS_LIMIT = 32 * 1024

    // Halves the longest edge and lowers the JPEG quality until the thumbnail fits COMPRESS_LIMIT
    fun compressToLimit(source: Bitmap): ByteArray {
        require(!source.isRecycled) { "图片已失效" }
        // Edges run 256, 128, 64 … 1, nine sizes with four qualities each, before the error below.
        var maxEdge = 256
        while (maxEdge >= 1) {
            val (width, height) = source.scaledSize(maxEdge)
            // RGB_565 has no alpha, so the white fill shows where the source was transparent.
            val output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            try {
                Canvas(output).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(source, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
                }
                for (quality in intArrayOf(85, 70, 55, 40)) {
                    val stream = ByteArrayOutputStream()
                    check(output.compress(Bitmap.CompressFormat.JPEG, quality, stream))
                    val bytes = stream.toByteArray()
                    if (bytes.size <= COMPRESS_LIMIT) return bytes
                }
            } finally {
                // Runs on every pass, including the early return.
                output.recycle()
            }
            maxEdge /= 2
        }
        error("无法生成微信缩略图")
    }

    fun createShareImage(cacheDir: File, source: Bitmap): File {
        require(!source.isRecycled) { "图片已失效" }
        val shareDir = File(cacheDir, "wechat_share")
        check(shareDir.isDirectory || shareDir.mkdirs()) { "无法创建分享图片目录" }
        val expiredBefore = System.currentTimeMillis() - ONE_DAY_MS
        shareDir.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < expiredBefore) file.delete()
        }
        val outputFile = File(shareDir, "${UUID.randomUUID()}.png")
        val (targetWidth, targetHeight) = source.scaledSize(2048)
        val resized = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        try {
            try {
                outputFile.outputStream().use { stream ->
                    check(resized.compress(Bitmap.CompressFormat.PNG, 100, stream))
                }
                // A zero-length file also fails this check.
                require(outputFile.length() in 1..SHARE_LIMIT) { "分享图片超过微信大小限制" }
                return outputFile
            } catch (e: Exception) {
                outputFile.delete()
                throw e
            }
        } finally {
            // createScaledBitmap can return the source itself when the size is unchanged;
            // recycling it then would break the caller's bitmap.
            if (resized !== source) resized.recycle()
        }
    }

    private fun Bitmap.scaledSize(maxEdge: Int): Pair<Int, Int> {
        // Example: 4000×3000 with maxEdge 2048 gives scale 0.512 and 2048×1536; a 100×50 bitmap
        // keeps scale 1.
        val scale = min(1.0, maxEdge.toDouble() / max(width, height))
        return maxOf(1, (width * scale).roundToInt()) to
            maxOf(1, (height * scale).roundToInt())
    }

    private const val ONE_DAY_MS = 24L * 60 * 60 * 1000
    private const val SHARE_LIMIT = 25L * 1024 * 1024
}
