/*
 * Builds two shared Gson instances whose Int and Long deserializers return null instead of
 * throwing when a value can't be read. contentGson also reads ContentBean by handing each JSON
 * object to numberGson, so fields inside the bean get the same lenient number handling.
 */
package app.live.ui

import com.norvovia.bean.ContentBean
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

// Gson 实例集合，用于托管需要特殊处理的类型转换。

/**
 * 支持 String 转 Int、Double 转 Int 等场景的宽松解析器。
 */
@JvmField
val numberGson: Gson = GsonBuilder()
    .registerTypeAdapter(Int::class.javaPrimitiveType!!, JsonDeserializer<Int?> { json: JsonElement, _: Type, _: JsonDeserializationContext ->
        try {
            // JSON null, arrays and objects are not primitives, so they yield null rather than
            // reaching asInt.
            if (json.isJsonPrimitive) json.asInt else null
        } catch (e: Exception) {
            // Catching here turns a non-numeric string into null, so one malformed field doesn't
            // fail the whole parse.
            null
        }
    })
    .registerTypeAdapter(Long::class.javaPrimitiveType!!, JsonDeserializer<Long?> { json: JsonElement, _: Type, _: JsonDeserializationContext ->
        try {
            if (json.isJsonPrimitive) json.asLong else null
        } catch (e: Exception) {
            null
        }
    })
    .create()

/**
 * 带 ContentBean 类型适配器的 Gson 实例。
 */
val contentGson: Gson = GsonBuilder()
    .registerTypeAdapter(Int::class.javaPrimitiveType!!, JsonDeserializer<Int?> { json: JsonElement, _: Type, _: JsonDeserializationContext ->
        try {
            if (json.isJsonPrimitive) json.asInt else null
        } catch (e: Exception) {
            null
        }
    })
    .registerTypeAdapter(Long::class.javaPrimitiveType!!, JsonDeserializer<Long?> { json: JsonElement, _: Type, _: JsonDeserializationContext ->
        try {
            if (json.isJsonPrimitive) json.asLong else null
        } catch (e: Exception) {
            null
        }
    })
    .registerTypeAdapter(ContentBean::class.java, JsonDeserializer<ContentBean?> { json: JsonElement, _: Type, _: JsonDeserializationContext ->
        if (json.isJsonObject) {
            // Parsing with numberGson rather than contentGson avoids calling this same ContentBean
            // adapter again, which would recurse without end.
            numberGson.fromJson(json, ContentBean::class.java)
        } else null
    })
    .create()
