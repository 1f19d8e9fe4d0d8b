package util

import app.live.ui.asTemplateStore
import app.live.ui.getString
import com.google.gson.JsonElement

/** Reads a field of a JSON object under whichever of several key spellings it carries. */
object JsonFieldLookup {
    /**
     * The first of [keys] that [json] (an object) holds as a string, number or boolean, as text;
     * null when [json] is not an object or none of the keys holds such a value.
     */
    fun getFirstString(json: JsonElement?, vararg keys: String): String? =
        json.asTemplateStore().getString(*keys)
}
