package app.live.ui

import com.norvovia.bean.ContentBean
import q4.f
import q4.g
import q4.j
import q4.k_2
import q4.l
import java.lang.reflect.Type

// Gson 实例集合，用于托管需要特殊处理的类型转换。

/**
 * 支持 String 转 Int、Double 转 Int 等场景的宽松解析器。
 */
@JvmField
val numberGson: f = g()
    .o(Int::class.javaPrimitiveType!!, k_2<Int?> { json: l, _: Type, _: j ->
        try {
            // A value failing the w() check reads as null instead of throwing.
            if (json.w()) json.i() else null
        } catch (e: Exception) {
            // A value that cannot convert becomes null rather than aborting the whole parse.
            null
        }
    })
    .o(Long::class.javaPrimitiveType!!, k_2<Long?> { json: l, _: Type, _: j ->
        try {
            if (json.w()) json.n() else null
        } catch (e: Exception) {
            null
        }
    })
    .f()

/**
 * 带 ContentBean 类型适配器的 Gson 实例。
 */
val contentGson: f = g()
    .o(Int::class.javaPrimitiveType!!, k_2<Int?> { json: l, _: Type, _: j ->
        try {
            if (json.w()) json.i() else null
        } catch (e: Exception) {
            null
        }
    })
    .o(Long::class.javaPrimitiveType!!, k_2<Long?> { json: l, _: Type, _: j ->
        try {
            if (json.w()) json.n() else null
        } catch (e: Exception) {
            null
        }
    })
    .o(ContentBean::class.java, k_2<ContentBean?> { json: l, _: Type, _: j ->
        if (json.u()) {
            // numberGson has no ContentBean adapter, so delegating there never re-enters this one;
            // values failing u() become null.
            numberGson.o(json, ContentBean::class.java)
        } else null
    })
    .f()
