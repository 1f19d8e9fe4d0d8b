package app.live.ui

import com.norvovia.bean.ContentBean
import com.google.gson.Gson as f
import com.google.gson.GsonBuilder as g
import com.google.gson.JsonDeserializationContext as j
import com.google.gson.JsonDeserializer as k_2
import com.google.gson.JsonElement as l
import java.lang.reflect.Type

// Gson 实例集合，用于托管需要特殊处理的类型转换。

/**
 * 支持 String 转 Int、Double 转 Int 等场景的宽松解析器。
 */
@JvmField
val numberGson: f = g()
    .registerTypeAdapter(Int::class.javaPrimitiveType!!, k_2<Int?> { json: l, _: Type, _: j ->
        try {
            // A value failing the w() check reads as null instead of throwing.
            if (json.isJsonPrimitive) json.asInt else null
        } catch (e: Exception) {
            // A value that cannot convert becomes null rather than aborting the whole parse.
            null
        }
    })
    .registerTypeAdapter(Long::class.javaPrimitiveType!!, k_2<Long?> { json: l, _: Type, _: j ->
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
val contentGson: f = g()
    .registerTypeAdapter(Int::class.javaPrimitiveType!!, k_2<Int?> { json: l, _: Type, _: j ->
        try {
            if (json.isJsonPrimitive) json.asInt else null
        } catch (e: Exception) {
            null
        }
    })
    .registerTypeAdapter(Long::class.javaPrimitiveType!!, k_2<Long?> { json: l, _: Type, _: j ->
        try {
            if (json.isJsonPrimitive) json.asLong else null
        } catch (e: Exception) {
            null
        }
    })
    .registerTypeAdapter(ContentBean::class.java, k_2<ContentBean?> { json: l, _: Type, _: j ->
        if (json.isJsonObject) {
            // numberGson has no ContentBean adapter, so delegating there never re-enters this one;
            // values failing u() become null.
            numberGson.fromJson(json, ContentBean::class.java)
        } else null
    })
    .create()
