package com.norvovia.flutter.navigation

import android.net.Uri
import com.norvovia.flutter.model.FlutterPageSpec

/**
 * Maps a member-centre H5 url to the Flutter member page that replaces it.
 */
object MemberRoutes {

    private const val SOURCE = "member"

    /** The member pages Flutter has, by the last part of their path. */
    private val pages = setOf("index", "frame-register", "privilege", "discount", "redPacket")

    /**
     * The Flutter page for [url] when its path (or its hash route, for "…/#/member/…") is
     * "/member/<page>" with a page Flutter has; null otherwise. The url's query parameters travel
     * as page arguments, with [zbid] as "zbid" when the url names no room.
     */
    fun fromUrl(url: String, zbid: String): FlutterPageSpec? {
        val uri = Uri.parse(url)
        val hashRoute = uri.fragment?.let { Uri.parse(if (it.startsWith("/")) it else "/$it") }
        val routeUri = listOfNotNull(hashRoute, uri).firstOrNull { routeOf(it.path) != null } ?: return null
        val route = routeOf(routeUri.path) ?: return null
        val arguments = LinkedHashMap<String, String>()
        routeUri.queryParameterNames.forEach { name ->
            routeUri.getQueryParameter(name)?.let { arguments[name] = it }
        }
        if (zbid.isNotEmpty() && arguments["zbid"].isNullOrEmpty() && arguments["zbId"].isNullOrEmpty()) {
            arguments["zbid"] = zbid
        }
        return FlutterPageSpec(route, SOURCE, arguments)
    }

    private fun routeOf(path: String?): String? {
        val segments = path?.trim('/')?.split('/') ?: return null
        val index = segments.lastIndexOf("member")
        if (index < 0 || index != segments.size - 2) return null
        val page = segments[index + 1]
        return if (page in pages) "/member/$page" else null
    }
}
