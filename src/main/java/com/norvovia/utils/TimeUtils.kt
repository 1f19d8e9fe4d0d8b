package com.norvovia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time stamps for records and logs.
 */
object TimeUtils {
    /** The current local time as "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun getNowTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
}
