package com.norvovia.bean

/**
 * The prize of a points mall item. No field of it is read in the app yet.
 */
class AwardItemBean
