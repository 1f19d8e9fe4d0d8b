package com.norvovia.ui.web

suspend fun BaseWebViewFragment<*,*>.emitBooleanFlagCoroutine( it: String){
    booleanFlow().emit(it == "1")
}
