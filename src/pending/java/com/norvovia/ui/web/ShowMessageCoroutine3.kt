package com.norvovia.ui.web

import common.ToastUtils

fun BaseWebViewFragment<*,*>.showMessageCoroutine3(){
    ToastUtils.showMessageIfNotNull("支付宝未安装")
}
