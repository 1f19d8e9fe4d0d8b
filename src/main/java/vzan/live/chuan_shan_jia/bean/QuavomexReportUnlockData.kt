package vzan.live.chuan_shan_jia.bean

/** An unlock to report: the drama, the unlocked episode and the ad eCPM that paid for it. */
data class QuavomexReportUnlockData @JvmOverloads constructor(
    val dramaId: Long? = null,
    val episode: Int? = null,
    val ecpm: String? = null,
)
