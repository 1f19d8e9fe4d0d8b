package com.norvovia.bean

/**
 * Title bar settings of a decoration module. No field of it is read in the app yet.
 */
class TitlebarBean
