package com.norvovia.bean

/**
 * Video settings of a content carousel module. No field of it is read in the app yet.
 */
class VodConfigBean
