/*
 * Shares text, images, web links and videos to WeChat through its open SDK. Each public share
 * method passes a message-building lambda to launchShare. On the main scope, launchShare checks
 * that WeChat is installed and runs the builder on the IO dispatcher, where image and thumbnail
 * loads block for up to 20 seconds. It then wraps the message in a request, validates it and sends
 * it. Failures turn into toasts. The SDK's later result arrives through onResponse, which the SDK
 * callback code must forward. Shared images are written to the cache directory and exposed to
 * WeChat through a FileProvider URI with read permission.
 */
package app.melrarix

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeoutException
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import appcontext.AppContextHolder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import app.coroutines.JobFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.liveroom.notify.Logger2 as LogUtils

/**
 * 微信分享工具类，支持文字、图片、网页（链接）、视频四种分享方式
 *
 * 使用方式：
 * ```
 * ShareUtils.shareText("hello")
 * ShareUtils.shareImageUrl("https://share.example/img.jpg")
 * ShareUtils.shareWebpage("https://share.example/article", "标题", "描述")
 * ShareUtils.shareVideo("https://share.example/video.mp4", "标题", "描述")
 * ```
 */
object ShareUtils {
    private const val TAG = "ShareUtils"
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val MIN_WX_SDK_VERSION = 654314752

    /**
     * Main.immediate runs the start of a launch at once when the caller is already on the main
     * thread, so the install check happens before any loading.
     */
    private val scope = CoroutineScope(JobFactory.newJob() + Dispatchers.Main.immediate)
    /**
     * Lazy, so the SDK handle is created on first use, when AppContextHolder can supply a context.
     */
    private val api by lazy { createWxApi() }

    private fun createWxApi() =
        WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "YOUR_WECHAT_APP_ID", true).apply {
            registerApp("YOUR_WECHAT_APP_ID")
        }

    /** 处理微信分享结果回调 */
    fun onResponse(response: SendMessageToWX.Resp) {
        // Success and user cancel are only logged. Any other code is logged and also shown to the
        // user in a toast.
        when (response.errCode) {
            BaseResp.ErrCode.ERR_OK -> LogUtils.info(TAG, "微信分享返回成功回调")
            BaseResp.ErrCode.ERR_USER_CANCEL -> LogUtils.info(TAG, "微信分享已取消")
            else -> {
                LogUtils.warn(TAG, "微信分享失败，错误码：${response.errCode}")
                ToastUtils.showShortBottom("微信分享失败（${response.errCode}）")
            }
        }
    }

    /** 分享文字 */
    fun shareText(text: String) {
        launchShare { WechatShareMessages.buildTextMessage(text) }
    }

    /** 分享图片 URL */
    fun shareImageUrl(imageUrl: String) {
        launchShare {
            // A require failure throws IllegalArgumentException, and launchShare shows its message
            // to the user as-is.
            require(imageUrl.isNotBlank()) { "图片链接为空" }
            // 2048 is the size passed to Coil for the decoded bitmap before the image message is
            // built.
            loadBitmapSync(imageUrl, 2048) { buildImageMessage(it) }
        }
    }

    fun shareBitmap(bitmap: Bitmap) {
        launchShare {
            // A recycled bitmap can be neither written to a file nor compressed, so it is rejected
            // up front.
            require(!bitmap.isRecycled) { "图片已失效，请重试" }
            buildImageMessage(bitmap)
        }
    }

    /**
     * 分享网页/链接卡片
     * @param url 网页地址
     * @param title 标题
     * @param description 描述
     * @param thumbUrl 缩略图 URL（可选）
     */
    fun shareWebpage(url: String, title: String? = null, description: String? = null, thumbUrl: String? = null) {
        launchShare {
            WechatShareMessages.buildWebpageMessage(url, title, description).apply {
                // The thumbnail loads inside the builder, so it runs on the IO dispatcher too. It
                // never fails the share, because loadThumbnail falls back to the app icon.
                thumbData = loadThumbnail(thumbUrl)
            }
        }
    }

    /**
     * 分享视频卡片
     * @param videoUrl 视频地址
     * @param title 标题
     * @param description 描述
     * @param thumbUrl 缩略图 URL（可选）
     */
    fun shareVideo(videoUrl: String, title: String? = null, description: String? = null, thumbUrl: String? = null) {
        launchShare {
            WechatShareMessages.buildVideoMessage(videoUrl, title, description).apply {
                thumbData = loadThumbnail(thumbUrl)
            }
        }
    }

    private fun launchShare(buildMessage: () -> WXMediaMessage) {
        scope.launch {
            if (!isWeChatInstalled()) {
                ToastUtils.showShortBottom("您还未安装微信客户端")
                return@launch
            }
            try {
                // The builders block through runBlocking in loadBitmapSync, so they are moved off
                // the main thread.
                val message = withContext(Dispatchers.IO) { buildMessage() }
                val req = WechatShareMessages.buildRequest(message)
                // Converting the check to IllegalArgumentException routes it to the catch below,
                // which shows this text as the toast.
                if (!req.checkArgs()) throw IllegalArgumentException("分享内容不符合微信要求")

                api.registerApp("YOUR_WECHAT_APP_ID")
                val fallbackSent = AtomicBoolean(false)
                // false means WeChat could not be launched. The outcome of a launched share only
                // arrives later through onResponse.
                val launched = api.sendReq(req)
                if (!launched) notifySendFailed(fallbackSent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogUtils.warn(TAG, "准备微信分享失败：${e::class.java.simpleName}")
                // Only argument errors show their own message. A TimeoutException from a slow
                // image load, for example, gets the generic network message.
                val message = when (e) {
                    is IllegalArgumentException -> e.message ?: "分享内容无效"
                    else -> "分享失败，请检查网络或图片后重试"
                }
                ToastUtils.showShortBottom(message)
            }
        }
    }

    /** 同步加载图片（最长等待 20 秒） */
    private fun <T> loadBitmapSync(
        url: String, size: Int, block: (Bitmap) -> T
    ): T {
        val context = AppContextHolder.getContext()
        // Hardware bitmaps are disabled so that the pixels can be read when the bitmap is written
        // to a file or compressed.
        val request = ImageRequest.Builder(context).data(url).size(size).allowHardware(false).build()
        // This blocks the calling thread. withTimeoutOrNull yields null after 20_000 ms, and the
        // elvis operator turns that null into a TimeoutException.
        val result = runBlocking {
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(20)) { SingletonImageLoader.get(context).execute(request) }
        } ?: throw TimeoutException()
        // An error result, or a success without a convertible image, becomes
        // IllegalStateException, which the share shows as the generic failure toast.
        val bitmap = (result as? SuccessResult)?.image?.toBitmap()
            ?: throw IllegalStateException("图片加载失败")
        return block(bitmap)
    }

    private fun buildImageMessage(image: Bitmap): WXMediaMessage {
        // Failing this version check throws IllegalArgumentException, so the upgrade hint reaches
        // the user as the toast text.
        require(api.wxAppSupportAPI >= MIN_WX_SDK_VERSION) { "微信版本过低，请升级微信后分享图片" }

        val context = AppContextHolder.getContext()
        val imageFile = ShareImages.createShareImage(context.cacheDir, image)
        val imageUri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", imageFile
        )
        // Lets the WeChat package read the content URI; without this grant it could not open the
        // file.
        context.grantUriPermission(
            WECHAT_PACKAGE, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
        )

        val imageObject = WXImageObject().apply { imagePath = imageUri.toString() }
        return WXMediaMessage(imageObject).apply {
            // The thumbnail is compressed from the same full-size bitmap that was written to the
            // file.
            thumbData = ShareImages.compressToLimit(image)
        }
    }

    /**
     * An exception from the SDK is treated as not installed, so launchShare shows the install
     * toast.
     */
    fun isWeChatInstalled() = try {
        api.isWXAppInstalled
    } catch (e: Exception) {
        LogUtils.warn(TAG, "检查微信安装状态失败：${e::class.java.simpleName}")
        false
    }

    /** 加载缩略图，失败或未提供时使用应用图标 */
    private fun loadThumbnail(thumbUrl: String?): ByteArray {
        // Null, blank, or a failed load all fall through to the app icon, so this always returns
        // data.
        if (!thumbUrl.isNullOrBlank()) {
            try {
                return loadBitmapSync(thumbUrl, 256) { ShareImages.compressToLimit(it) }
            } catch (e: Exception) {
                LogUtils.warn(TAG, "缩略图加载失败，使用应用图标：${e::class.java.simpleName}")
            }
        }
        val context = AppContextHolder.getContext()
        val icon = context.packageManager
            .getApplicationIcon(context.packageName)
            .toBitmap(128, 128)
        return ShareImages.compressToLimit(icon)
    }

    private fun notifySendFailed(fallbackSent: AtomicBoolean) {
        // compareAndSet lets only the first caller holding a given flag show the toast.
        if (fallbackSent.compareAndSet(false, true)) {
            ToastUtils.showShortBottom("无法调起微信分享，请稍后重试")
        }
    }
}
