package com.norvovia.utils

/** Receives a refreshed WeChat token (for Java callers of [WXTokenHelper.autoUpdateToken2Java]). */
fun interface WXTokenUpdateListener<T> {
    fun onUpdate(value: T)
}
