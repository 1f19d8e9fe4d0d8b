package com.norvovia.utils

import android.webkit.WebView
import org.json.JSONObject

/** Removes one key from the page's localStorage (for example a stale login token). */
fun WebView.deleteLocalStorageKey(key: String) {
    evaluateJavascript("localStorage.removeItem(${JSONObject.quote(key)});", null)
}
