package com.norvovia.bean

/**
 * The hot-fix check result (hotfix_open/version_check). No field of it is read in the app yet.
 */
class TinkerUpdateInfo
