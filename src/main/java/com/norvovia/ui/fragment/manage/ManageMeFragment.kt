package com.norvovia.ui.fragment.manage

/**
 * The "mine" tab of the cluster's manage menu is the manage settings page (avatar, nickname,
 * version, cache, agreements, logout): one class under the name the menu uses.
 */
typealias ManageMeFragment = ManageSettingsFragment
