/*
 * Saves images into the shared Pictures collection from Base64 data or from a URL, and decodes a
 * content Uri into a scaled-down, mutable ARGB_8888 bitmap with even width and height. On Android
 * 10 and later, saves insert a MediaStore row and write through its output stream. Older versions
 * write straight into a photo folder under the public Pictures directory and then call
 * notifySaveResult with the file so the media scanner indexes it. The URL path runs on the IO
 * dispatcher: the image loader fetches the image, a temporary copy is taken from its disk cache,
 * and that copy is deleted after it has been saved.
 */
package app.melrarix

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.vellevik.lib_base.R
import java.io.File
import java.io.IOException
import java.util.Base64
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.liveroom.notify.Logger2 as LogUtils

object ImageUtils {

    private const val TAG = "ImageUtils===>"

    /**
     * Runs on the Main dispatcher so the toasts are shown on the main thread whatever thread the
     * caller is on; the launch returns at once. A media scan happens only on success with a
     * non-null file, which is what the pre-Android-10 file routes pass; the MediaStore routes pass
     * null and skip the scan.
     */
    fun notifySaveResult(context: Context, success: Boolean, file: File?) {
        CoroutineScope(Dispatchers.Main).launch {
            if (success) {
                // 通知系统媒体库扫描
                file?.let {
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(it.absolutePath),
                        arrayOf("image/*")
                    ) { _, _ ->
                        // 可以在这里处理扫描完成后的逻辑
                    }
                }
                ToastUtils.showMessageRes(R.string.save_file_success)
            } else {
                ToastUtils.showMessageRes(R.string.save_file_failed)
            }
        }
    }

    /**
     * Only failures are reported here: a successful write returns the path, which is ignored, and
     * no success toast or scan follows.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun saveSampleAvatar(context: Context) {
        val sampleBase64 =
            "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAA..." // 你的Base64字符串

        try {
            saveBase64ToFile(
                context = context,
                base64Data = sampleBase64,
                fileName = "user_avatar.png"
            )
        } catch (e: IllegalArgumentException) {
            LogUtils.log("Base64 格式错误：${e.message}")
            notifySaveResult(context, false, null)
        } catch (e: IOException) {
            LogUtils.log("文件写入失败：${e.message}")
            notifySaveResult(context, false, null)
        }
    }


    /**
     * Decodes in two passes over two separate input streams, because the first pass reads only the
     * header to get the size and the second needs a fresh stream. Later steps replace the bitmap
     * with copies and recycle the old instance. Returns null if a stream cannot be opened,
     * decoding yields nothing, or any exception is thrown.
     */
    fun decodeScaledBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            // First, decode just the bounds to get dimensions
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }

            // Calculate sample size to down-sample if needed
            val maxDimension = maxOf(options.outWidth, options.outHeight)
            // Any image whose longer side exceeds 1920 gets a sample size of at least 2. For
            // example, 2500x1400 gives 2500 / 1920 = 1, raised to 2, so the image decodes at about
            // 1250x700. For 6000x4000 the result is 3, which BitmapFactory rounds down to the
            // power of two 2.
            val sampleSize = if (maxDimension > 1920) { // Max dimension threshold
                maxOf(2, maxDimension / 1920) // Calculate inSampleSize
            } else {
                1
            }

            // Decode with the calculated sample size
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sampleSize // Set the calculated sample size
                inPreferredConfig = Bitmap.Config.ARGB_8888 // Preferred configuration
                inPreferredColorSpace = android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SRGB)
                inMutable = true // Prevent optimization to HARDWARE config
            }

            var bitmap = context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, decodeOptions)
            }

            // Ensure bitmap is ARGB_8888
            if (bitmap != null && bitmap.config != Bitmap.Config.ARGB_8888) {
                // Runs only when the decoder ignored the preferred config; copy produces a mutable
                // ARGB_8888 bitmap.
                val convertedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                // The identity check keeps the code from recycling the instance it is about to
                // keep. The same pattern guards every later replacement.
                if (bitmap != convertedBitmap) {
                    bitmap.recycle()
                }
                bitmap = convertedBitmap
            }

            // Additional safeguard: Force recreate bitmap if HARDWARE is detected
            if (bitmap != null && bitmap.config == Bitmap.Config.HARDWARE) {
                // Create a new bitmap copy with explicit config
                val softwareBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                if (bitmap != softwareBitmap) {
                    bitmap.recycle()
                }
                bitmap = softwareBitmap
            }

            // Ensure mutable ARGB_8888 and alpha is not premultiplied
            if (bitmap != null && (!bitmap.isMutable || bitmap.isPremultiplied == true || bitmap.config == null)) {
                // BitmapFactory decodes premultiplied by default, so this branch normally runs.
                // The copy then stores its color channels without being multiplied by alpha.
                val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                mutableBitmap.setPremultiplied(false)
                if (bitmap != mutableBitmap) {
                    bitmap.recycle()
                }
                bitmap = mutableBitmap
            }

            // 裁剪为偶数宽高
            if (bitmap != null && ((bitmap.width % 2 != 0) || (bitmap.height % 2 != 0))) {
                // Clearing the lowest bit rounds odd sizes down to even ones, so 1081x721 becomes
                // 1080x720. The crop starts at the top-left corner, which drops the last column
                // and row.
                val evenWidth = bitmap.width and 1.inv()
                val evenHeight = bitmap.height and 1.inv()
                // A side of 1 would round to 0, and createBitmap rejects a zero size, so such a
                // bitmap is kept at its odd size.
                if (evenWidth > 0 && evenHeight > 0) {
                    val evenBitmap = Bitmap.createBitmap(bitmap, 0, 0, evenWidth, evenHeight)
                    if (bitmap != evenBitmap) {
                        bitmap.recycle()
                    }
                    bitmap = evenBitmap
                }
            }

            LogUtils.log("======bitmap==" + bitmap)
            val height = bitmap?.height
            val bitmapWidth = bitmap?.width
            LogUtils.log("======bitmap==" + height + "=====" + bitmapWidth)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 通过 Base64 生成图像文件
     * @param context 上下文
     * @param base64Data Base64 编码的图片数据（可带 data URI 前缀）
     * @param fileName 未使用，实际文件名按时间戳生成
     * @return 生成的文件路径
     * @throws IllegalArgumentException Base64 格式错误时抛出
     * @throws IOException 文件写入失败时抛出
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @Throws(IllegalArgumentException::class, IOException::class)
    fun saveBase64ToFile(
        context: Context,
        base64Data: String,
        fileName: String
    ): String {
        // 1. 标准化 Base64 数据
        val cleanBase64 = base64Data.substringAfter(",") // 处理标准前缀;

        // 2. 解码 Base64 数据
        val bytes = try {
            // substringAfter returns the whole string when there is no comma, so both
            // "data:image/png;base64,<payload>" and a bare payload work. java.util.Base64's basic
            // decoder needs API 26, which is why @RequiresApi(O) is present. It rejects line
            // breaks and any character outside the alphabet, and that failure is rethrown as
            // IllegalArgumentException.
            Base64.getDecoder().decode(cleanBase64)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Invalid Base64 format", e)
        }
        // This is the same folder that saveImageFromUrl uses and that the MediaStore routes give
        // as their relative path, so every save route ends up in one place. The file is named from
        // the millisecond timestamp with a jpg extension, whatever format the bytes are in.
        // writeBytes replaces any file that already has that name.
        val picturePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator + "Vzan/photo"
        // 3. 获取目标目录
        val directory = File(picturePath)

        // 4. 确保目录存在
        if (!directory.exists() && !directory.mkdirs()) {
            // exists is checked first because mkdirs returns false when the directory is already
            // there.
            throw IOException("Failed to create directory")
        }
        // 生成文件名
        val fileName = String.format("IMG_%s.%s", System.currentTimeMillis(), "jpg")

        // 创建文件
        val file = File(directory, fileName)

        // 写入文件
        file.writeBytes(bytes)

        // 返回文件路径
        return file.absolutePath
    }

    /**
     * Decodes and writes on the caller's thread. The Android 10+ branch shows its own literal
     * toasts and does no scan. The older branch reports through notifySaveResult, passing the
     * saved file so it gets scanned.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun saveBase64Image(context: Context, base64Data: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore
            try {
                // The catch-all below also catches the IllegalArgumentException for bad Base64 and
                // the IOException for a failed insert or stream.
                saveBase64ToMediaStore(context, base64Data)
                ToastUtils.showMessageIfNotNull("图片保存成功")
            } catch (e: Exception) {
                ToastUtils.showMessageIfNotNull("图片保存失败：$e")
            }
        } else {
            // 旧版本使用传统文件存储
            val fileName = "IMG_${System.currentTimeMillis()}.jpg"
            try {
                val savedPath = saveBase64ToFile(context, base64Data, fileName)
                notifySaveResult(context, true, File(savedPath))
            } catch (e: IllegalArgumentException) {
                LogUtils.log("Base64 格式错误：${e.message}")
                notifySaveResult(context, false, null)
            } catch (e: IOException) {
                LogUtils.log("文件写入失败：${e.message}")
                notifySaveResult(context, false, null)
            }
        }
    }

    /**
     * Returns the new row's Uri on success; it never returns null, because every failure path
     * throws. The MIME type is always image/jpeg and the display name ends in .jpg.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveBase64ToMediaStore(context: Context, base64Data: String): Uri? {
        // 1. 标准化 Base64 数据
        val cleanBase64 = base64Data.substringAfter(",")

        // 2. 解码 Base64 数据
        val bytes = try {
            Base64.getDecoder().decode(cleanBase64)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Invalid Base64 format", e)
        }

        // 3. 准备 MediaStore 的 ContentValues
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Vzan/photo")
        }

        // 4. 插入 MediaStore 并获取 Uri
        val resolver = context.contentResolver
        // insert returns null when the provider cannot create the row, and that case leads to the
        // outer IOException.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        // 5. 将图片写入 Uri
        uri?.let {
            // use returns the Unit from write, which is never null, so the inner elvis fires only
            // when openOutputStream returns null. Likewise, the outer let yields that Unit, so the
            // outer elvis fires only when uri is null.
            resolver.openOutputStream(it)?.use { stream ->
                stream.write(bytes)
            } ?: throw IOException("Failed to open output stream")
        } ?: throw IOException("Failed to create file")

        return uri
    }


    /**
     * 从URL保存图片
     */
    fun saveImageFromUrl(mContext: Context, path: String) {
        // This check runs on the caller's thread before any coroutine starts. If external storage
        // is not mounted, it shows the toast and does nothing else.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            // 没有外部存储可用
            ToastUtils.showMessageRes(R.string.not_have_external_storage)
            return
        }

        // The download and the file copies block, so this runs on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 获取图片文件
                val file: File = downloadOnly(mContext, path) ?: run {
                    // A failed download or a missing cache entry is reported as a failed save.
                    notifySaveResult(mContext, false, null)
                    return@launch
                }

                // 获取扩展名
                val extension = MimeUtils.getExtension(file.absolutePath) ?: "jpg"

                // The Android 10+ branch reports its own result without a file, so no scan
                // happens. The older branch passes the copied file, so notifySaveResult scans it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ 使用 MediaStore
                    copyFileToMediaStore(mContext, file, extension)
                } else {
                    // Android 9 及以下，使用传统文件存储
                    val picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator + "Vzan/photo"
                    val directory = File(picturePath)

                    if (!directory.exists() && !directory.mkdirs()) {
                        notifySaveResult(mContext, false, null)
                        // This early return skips the shared cleanup below, so the temporary copy
                        // is deleted here.
                        file.delete()
                        return@launch
                    }

                    val fileName = String.format("IMG_%s.%s", System.currentTimeMillis(), extension)
                    val saveFile = File(directory, fileName)
                    val success = FileUtils.copyFile(file, saveFile)
                    // notifySaveResult receives saveFile even when success is false, but it only
                    // uses the file on success.
                    notifySaveResult(mContext, success, saveFile)
                }
                // Deletes the temporary copy in cacheDir after either branch has finished copying
                // from it.
                file.delete()

            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Downloads [path] through the image loader and returns a copy of its disk-cache file in the
     * app's cache directory, or null when the download fails or nothing was cached.
     */
    private suspend fun downloadOnly(context: Context, path: String): File? {
        // SuccessResult.diskCacheKey is null when the image was not written to the disk cache, and
        // then the function returns null, as it does when the request fails. The snapshot is
        // closed by use, so the file is copied while the snapshot is still open, and the copy
        // stays usable after the snapshot is closed.
        val imageLoader = SingletonImageLoader.get(context)
        val result = imageLoader.execute(ImageRequest.Builder(context).data(path).build())
        val key = (result as? SuccessResult)?.diskCacheKey ?: return null
        return imageLoader.diskCache?.openSnapshot(key)?.use { snapshot ->
            val copy = File(context.cacheDir, "image_download_${System.currentTimeMillis()}")
            if (FileUtils.copyFile(snapshot.data.toFile(), copy)) copy else null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun copyFileToMediaStore(context: Context, file: File, extension: String) {
        try {
            // The extension is lowercased first, so "PNG" maps to image/png. Anything outside png,
            // webp and gif, including jpg and jpeg, falls back to image/jpeg.
            val mimeType = when (extension.lowercase()) {
                "png" -> "image/png"
                "webp" -> "image/webp"
                "gif" -> "image/gif"
                else -> "image/jpeg" // 默认 JPEG
            }

            val values = ContentValues().apply {
                // The display name keeps the source extension even when the MIME type fell back to
                // JPEG.
                put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.$extension")
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Vzan/photo")
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            uri?.let {
                // use returns the Long from copyTo, so the run branch fires only when
                // openOutputStream returns null. Its return leaves the function before the success
                // notice.
                resolver.openOutputStream(it)?.use { outputStream ->
                    file.inputStream().use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                } ?: run {
                    notifySaveResult(context, false, null)
                    return
                }
                notifySaveResult(context, true, null)
            } ?: notifySaveResult(context, false, null)

        } catch (e: Exception) {
            e.printStackTrace()
            notifySaveResult(context, false, null)
        }
    }


}
