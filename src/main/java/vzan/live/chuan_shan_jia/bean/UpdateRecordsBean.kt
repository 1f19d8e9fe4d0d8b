package vzan.live.chuan_shan_jia.bean

/** A watch record: the drama and the episode the user watched. */
data class UpdateRecordsBean @JvmOverloads constructor(
    val dramaId: Long? = null,
    val episode: Int? = null,
)
