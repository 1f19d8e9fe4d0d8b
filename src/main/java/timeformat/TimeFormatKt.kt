package timeformat

/**
 * 根据总秒数格式化为 hh:mm:ss 时间字符串
 * @param totalSeconds 总秒数
 * @return 格式化后的时间字符串，如 01:00:00 或 00:03:25
 */
fun formatSeconds(totalSeconds: Int): String = formatHms(totalSeconds)

/**
 * 根据总秒数格式化为 hh:mm:ss 时间字符串
 * @param totalSeconds 总秒数
 * @return 格式化后的时间字符串，如 01:00:00 或 00:03:25
 */
fun formatHms(totalSeconds: Int): String {
    // 3725 gives 01:02:05. Hours do not wrap at 24, so 90000 gives 25:00:00.
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}
