/*
 * Publishes true to loadingState only when the flag string is exactly "1"; any other value
 * publishes false.
 */
package com.norvovia.ui.web

suspend fun BaseWebViewFragment<*,*>.emitBooleanFlagCoroutine( it: String){
    loadingState.emit(it == "1")
}
