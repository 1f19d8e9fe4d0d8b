/*
 * Hands a bitmap from the web page to ShareUtils for sharing.
 */
package com.norvovia.ui.web

import android.graphics.Bitmap
import app.melrarix.ShareUtils

fun BaseWebViewFragment<*,*>.saveBitmapCoroutine( it: Bitmap){
    ShareUtils.shareBitmap(it)
}
