/*
 * Receives render and display callbacks for one mediated feed ad drawn in express mode, and places
 * that ad's view in the given container. When rendering succeeds, the ad view is detached from any
 * earlier parent and becomes the container's only child. When the ad is shown, the eCPM record of
 * the showing network is written to the log. The other callbacks only write a log line.
 */
package ads.quavomex

import viewext.ViewUtils
import android.view.View
import android.widget.FrameLayout
import app.liveroom.notify.Logger2
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

class QuavomexExpressListener(
    val contentView: FrameLayout,
    val mTTFeedAd: TTFeedAd,
) : MediationExpressRenderListener {
    /**
     * Writes every field of the eCPM record as one multi-line message, under the same tag the
     * callbacks use.
     */
    fun logEcpmInfo(item: MediationAdEcpmInfo) {
        Logger2.log(
            "QuavomexAdvertisement ==>",
            "EcpmInfo: \nSdkName: ${item.sdkName}" +
                    ",\nCustomSdkName: ${item.customSdkName}" +
                    ",\nSlotId: ${item.slotId}" +
                    ",\nEcpm: ${item.ecpm}" +
                    ",\nReqBiddingType: ${item.reqBiddingType}" +
                    ",\nErrorMsg: ${item.errorMsg}" +
                    ",\nRequestId: ${item.requestId}" +
                    ",\nRitType: ${item.ritType}" +
                    ",\nAbTestId: ${item.abTestId}" +
                    ",\nScenarioId: ${item.scenarioId}" +
                    ",\nSegmentId: ${item.segmentId}" +
                    ",\nChannel: ${item.channel}" +
                    ",\nSubChannel: ${item.subChannel}" +
                    ",\ncustomData: ${item.customData}"
        )
    }

    fun logShowEcpm(ttNativeAd: TTNativeAd) {
        // Ads without a mediation manager are skipped, so nothing is logged for them.
        val mediationManager = ttNativeAd.mediationManager ?: return
        val ecpmInfo = mediationManager.showEcpm
        logEcpmInfo(ecpmInfo)
    }

    override fun onAdClick() {
        Logger2.log("QuavomexAdvertisement ==>", "MediationExpressRenderListenerImp onAdClick")
    }

    override fun onAdShow() {
        Logger2.log("QuavomexAdvertisement ==>", "MediationExpressRenderListenerImp onAdShow")
        logShowEcpm(mTTFeedAd)
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Logger2.log("QuavomexAdvertisement ==>", "MediationExpressRenderListenerImp onRenderFail")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
        Logger2.log(
            "QuavomexAdvertisement ==>",
            "MediationExpressRenderListenerImp onRenderSuccess size=${width}x$height"
        )
        // 广告加载成功后，移除旧的广告视图并添加新的广告视图
        val expressView = mTTFeedAd.adView
        // 清除之前可能存在的父视图关系
        ViewUtils.removeFromParent(expressView)
        // 清除容器中的旧视图
        contentView.removeAllViews()
        contentView.addView(expressView)
    }
}
