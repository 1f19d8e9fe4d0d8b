// Stand-in for the ad SDK's reward-video implementation of ads.AdInitializer (the ad SDK is not
// served, and no ad network is reachable here): every request answers at once, through the
// callback, with a failed result in the app's {code, msg} shape, carrying the request's ids.
package com.norvovia.ads

import android.app.Activity
import ads.AdInitializer
import org.json.JSONObject

class AdInitializerImpl : AdInitializer {
    override fun loadRewardAd(
        adId: String?,
        appUserKey: String?,
        extend: String,
        activity: Activity?,
        callback: AdInitializer.AdCallback
    ) {
        callback.onResult(
            JSONObject()
                .put("code", "-1")
                .put("msg", "广告暂不可用")
                .put("adId", adId.orEmpty())
                .put("userId", appUserKey.orEmpty())
                .put("extend", extend)
        )
    }
}
