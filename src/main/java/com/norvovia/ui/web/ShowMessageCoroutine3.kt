/*
 * Shows a fixed toast telling the user that Alipay is not installed.
 */
package com.norvovia.ui.web

import app.melrarix.ToastUtils

fun BaseWebViewFragment<*,*>.showMessageCoroutine3(){
    ToastUtils.showMessageIfNotNull("支付宝未安装")
}
