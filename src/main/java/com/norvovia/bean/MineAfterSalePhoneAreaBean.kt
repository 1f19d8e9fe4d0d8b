package com.norvovia.bean

/**
 * One area row of the after-sale phone list: the area's codes and names, its phones and working
 * time (and the full area name). A row without areaCode stands for a city, one without cityCode for a province.
 */
data class MineAfterSalePhoneAreaBean @JvmOverloads constructor(
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val cityCode: String? = null,
    val cityName: String? = null,
    val areaCode: String? = null,
    val areaName: String? = null,
    val phoneList: List<String>? = null,
    val workTime: String? = null,
    /** The whole "province city district" name, as the search shows it. */
    val areaFullName: String? = null,
)
