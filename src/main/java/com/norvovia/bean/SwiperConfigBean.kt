package com.norvovia.bean

/**
 * Carousel settings of a content carousel module. No field of it is read in the app yet.
 */
class SwiperConfigBean
