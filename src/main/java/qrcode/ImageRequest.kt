package qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * A request for a square QR code image of [content], [size] pixels on a side, drawn black on white.
 * Made through [ImageRequestBuilder]; [createBitmap] does the encoding (run it off the main thread).
 */
class ImageRequest private constructor(
    val content: String,
    val size: Int,
) {
    /** The QR code as a bitmap, or null when there is nothing to encode or the size is not positive. */
    fun createBitmap(): Bitmap? {
        if (content.isEmpty() || size <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1,
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                pixels[row + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Builds an [ImageRequest]: the text to encode and the side length in pixels. */
    class ImageRequestBuilder(context: Context) {
        private var content: String = ""
        private var size: Int = 0

        fun content(content: String): ImageRequestBuilder = apply { this.content = content }

        fun size(size: Int): ImageRequestBuilder = apply { this.size = size }

        fun build(): ImageRequest = ImageRequest(content, size)
    }
}
