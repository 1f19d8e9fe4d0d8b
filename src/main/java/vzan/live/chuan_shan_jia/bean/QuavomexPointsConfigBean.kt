package vzan.live.chuan_shan_jia.bean

/** The points configuration of the drama ads: points granted per unlock and how many a day. */
data class QuavomexPointsConfigBean @JvmOverloads constructor(
    val points: Int? = null,
    val dailyLimit: Int? = null,
)
