/*
 * Suspend callable fixed at construction: refresh true updates the remote bottom menu, false
 * applies the local menus.
 */
package com.norvovia.ui

import kotlinx.coroutines.CoroutineScope

internal class RefreshMenusLambda(private val refresh: Boolean, private val helper: HomeBottomMenuHelper) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (refresh) helper.updateRemoteBottomMenu() else helper.applyLocalMenus()
    }
}
