package app.mine.ui

/** One entry of a column in the after-sale area picker: a province, city or district. */
internal data class AreaOption(
    val code: String,
    val name: String,
)

/**
 * One search result of the after-sale area picker. [areaCode] and [areaName] are those of the most
 * specific level the row has ([level]: "province", "city" or "district"); the province, city and
 * raw district fields keep each level's own code and name for the selection.
 */
internal data class AreaOptionItem(
    val areaCode: String,
    val areaName: String,
    val areaFullName: String,
    val level: String,
    val provinceName: String,
    val cityName: String,
    val areaNameRaw: String,
    val provinceCode: String,
    val cityCode: String,
    val areaCodeRaw: String,
)
