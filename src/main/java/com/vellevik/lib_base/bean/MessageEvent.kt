package com.vellevik.lib_base.bean

/**
 * An event posted on the event bus. [code] says what happened, [data] carries its value, and
 * [content] carries an optional text (such as an auth code).
 */
class MessageEvent<T>(
    val code: Int,
    val data: T?,
    val content: String? = null
)
