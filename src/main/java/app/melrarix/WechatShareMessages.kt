/*
 * Builds WeChat Open SDK share messages for plain text, a video link or a webpage link, then wraps
 * a message in a send request. Each builder throws IllegalArgumentException through require when
 * its input is blank or is longer than MAX_BYTES in UTF-8. Titles and descriptions are cut to byte
 * limits without splitting characters. Callers first build a message and then pass it to
 * buildRequest.
 */
package app.melrarix

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.util.UUID

internal object WechatShareMessages {

    /**
     * This limit of 10240 bytes is measured in UTF-8, not characters, so 4000 Chinese characters
     * (12000 bytes) are rejected.
     */
    const val MAX_BYTES = 10 * 1024

    fun buildTextMessage(text: String): WXMediaMessage {
        require(text.isNotBlank()) { "分享文字为空" }
        require(text.toByteArray(Charsets.UTF_8).size <= MAX_BYTES) { "分享文字过长" }
        return WXMediaMessage(WXTextObject().apply { this.text = text }).apply {
            // The full text goes into the text object; only the description is cut, to 1024 bytes.
            description = text.truncateToBytes(1024)
        }
    }

    fun buildVideoMessage(url: String, title: String?, description: String?): WXMediaMessage {
        require(url.isNotBlank()) { "视频链接为空" }
        require(url.toByteArray(Charsets.UTF_8).size <= MAX_BYTES) { "视频链接过长" }
        return WXMediaMessage(WXVideoObject().apply { videoUrl = url }).fillTitleAndDescription(title, description)
    }

    fun buildWebpageMessage(url: String, title: String?, description: String?): WXMediaMessage {
        require(url.isNotBlank()) { "分享链接为空" }
        require(url.toByteArray(Charsets.UTF_8).size <= MAX_BYTES) { "分享链接过长" }
        return WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).fillTitleAndDescription(title, description)
    }

    private fun WXMediaMessage.fillTitleAndDescription(title: String?, description: String?): WXMediaMessage {
        // A null title or description becomes an empty string. Titles are capped at 512 bytes and
        // descriptions at 1024.
        this.title = (title ?: "").truncateToBytes(512)
        this.description = (description ?: "").truncateToBytes(1024)
        return this
    }

    fun buildRequest(message: WXMediaMessage): SendMessageToWX.Req =
        SendMessageToWX.Req().apply {
            // A random UUID gives each request a distinct transaction id. The scene is always the
            // chat-session constant.
            transaction = "share_" + UUID.randomUUID()
            scene = SendMessageToWX.Req.WXSceneSession
            this.message = message
        }

    // Cuts the string so that its UTF-8 encoding fits into maxBytes without splitting a code point
    private fun String.truncateToBytes(maxBytes: Int): String {
        // Adds each code point's UTF-8 length and stops before the limit would be passed. For
        // "a中😀" with maxBytes 4, the counts are 1 + 3 = 4, and then 4 more would make 8, so the
        // result is "a中". endIndex advances by charCount, which is 2 for a surrogate pair, so take
        // never cuts a pair in half.
        var endIndex = 0
        var currentBytes = 0
        while (endIndex < length) {
            val codePoint = codePointAt(endIndex)
            val bytesForCodePoint = when {
                codePoint <= 0x7f -> 1
                codePoint <= 0x7ff -> 2
                codePoint <= 0xffff -> 3
                else -> 4
            }
            if (currentBytes + bytesForCodePoint > maxBytes) break
            currentBytes += bytesForCodePoint
            endIndex += Character.charCount(codePoint)
        }
        return take(endIndex)
    }
}
