package app.live.ui

import app.template.TemplateStore
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/*
 * Lenient readers of the Mine page's JSON configuration: a wrong type or a missing key gives null
 * instead of an exception.
 */

/** This element as an object, or null when it is not one. */
fun JsonElement?.asTemplateStore(): TemplateStore? = this?.takeIf { it.isJsonObject }?.asJsonObject

/** This element as an array, or null when it is not one. */
fun JsonElement?.asArray(): JsonArray? = this?.takeIf { it.isJsonArray }?.asJsonArray

/** The first of [keys] that holds an integer (a number or a numeric string). */
fun JsonObject?.getInt(vararg keys: String): Int? {
    val store = this ?: return null
    return keys.firstNotNullOfOrNull { key -> primitiveInt(store.get(key)) }
}

/** The first of [keys] that holds a string, number or boolean, as text. */
fun JsonObject?.getString(vararg keys: String): String? {
    val store = this ?: return null
    return keys.firstNotNullOfOrNull { key ->
        store.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}

/** [key] as a boolean: true/false, 1/0, or "true"/"false"/"1"/"0". */
fun JsonObject?.getBoolean(key: String): Boolean? {
    val primitive = this?.get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    return when {
        primitive.isBoolean -> primitive.asBoolean
        else -> when (primitive.asString.trim().lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> null
        }
    }
}

/**
 * The first of [keys] that holds an integer, looked up in this object or, when this is a number
 * itself, that number.
 */
fun JsonElement?.findInt(vararg keys: String): Int? {
    val element = this ?: return null
    if (element.isJsonPrimitive) return primitiveInt(element)
    return element.asTemplateStore().getInt(*keys)
}

/** The first of [keys] of [json] that holds an object. */
fun findObject(json: JsonElement?, vararg keys: String): JsonObject? {
    val store = json.asTemplateStore() ?: return null
    return keys.firstNotNullOfOrNull { key -> store.get(key).asTemplateStore() }
}

private fun primitiveInt(element: JsonElement?): Int? {
    val primitive: JsonPrimitive = element?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    return when {
        primitive.isNumber -> primitive.asNumber.toDouble().toInt()
        primitive.isString -> primitive.asString.trim().toDoubleOrNull()?.toInt()
        else -> null
    }
}
