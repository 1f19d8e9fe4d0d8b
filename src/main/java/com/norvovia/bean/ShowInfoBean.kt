/*
 * Holds four optional Boolean flags, tag, angle, price and stock, each null unless passed.
 */
package com.norvovia.bean

data class ShowInfoBean @JvmOverloads constructor(
    val tag: Boolean? = null,
    val angle: Boolean? = null,
    val price: Boolean? = null,
    val stock: Boolean? = null

)
