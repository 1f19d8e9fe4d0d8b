package vzan.live.chuan_shan_jia.bean

/** One page of short dramas. */
data class ShortPlayListBean @JvmOverloads constructor(
    val total: Int? = null,
    val list: List<ShortPlayItemBean>? = null,
)

/** A short drama in a list: id, title, cover and the episode the user is at. */
data class ShortPlayItemBean @JvmOverloads constructor(
    val dramaId: Long? = null,
    val dramaTitle: String? = null,
    val dramaCover: String? = null,
    val episode: Int? = null,
)
