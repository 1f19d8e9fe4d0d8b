/*
 * Pairs a slash-prefixed route with string arguments and renders both as one location string.
 */
package com.norvovia.flutter.model

data class FlutterNavigationRequest(
    val route: String,
    val arguments: Map<String, String> = emptyMap(),
) {
    init {
        require(route.startsWith("/")) { route }
    }

    /**
     * No arguments yields the bare route, with no trailing question mark.
     */
    fun location(): String {
        if (arguments.isEmpty()) return route
        val query = arguments.entries.joinToString("&") { (key, value) ->
            "${key.encodeForRoute()}=${value.encodeForRoute()}"
        }
        return "$route?$query"
    }
}
