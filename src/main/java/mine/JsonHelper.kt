package mine

import app.live.ui.asTemplateStore
import app.live.ui.findInt
import app.live.ui.getBoolean
import app.melrarix.GsonUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Lenient lookups in the Mine page's JSON replies: a wrong type or a missing key gives null.
 */
object JsonHelper {

    /** [value] as a JSON tree: itself when it is one, otherwise the tree of its Gson form. */
    private fun toTree(value: Any?): JsonElement? = when (value) {
        null -> null
        is JsonElement -> value
        else -> runCatching { JsonParser.parseString(GsonUtils.toJson(value)) }.getOrNull()
    }

    /** The text under [key] of [value] (a JSON object or a bean); nested JSON is returned as JSON text. */
    fun getString(value: Any?, key: String): String? {
        val element = toTree(value).asTemplateStore()?.get(key) ?: return null
        return when {
            element.isJsonNull -> null
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }

    /** The first of [keys] of [json] that holds an integer, or [json] itself when it is a number. */
    fun findInt(json: JsonElement?, vararg keys: String): Int? = json.findInt(*keys)

    /** [json] as an integer, when it is a number or a numeric string. */
    fun toInt(json: JsonElement?): Int? = json.findInt()

    /** [json] as an object, or null when it is not one. */
    fun asObject(json: JsonElement?): JsonObject? = json.asTemplateStore()

    /** [key] of [json] as a boolean (true/false, 1/0). */
    fun getBoolean(json: JsonObject?, key: String): Boolean? = json.getBoolean(key)
}
