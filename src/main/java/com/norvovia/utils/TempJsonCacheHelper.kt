/*
 * Keeps one JSON text file per zbid in the app's files directory, named with the prefix, an
 * underscore, the zbid and ".json". A blank zbid makes every per-id call do nothing, and read
 * returns null in that case. Writing blank text deletes the file instead of storing it, and a read
 * that throws deletes the file so the same bad cache is not read again.
 */
package com.norvovia.utils

import android.content.Context
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

/**
 * 临时json列表缓存
 */
object TempJsonCacheHelper {
    private const val CACHE_FILE_PREFIX = "temp_json_list_cache"

    /** 获取缓存文件 */
    private fun getCacheFile(context: Context,zbid: String): File {
        val fileName = "${CACHE_FILE_PREFIX}_${zbid}.json"
        return File(context.filesDir, fileName)
    }

    /** 从缓存中读取json字符串 */
    fun read(context: Context, zbid: String): String? {
        if (zbid.isBlank()) return null
        val file = getCacheFile(context,zbid)
        if (!file.exists() || file.length() == 0L) return null

        return try {
            file.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            null
        }
    }

    /** 写入json字符串到缓存 */
    fun write(context: Context, zbid: String, jsonString: String) {
        if (zbid.isBlank()) return
        val file = getCacheFile(context,zbid)
        if (jsonString.isBlank()) {
            file.delete()
            return
        }
        try {
            file.writeText(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 清除缓存 */
    fun clear(context: Context, zbid: String) {
        if (zbid.isBlank()) return
        getCacheFile(context,zbid).delete()
    }

    /**
     * 清除所有的缓存
     */
    fun clearAll(context: Context) {
        // Matches by prefix and suffix only, so any file in filesDir starting with the prefix and
        // ending in .json is deleted. listFiles can return null, hence the safe call.
        context.filesDir.listFiles { _, name ->
            name.startsWith(CACHE_FILE_PREFIX) && name.endsWith(".json")
        }?.forEach { it.delete() }
    }
}
