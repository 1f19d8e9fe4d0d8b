/*
 * Shows a fixed toast announcing the jump to the Alipay mini-program payment.
 */
package com.norvovia.ui.web

import app.melrarix.ToastUtils

fun BaseWebViewFragment<*,*>.showMessageCoroutine1(){
    ToastUtils.showMessageIfNotNull("跳转拉卡拉支付宝小程序支付")
}
