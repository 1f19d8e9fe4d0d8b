package com.norvovia.flutter.navigation

import com.norvovia.flutter.model.FlutterPageSpec

/**
 * Builds the page spec of the Flutter mall page (the sort-list home that the bottom menu of type
 * "27" shows and that FlutterEngineManager prewarms).
 */
object FlutterPageSpecFactory {

    private const val ROUTE = "/sortlist"
    private const val SOURCE = "sortlist"

    /**
     * [zbId] is the room the page opens for and [userId] the signed-in user's id, both "" when
     * unknown. [fullNavigation] tells the page whether to show its own full navigation bar.
     */
    fun createPageSpec(zbId: String, userId: String, fullNavigation: Boolean): FlutterPageSpec =
        FlutterPageSpec(
            ROUTE,
            SOURCE,
            mapOf(
                "zbId" to zbId,
                "userId" to userId,
                "fullNavigation" to fullNavigation.toString()
            )
        )
}
