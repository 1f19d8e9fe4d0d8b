package com.norvovia.bean

import java.io.Serializable

/**
 * A topic from the viewing history or a recognised share command. url opens the topic dialog;
 * liveUrl is used when url is empty. Serializable so a dialog can keep it in its arguments.
 */
data class HistoryTopicBean @JvmOverloads constructor(
    val url: String? = null,
    val liveUrl: String? = null,
) : Serializable
