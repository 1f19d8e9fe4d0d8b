package com.norvovia.utils

/**
 * Maps the strings "0" to "5" onto home-page styles. fromValue returns null for anything else,
 * including null.
 */
enum class HomeStyle(val value: String) {
    STYLE_0("0"),
    STYLE_1("1"),
    STYLE_2("2"),
    STYLE_3("3"),
    STYLE_4("4"),
    STYLE_5("5");

    companion object {
        fun fromValue(value: String?): HomeStyle? = values().firstOrNull { it.value == value }
    }
}
