package com.norvovia.bean

import com.google.gson.annotations.SerializedName

/**
 * A live topic as the home templates and getAgentAllTp return it. The server sends the id as
 * "id" or "Id"; both fill [id]. types 5 marks topics that follow agent visibility.
 */
data class TopicBean @JvmOverloads constructor(
    @SerializedName(value = "id", alternate = ["Id"])
    val id: String? = null,
    val types: Int? = null,
    val status: Int? = null,
    val isPv: Boolean? = null,
    val pv: Int? = null,
    val newCover: String? = null,
    val title: String? = null,
) {
    /** The topic id, whichever key it came under. */
    fun IdValue(): String? = id
}
