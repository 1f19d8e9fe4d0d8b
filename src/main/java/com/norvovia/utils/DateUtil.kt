package com.norvovia.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Formats the current time with a caller-given pattern in the device's default locale.
 */
class DateUtil {
    companion object{
        /**
         * SSSS pads milliseconds to four digits, so 7 ms prints as 0007.
         */
        val YYYY_MM_DD_HH_mm_ss_SSSS = "yyyy-MM-dd HH:mm:ss SSSS"

        fun getDateString(format: String): String {
            return SimpleDateFormat(format, Locale.getDefault()).format(System.currentTimeMillis())
        }
    }
}
