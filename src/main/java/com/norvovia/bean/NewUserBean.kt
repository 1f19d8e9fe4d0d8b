package com.norvovia.bean

/**
 * The new-user check result. No field of it is read in the app yet.
 */
class NewUserBean
