/*
 * Shares a webpage link with its title, description and thumbnail; a null url skips sharing.
 */
package com.norvovia.ui.web

import app.melrarix.ShareUtils
import com.norvovia.bean.H5ShareUrl2WeChatBean

fun BaseWebViewFragment<*,*>.shareUrlCoroutine( it: H5ShareUrl2WeChatBean){
    ShareUtils.shareWebpage(it.url ?: return,it.title,it.desc,it.thumbUrl)
}
