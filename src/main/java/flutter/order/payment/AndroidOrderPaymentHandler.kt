/*
 * Routes one payment command from Flutter to a native channel, chosen by its "method" field: a
 * WeChat pay request, a WeChat mini-program launch, an ACTION_VIEW intent for Alipay or external
 * URLs, or H5TopicLiveActivity for bank-card URLs. Payload fields are read through
 * getTrimmedString and firstNonBlank, which turn missing or null values into empty strings, so
 * each branch validates with isBlank. Every branch ends in pendingResult or failedResult, so the
 * caller always gets status, code, message and an empty payload. A pending result only means the
 * handoff started. No state is kept between calls.
 */
package flutter.order.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvovia.ui.web.H5TopicLiveActivity
import java.util.Locale

/**
 * 下单页的轻量支付分流器。
 *
 * 它只负责：
 * 1. 按支付方式把下单页 payload 交给微信、支付宝、银行卡页面或外部支付应用；
 * 2. 把支付通道返回整理成 Flutter 可消费的结果；
 * 3. 不承接任何订单业务状态机。
 */
object AndroidOrderPaymentHandler {
    /**
     * 宿主不替订单页决定真实支付目标，只把上游提供的支付参数交给对应通道。
     */
    fun handlePaymentCommand(activity: Activity, command: Map<*, *>): Map<String, Any?> {
        // A missing method reads as "" and falls through to unsupported_payment_method. Matching
        // is case-sensitive after trimming.
        val method = getTrimmedString(command, "method")
        // A payload that is absent or not a map becomes an empty map, so the branches fail their
        // own field checks instead of throwing a cast error.
        val payload =
            command["payload"] as? Map<*, *>
                ?: emptyMap<Any?, Any?>()
        return when (method) {
            "weChat" -> payWithWeChat(activity, payload)
            "aliPay" -> openExternalPayment(activity, payload, isAlipay = true)
            "external" -> {
                // With selectedPaymentMethod "bankCard" the bank-card page is reused. Any other
                // value, including a missing one, opens the URL as is, with no thirdPartSchema
                // rewriting.
                when (getTrimmedString(payload, "selectedPaymentMethod")) {
                    "bankCard" -> openBankCardPage(activity, payload)
                    else -> openExternalPayment(activity, payload, isAlipay = false)
                }
            }

            "bankCard" -> openBankCardPage(activity, payload)
            "qrCode" ->
                failedResult(
                    "qrcode_handled_by_flutter",
                    "二维码支付应由 Flutter 页面处理"
                )

            "miniProgram" -> launchMiniProgram(activity, payload)
            else ->
                failedResult(
                    "unsupported_payment_method",
                    "暂不支持该支付方式"
                )
        }
    }

    /**
     * 把已交给微信、支付宝或银行卡页面的支付统一映射为 pending。
     */
    private fun pendingResult(
        message: String = "已唤起支付"
    ): Map<String, Any?> {
        // Every successful handoff shares the code payment_handed_off, and only the message
        // differs. The result never says whether the payment itself went through.
        return mapOf(
            "status" to "pending",
            "code" to "payment_handed_off",
            "message" to message,
            "payload" to emptyMap<String, Any?>()
        )
    }

    private fun failedResult(
        code: String,
        message: String
    ): Map<String, Any?> {
        return mapOf(
            "status" to "failed",
            "code" to code,
            "message" to message,
            "payload" to emptyMap<String, Any?>()
        )
    }

    /**
     * Needs both a username and a path; if either is blank, the SDK is never touched.
     */
    private fun launchMiniProgram(
        activity: Activity,
        payload: Map<*, *>
    ): Map<String, Any?> {
        val username =
            firstNonBlank(payload, "username", "userName")
        val path = getTrimmedString(payload, "path")
        if (username.isBlank() || path.isBlank()) {
            return failedResult(
                "invalid_miniprogram_payload",
                "微信小程序支付参数不完整"
            )
        }

        val api = WXAPIFactory.createWXAPI(
            activity.applicationContext,
            "YOUR_WECHAT_APP_ID",
            true
        )
        // The install check runs before registerApp, so a device without WeChat gets
        // wechat_not_installed and no registration happens.
        if (!api.isWXAppInstalled) {
            return failedResult(
                "wechat_not_installed",
                "您还未安装微信客户端"
            )
        }
        api.registerApp("YOUR_WECHAT_APP_ID")

        val req = WXLaunchMiniProgram.Req()
        req.userName = username
        req.path = path
        // Takes a Number or a numeric string, so 2 and "2" both give 2, and 2.7 is cut to 2. Null
        // or an unparsable value such as "beta" falls back to the release type.
        req.miniprogramType =
            getIntOrDefault(payload, "miniprogramType", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
        req.extData = getTrimmedString(payload, "extData")

        // sendReq returning true only means the request was handed to the client. This method does
        // not learn the payment outcome.
        return if (api.sendReq(req)) {
            pendingResult()
        } else {
            failedResult(
                "miniprogram_send_failed",
                "微信小程序唤起失败"
            )
        }
    }

    private fun openExternalPayment(
        activity: Activity,
        payload: Map<*, *>,
        isAlipay: Boolean
    ): Map<String, Any?> {
        // prePayTn takes priority over url. A value made only of whitespace counts as missing.
        val rawUrl = firstNonBlank(payload, "prePayTn", "url")
        if (rawUrl.isBlank()) {
            return failedResult(
                if (isAlipay) "invalid_alipay_payload" else "invalid_external_payload",
                if (isAlipay) "支付宝支付参数不完整" else "外部支付地址为空"
            )
        }

        // Only Alipay URLs get the thirdPartSchema query parameter. External URLs reach launchUri
        // unchanged.
        val normalizedUrl =
            if (isAlipay) {
                ensureThirdPartSchema(rawUrl)
            } else {
                rawUrl
            }
        return launchUri(
            activity = activity,
            rawUrl = normalizedUrl,
            invalidCode = if (isAlipay) "invalid_alipay_payload" else "invalid_external_payload",
            invalidMessage = "支付地址无效",
            openFailureCode =
                if (isAlipay) "open_alipay_failed" else "open_external_failed",
            openFailureMessage =
                if (isAlipay) "无法打开支付宝" else "无法打开外部支付应用"
        )
    }

    private fun openBankCardPage(
        activity: Activity,
        payload: Map<*, *>
    ): Map<String, Any?> {
        val rawUrl = firstNonBlank(payload, "prePayTn", "url")
        val uri = runCatching { Uri.parse(rawUrl) }.getOrNull()
        val scheme = uri?.scheme?.lowercase(Locale.ROOT)
        if (rawUrl.isBlank() || scheme !in setOf("http", "https")) {
            return failedResult(
                "invalid_bank_card_payload",
                "银行卡支付地址无效"
            )
        }

        return try {
            // Any exception from starting the page becomes a failure result instead of escaping to
            // the channel call.
            H5TopicLiveActivity.start(activity, rawUrl)
            pendingResult("已打开银行卡支付页面")
        } catch (e: Exception) {
            failedResult(
                "open_bank_card_page_failed",
                "无法打开银行卡支付页面"
            )
        }
    }

    private fun launchUri(
        activity: Activity,
        rawUrl: String,
        invalidCode: String,
        invalidMessage: String,
        openFailureCode: String,
        openFailureMessage: String
    ): Map<String, Any?> {
        // A URI with no scheme, such as "pay/123", is rejected before startActivity. An Exception
        // from startActivity, such as no app handling the URI, maps to the open-failure code.
        val uri = runCatching { Uri.parse(rawUrl) }.getOrNull()
        if (uri == null || uri.scheme.isNullOrBlank()) {
            return failedResult(invalidCode, invalidMessage)
        }
        return try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, uri)
            )
            pendingResult()
        } catch (e: Exception) {
            failedResult(openFailureCode, openFailureMessage)
        }
    }

    private fun payWithWeChat(
        activity: Activity,
        payload: Map<*, *>
    ): Map<String, Any?> {
        // When the payload has no app id, the same id used to register the SDK is used. So only
        // the other six fields can make validation fail.
        val appId =
            firstNonBlank(payload, "appid", "appId")
                .ifBlank { "YOUR_WECHAT_APP_ID" }
        val partnerId =
            firstNonBlank(payload, "partnerid", "partnerId")
        val prepayId =
            firstNonBlank(payload, "prepayid", "prepayId")
        val packageValue =
            firstNonBlank(payload, "package", "packageValue")
        val nonceStr =
            firstNonBlank(payload, "noncestr", "nonceStr")
        val timeStamp =
            firstNonBlank(payload, "timestamp", "timeStamp")
        // The signature may arrive as paysign, paySign or sign. The first non-blank one in that
        // order wins.
        val paySign =
            firstNonBlank(payload, "paysign", "paySign", "sign")

        // All seven fields must be non-blank. If any single one is missing, the method returns
        // invalid_wechat_payload before creating the API object.
        if (
            appId.isBlank() ||
            partnerId.isBlank() ||
            prepayId.isBlank() ||
            packageValue.isBlank() ||
            nonceStr.isBlank() ||
            timeStamp.isBlank() ||
            paySign.isBlank()
        ) {
            return failedResult(
                "invalid_wechat_payload",
                "微信支付参数不完整"
            )
        }

        val api = WXAPIFactory.createWXAPI(
            activity.applicationContext,
            "YOUR_WECHAT_APP_ID",
            true
        )
        if (!api.isWXAppInstalled) {
            return failedResult(
                "wechat_not_installed",
                "您还未安装微信客户端"
            )
        }
        api.registerApp("YOUR_WECHAT_APP_ID")

        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = packageValue
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = paySign

        return if (api.sendReq(req)) {
            pendingResult()
        } else {
            failedResult(
                "wechat_send_failed",
                "微信支付唤起失败"
            )
        }
    }

    private fun ensureThirdPartSchema(rawUrl: String): String {
        val thirdPartSchema = "fenvedex://"
        // Matches only an empty value, where the "=" is followed by "&" or the end of the string.
        // The key match here is case-sensitive.
        val queryPattern = Regex("([?&]thirdPartSchema=)(?=&|$)")
        if (queryPattern.containsMatchIn(rawUrl)) {
            return rawUrl.replace(queryPattern) { matchResult ->
                "${matchResult.groupValues[1]}$thirdPartSchema"
            }
        }

        // Any non-empty value is kept as it is, whatever the case of the key.
        if (Regex("[?&]thirdPartSchema=[^&]+", RegexOption.IGNORE_CASE).containsMatchIn(rawUrl)) {
            return rawUrl
        }

        // If the URL already has a "?", the parameter is joined with "&". Otherwise it starts the
        // query.
        val separator = if (rawUrl.contains('?')) '&' else '?'
        return "$rawUrl${separator}thirdPartSchema=$thirdPartSchema"
    }

    private fun firstNonBlank(
        payload: Map<*, *>,
        vararg keys: String
    ): String {
        // The order of keys is the priority order. The first key whose trimmed value is non-empty
        // decides the result, and "" means none matched.
        for (key in keys) {
            val value = getTrimmedString(payload, key)
            if (value.isNotEmpty()) {
                return value
            }
        }
        return ""
    }

    private fun getTrimmedString(
        payload: Map<*, *>,
        key: String
    ): String {
        // Values that are not strings are converted with toString, so 123 becomes "123". A missing
        // key or a null value yields "".
        return payload[key]?.toString()?.trim().orEmpty()
    }

    private fun getIntOrDefault(
        payload: Map<*, *>,
        key: String,
        defaultValue: Int
    ): Int {
        // A Number is truncated with toInt. Any other non-null value is parsed from its string
        // form, and null or an unparsable value returns defaultValue.
        return when (val value = payload[key]) {
            is Number -> value.toInt()
            null -> defaultValue
            else -> value.toString().toIntOrNull() ?: defaultValue
        }
    }

    /**
     * Returns the platform, the app id, a tradeType made by prefixing "APP2MINI-" to the app id,
     * and transactionCode 1. It returns empty fields and 0 only when the app id is blank.
     */
    fun getPaymentContext(): Map<String, Any?> {
        val appId = "YOUR_WECHAT_APP_ID"
        if (appId.isBlank()) {
            return mapOf(
                "platform" to "android",
                "appId" to "",
                "tradeType" to "",
                "transactionCode" to 0
            )
        }
        return mapOf(
            "platform" to "android",
            "appId" to appId,
            "tradeType" to "APP2MINI-$appId",
            "transactionCode" to 1
        )
    }
}
