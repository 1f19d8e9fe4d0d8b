package com.norvovia.utils

/**
 * The carrier one-click login page. Its SDK (a sign-in service) is not part of this build, so the
 * page is never shown and there is no loading view on it to hide.
 */
object JiGuangLoginUtils {
    fun hideLoadingView() {}
}
