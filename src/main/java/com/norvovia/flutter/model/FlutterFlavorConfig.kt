/*
 * Holds one build flavor's settings, namely identifiers, a debug flag, a push host, a user-agent
 * string and many service base URLs, as one immutable value. toMap flattens that value into a
 * string-keyed map so it can be handed on as plain data.
 */
package com.norvovia.flutter.model

/**
 * As a data class it gets equals, hashCode and copy over all 28 constructor properties, so two
 * configs are equal only when every URL and flag matches.
 */
data class FlutterFlavorConfig(
    val flavorName: String,
    val buildType: String,
    val applicationId: String,
    val versionName: String,
    val debug: Boolean,
    val jpushHost: String,
    val mainApiBaseUrl: String,
    val sliderVerificationUrl: String,
    val feedbackBaseUrl: String,
    val updateBaseUrl: String,
    val liveGatewayBaseUrl: String,
    val authBaseUrl: String,
    val liveApiBaseUrl: String,
    val wechatBaseUrl: String,
    val legacyWebBaseUrl: String,
    val chainBaseUrl: String,
    val shopBaseUrl: String,
    val scrmBaseUrl: String,
    val imBaseUrl: String,
    val imLiveBaseUrl: String,
    val livePlayBaseUrl: String,
    val nativePlayerBaseUrl: String,
    val billBaseUrl: String,
    val liveInterfaceBaseUrl: String,
    val couponMarketingBaseUrl: String,
    val marketingBaseUrl: String,
    val liveGatewayRetryBaseUrl: String,
    val appUA: String
) {
    /**
     * Each key is spelled exactly like its property, and mapOf keeps this listing order when the
     * map is iterated. A new constructor property appears in the map only if an entry is added
     * here too. Values are never null; debug stays a Boolean and every other value is a String.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "flavorName" to flavorName,
        "buildType" to buildType,
        "applicationId" to applicationId,
        "versionName" to versionName,
        "debug" to debug,
        "jpushHost" to jpushHost,
        "mainApiBaseUrl" to mainApiBaseUrl,
        "sliderVerificationUrl" to sliderVerificationUrl,
        "feedbackBaseUrl" to feedbackBaseUrl,
        "updateBaseUrl" to updateBaseUrl,
        "liveGatewayBaseUrl" to liveGatewayBaseUrl,
        "authBaseUrl" to authBaseUrl,
        "liveApiBaseUrl" to liveApiBaseUrl,
        "wechatBaseUrl" to wechatBaseUrl,
        "legacyWebBaseUrl" to legacyWebBaseUrl,
        "chainBaseUrl" to chainBaseUrl,
        "shopBaseUrl" to shopBaseUrl,
        "scrmBaseUrl" to scrmBaseUrl,
        "imBaseUrl" to imBaseUrl,
        "imLiveBaseUrl" to imLiveBaseUrl,
        "livePlayBaseUrl" to livePlayBaseUrl,
        "nativePlayerBaseUrl" to nativePlayerBaseUrl,
        "billBaseUrl" to billBaseUrl,
        "liveInterfaceBaseUrl" to liveInterfaceBaseUrl,
        "couponMarketingBaseUrl" to couponMarketingBaseUrl,
        "marketingBaseUrl" to marketingBaseUrl,
        "liveGatewayRetryBaseUrl" to liveGatewayRetryBaseUrl,
        "appUA" to appUA
    )
}
