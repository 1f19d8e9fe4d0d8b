package com.norvovia.bean

/**
 * A short video (mini video list). No field of it is read in the app yet.
 */
class MiniVideoBean
