/*
 * Returns a FlutterFlavorConfig made entirely of constant strings and one boolean, so every call
 * yields equal content. Only carIntegrationUrl is derived, by joining a base host with "/home".
 */
package com.norvovia.flutter.navigation

import app.liveroom.notify.VzanSPUtils as UserSession
import com.norvovia.flutter.model.FlutterFlavorConfig

object FlutterFlavorConfigFactory {

    fun create(): FlutterFlavorConfig {
        // Stripping a trailing slash keeps the join below from producing a double slash.
        val baseUrl = "https://live-cptapi.livehost.example".removeSuffix("/")
        // "/home" is appended only when it is missing, so it is never doubled. With the current
        // constant the suffix is always added.
        val carIntegrationUrl = if (baseUrl.endsWith("/home")) {
            baseUrl
        } else {
            "$baseUrl/home"
        }
        // The arguments are positional, so their order must match the FlutterFlavorConfig
        // constructor. Inserting or swapping one string silently shifts every later value into the
        // wrong field, because the types still match.
        return FlutterFlavorConfig(
            "sampleProd",
            "release",
            "com.example.liveapp",
            "26.10.13",
            false,
            "prod_",
            "https://liveapi.livehost.example",
            "https://live.livehost.example/guide_pages/live_pages/slidingBlock/index.html?app=sampleapp&phone=",
            "https://wx.vendorhost.example",
            "https://upgrade.livehost.example",
            "https://live-gw.livehost.example",
            "https://liveauth.livehost.example",
            "https://live-liveapi.livehost.example",
            "https://wx.livehost.example",
            "https://wx.livehost.example",
            "https://live-cptapi.livehost.example",
            "https://shop.livehost.example",
            "https://scrm.livehost.example",
            "https://imasstapi.livehost.example",
            "https://live-gw.livehost.example",
            "https://live-play.livehost.example",
            "https://live-play.livehost.example",
            "https://bill.livehost.example",
            "https://live-interface.vendorhost.example",
            "https://live-cptapi.livehost.example/yxapi",
            carIntegrationUrl,
            "https://ypgw.livehost.example",
            "sampleApp"
        )
    }
}
