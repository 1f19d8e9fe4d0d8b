package com.norvovia.bean

/**
 * The running promotion of a product. No field of it is read in the app yet.
 */
class ShopActiveInfoBean
