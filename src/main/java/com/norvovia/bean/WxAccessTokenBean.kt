package com.norvovia.bean

/**
 * The WeChat OAuth access token reply. No field of it is read in the app yet.
 */
class WxAccessTokenBean
