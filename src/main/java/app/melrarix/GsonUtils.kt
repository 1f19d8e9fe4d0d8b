/*
 * Holds one lazily created Gson for JSON conversion; fromJson turns parse errors into null, and
 * toJson2 passes strings through unchanged.
 */
package app.melrarix

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object GsonUtils {
    private val gsonLazy: Lazy<Gson> = lazy { createGson() }
    val gson: Gson get() = gsonLazy.value

    fun createGson(): Gson = Gson()

    inline fun <reified T> fromJson(json: String): T? {
        return try {
            // The anonymous TypeToken keeps the reified type argument, so generic targets such as
            // lists parse as that full type.
            val type = object : TypeToken<T>() {}.type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Serializes [obj] with the shared [gson]. */
    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun Any?.toJson2(): String {
        return when {
            // Null becomes an empty string, which SpUtils.getObject reads back as absent.
            this == null -> {
                ""
            }
            this is String -> {
                this
            }
            else -> {
                gson.toJson(this)
            }
        }
    }
}
