/*
 * Shares an image URL supplied by the web page, and does nothing when imageUrl is null.
 */
package com.norvovia.ui.web

import app.melrarix.ShareUtils
import com.norvovia.bean.H5ShareImage2WeChatBean

fun BaseWebViewFragment<*,*>.shareImageCoroutine( it: H5ShareImage2WeChatBean){
    ShareUtils.shareImageUrl(it.imageUrl ?: return)
}
