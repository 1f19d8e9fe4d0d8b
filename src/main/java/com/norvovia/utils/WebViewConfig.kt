package com.norvovia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import app.liveroom.notify.EventBus
import app.liveroom.notify.VzanSPUtils
import appcontext.AppContextHolder
import com.vellevik.lib_base.bean.MessageEvent

/**
 * What the app's web pages share: the user-agent suffix, the URL parameters the app sets, the
 * fallback domain, the kinds of page URLs the app treats specially, and the order id of the
 * payment under way (read back when the payment app returns).
 */
object WebViewConfig {

    /** Query parameter telling a page it runs inside the app. */
    private const val APP_TP_PARAM = "apptp"

    /** Query parameter that turns on a page's debug tools. */
    private const val DEBUG_PARAM = "debug"

    /** Query parameter that makes a live page play with the H5 player instead of the native one. */
    private const val FORCE_H5_PLAY_PARAM = "forceH5Play"

    /** Path of a topic (live) page; the digits after it are the topic id. */
    private val topicPagePattern = Regex("/live/page/(\\d+)")

    /** The order id of the payment under way, sent back to the page with the payment result. */
    @JvmStatic
    var orderId: String? = null

    /** Suffix of every web page's user agent: names the app and its version. */
    @JvmStatic
    val webUA: String by lazy {
        val context = AppContextHolder.getContext()
        val versionName = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
        " AppPackage/${context.packageName} AppVersion/$versionName"
    }

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /** Marks the URL as opened in the app (`apptp=1`), replacing any value it had. */
    @JvmStatic
    fun replaceAppTpParam(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        return setQueryParam(url, APP_TP_PARAM, "1")
    }

    /**
     * Adds `debug=1` while web debugging is on (switched on in the settings within the last day)
     * and removes the parameter otherwise.
     */
    @JvmStatic
    fun getDebugStr(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        return if (VzanSPUtils.isDebugWebWithinDay()) {
            setQueryParam(url, DEBUG_PARAM, "1")
        } else {
            removeQueryParam(url, DEBUG_PARAM)
        }
    }

    /**
     * For a live page opened from the web: asks for the H5 player unless the user chose the native
     * player in the settings.
     */
    @JvmStatic
    fun replaceforceH5PlayParam(url: String): String =
        if (VzanSPUtils.isUseNativePlayer()) removeQueryParam(url, FORCE_H5_PLAY_PARAM)
        else setQueryParam(url, FORCE_H5_PLAY_PARAM, "1")

    /**
     * The same URL on the app's own H5 domain (the session's domain URL), used when the URL's host
     * could not be reached. A URL already on that host, or not parseable, is returned as it is.
     */
    @JvmStatic
    fun replaceDomainForFallback(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        val fallback = Uri.parse(VzanSPUtils.getDomainUrl())
        val fallbackHost = fallback.host ?: return url
        val uri = Uri.parse(url)
        val host = uri.host ?: return url
        if (host.equals(fallbackHost, ignoreCase = true)) return url
        val authority = if (fallback.port > 0) "$fallbackHost:${fallback.port}" else fallbackHost
        return uri.buildUpon()
            .scheme(fallback.scheme ?: uri.scheme)
            .encodedAuthority(authority)
            .build()
            .toString()
    }

    /** True for a topic (live) page URL, `.../live/page/<topic id>`. */
    @JvmStatic
    fun isTopicPageUrl(url: String?): Boolean =
        !url.isNullOrEmpty() && topicPagePattern.containsMatchIn(Uri.parse(url).path ?: url)

    /** The topic id of a topic page URL, or "" for other URLs. */
    @JvmStatic
    fun getTopicIdByPageUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val path = Uri.parse(url).path ?: url
        return topicPagePattern.find(path)?.groupValues?.get(1) ?: ""
    }

    /** True for a page of the YeePay payment gateway, which must reload rather than go back. */
    @JvmStatic
    fun isYiBaoPayUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val host = Uri.parse(url).host ?: return false
        return host.contains("yeepay", ignoreCase = true)
    }

    /** True when an app handles Alipay links (the Alipay client is installed). */
    @JvmStatic
    fun isAlipayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        return intent.resolveActivity(context.packageManager) != null
    }

    /** Opens the native personal-centre tab of the home screen. */
    @JvmStatic
    fun goCenter() {
        EventBus.post(MessageEvent(655377, "PersonalCenter"))
    }

    private fun setQueryParam(url: String, name: String, value: String): String {
        val (base, fragment) = splitFragment(removeQueryParam(url, name))
        val separator = if (base.contains('?')) (if (base.endsWith('?') || base.endsWith('&')) "" else "&") else "?"
        return "$base$separator$name=${Uri.encode(value)}$fragment"
    }

    private fun removeQueryParam(url: String, name: String): String {
        val (base, fragment) = splitFragment(url)
        val queryStart = base.indexOf('?')
        if (queryStart < 0) return url
        val kept = base.substring(queryStart + 1).split('&')
            .filter { it.isNotEmpty() && it.substringBefore('=') != name }
        val path = base.substring(0, queryStart)
        return (if (kept.isEmpty()) path else path + "?" + kept.joinToString("&")) + fragment
    }

    /** Splits "a?b#c" into "a?b" and "#c"; hash-routed pages keep their route after the query. */
    private fun splitFragment(url: String): Pair<String, String> {
        val hash = url.indexOf('#')
        return if (hash < 0) url to "" else url.substring(0, hash) to url.substring(hash)
    }
}
