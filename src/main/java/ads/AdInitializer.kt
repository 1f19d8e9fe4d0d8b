package ads

import android.app.Activity
import org.json.JSONObject

/**
 * The app's entry to its reward-video ads. The implementation (`com.norvovia.ads.AdInitializerImpl`)
 * ships with the ad SDK and is loaded by reflection; without it, ads are simply not offered.
 */
interface AdInitializer {

    /** Receives the outcome of an ad request as the JSON passed on to the page. */
    interface AdCallback {
        fun onResult(jo: JSONObject)
    }

    /**
     * Loads the reward video [adId] for the user [appUserKey] and shows it over [activity];
     * [extend] is passed through to the ad network. The outcome goes to [callback].
     */
    fun loadRewardAd(
        adId: String?,
        appUserKey: String?,
        extend: String,
        activity: Activity?,
        callback: AdCallback
    )
}
