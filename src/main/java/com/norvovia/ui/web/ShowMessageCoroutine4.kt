/*
 * Shows a fixed toast telling the user that WeChat was not detected.
 */
package com.norvovia.ui.web

import app.melrarix.ToastUtils

fun BaseWebViewFragment<*,*>.showMessageCoroutine4( ){
    ToastUtils.showMessageIfNotNull("没有检测到安装微信")
}
