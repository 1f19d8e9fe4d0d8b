package com.norvovia.flutter.bridge

/**
 * Before a prewarmed engine is navigated to another room, asks Flutter to preload the sort-list
 * home of [routeZbId]. Returns false when no handler is attached for [engineId].
 */
fun FlutterBridgeRegistry.prepareRouteSwitch(engineId: String, routeZbId: String): Boolean =
    preloadSortListHome(engineId, routeZbId)

/**
 * After the navigation, sends Flutter the session with [routeZbId] as its room. Returns false when
 * no handler is attached for [engineId].
 */
fun FlutterBridgeRegistry.completeRouteSwitch(engineId: String, routeZbId: String): Boolean =
    notifySessionChanged(engineId, routeZbId)
