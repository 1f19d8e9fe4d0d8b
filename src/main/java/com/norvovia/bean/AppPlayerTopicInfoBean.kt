package com.norvovia.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Topic info for the native player (GetTopicInfo). topicUrl, topicId and responseData are not
 * read from the server; the app fills them in before opening the player. isScreen 0 or 1 plays
 * natively. Serializable so it can be passed to the player activity.
 */
data class AppPlayerTopicInfoBean @JvmOverloads constructor(
    @SerializedName("isScreen")
    private val screen: Int? = null,
    var topicUrl: String? = null,
    var topicId: String? = null,
    var responseData: String? = null,
) : Serializable {
    /** The screen mode of the topic. */
    fun isScreen(): Int? = screen
}
