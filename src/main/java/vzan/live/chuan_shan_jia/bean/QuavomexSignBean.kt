package vzan.live.chuan_shan_jia.bean

/**
 * The drama sign-in answer. watchReportTime is how many seconds an episode must play before the
 * watch record is reported.
 */
data class QuavomexSignBean @JvmOverloads constructor(
    val sign: String? = null,
    val watchReportTime: Int? = null,
)
