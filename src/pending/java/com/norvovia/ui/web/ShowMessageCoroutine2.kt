package com.norvovia.ui.web

import common.ToastUtils

fun BaseWebViewFragment<*,*>.showMessageCoroutine2(){
    ToastUtils.showMessageIfNotNull("支付宝未安装")
}
