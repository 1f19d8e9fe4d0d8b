/*
 * Packs the settings a Flutter screen needs at startup into one value object. toMap flattens it
 * into a string-keyed map, turning the nested flavor, cookie and room objects into nested maps.
 */
package com.norvovia.flutter.model

import com.vellevik.lib_base.bean.ShopSwitchBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class FlutterBootstrapContext(
    val schemaVersion: Int,
    val source: String,
    val locale: String,
    val themeColor: String,
    val authState: String,
    val apiBaseUrl: String,
    val route: String,
    val useDemoData: Boolean,
    val commonHeaders: Map<String, String>,
    val flavorConfig: FlutterFlavorConfig,
    val cookieBean: FlutterCookieBean?,
    val roomInfo: ShopSwitchBean? = null
) {
    /**
     * Each key is always present. A null cookieBean or roomInfo gives a null value rather than
     * dropping the key.
     */
    fun toMap(): Map<String, Any?> {
        // Round-trips roomInfo through JSON to get a plain map
        val roomInfoMap = roomInfo?.let { info ->
            Gson().fromJson<Map<String, Any>>(
                Gson().toJson(info),
                object : TypeToken<Map<String, Any>>() {}.type
            )
        }
        return mapOf(
            "schemaVersion" to schemaVersion,
            "source" to source,
            "locale" to locale,
            "themeColor" to themeColor,
            "authState" to authState,
            "apiBaseUrl" to apiBaseUrl,
            "route" to route,
            "useDemoData" to useDemoData,
            "commonHeaders" to commonHeaders,
            "flavorConfig" to flavorConfig.toMap(),
            "cookieBean" to cookieBean?.toMap(),
            "roomInfo" to roomInfoMap
        )
    }

    companion object {
        const val CURRENT_SCHEMA_VERSION: Int = 2
    }
}
