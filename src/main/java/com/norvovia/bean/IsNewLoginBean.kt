package com.norvovia.bean

/**
 * The VNLive/IsNewLogin result. No field of it is read in the app yet.
 */
class IsNewLoginBean
