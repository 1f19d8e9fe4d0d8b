package com.norvovia.bean

/**
 * A live channel (GetChannelList). No field of it is read in the app yet.
 */
class ChannelBean
