/*
 * Pairs a page name with parameters, which default to an empty map.
 */
package com.norvovia.flutter.model

data class FlutterNativePageRequest(
    val page: String,
    val params: Map<String, Any?> = emptyMap()
)
