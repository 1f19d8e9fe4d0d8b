/*
 * Shares one lazily created Gson for parsing and writing JSON. Parse failures return null instead
 * of throwing.
 */
package com.norvovia.uploadtool

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@StabilityInferred(parameters = 0)
object VZanSDKGsonUtils {

    val mGson: Gson by lazy { Gson() }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> fromJson(json: String): T {
        return try {
            // The reified T keeps generic arguments, so a List<Foo> parses as such.
            val type = object : TypeToken<T>() {}.type
            mGson.fromJson(json, type)
        } catch (e: Exception) {
            null
        } as T
    }

    /**
     * @param obj 一个或对象生成json
     */
    fun toJson(obj: Any?): String {
        // A null gives an empty string, and a String is returned as is rather than quoted.
        return if (obj == null) {
            ""
        } else if (obj is String) {
            obj
        } else {
            mGson.toJson(obj)
        }
    }
}
