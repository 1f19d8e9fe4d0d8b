/*
 * Holds an optional isHealth flag and name string, each null unless supplied.
 */
package com.norvovia.bean

data class SiteInfoByIdBean @JvmOverloads constructor(
    val isHealth:Boolean? = null,
    val name:String? = null,
)
