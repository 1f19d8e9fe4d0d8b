package com.norvovia.bean

/**
 * The app upgrade check result (upgrade_version). No field of it is read in the app yet.
 */
class UpdateVersionEntity
