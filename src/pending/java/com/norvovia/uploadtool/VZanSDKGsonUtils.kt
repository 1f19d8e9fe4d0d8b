package com.norvovia.uploadtool

import androidx.compose.runtime.internal.StabilityInferred
import q4.f
import x4.a_2

@StabilityInferred(parameters = 0)
object VZanSDKGsonUtils {

    val mGson: f by lazy { f() }

    /**
     * T is reified so that it can be used in the anonymous object below.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> fromJson(json: String): T {
        // Any exception while parsing returns null cast to T instead of throwing.
        return try {
            val type = object : a_2<T>() {}.type
            mGson.m(json, type)
        } catch (e: Exception) {
            null
        } as T
    }

    /**
     * @param obj 一个或对象生成json
     */
    fun toJson(obj: Any?): String {
        // Null becomes an empty string. A String is returned unchanged, not quoted as JSON.
        return if (obj == null) {
            ""
        } else if (obj is String) {
            obj
        } else {
            mGson.C(obj)
        }
    }
}
