package com.norvovia.bean

/**
 * The extra message of a merchant transfer callback. No field of it is read in the app yet.
 */
class ExtMsgBean
