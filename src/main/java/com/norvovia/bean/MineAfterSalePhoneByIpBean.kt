package com.norvovia.bean

/**
 * The after-sale phones for the area the request's IP lies in.
 */
data class MineAfterSalePhoneByIpBean @JvmOverloads constructor(
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val cityCode: String? = null,
    val cityName: String? = null,
    val areaCode: String? = null,
    val areaName: String? = null,
    val phoneList: List<String>? = null,
    val workTime: String? = null,
)
