/*
 * Reads and writes SharedPreferences files kept in device-protected storage, so values are
 * reachable before the user unlocks the device. Each call resolves its file through getPrefs,
 * which first moves any same-named file over from credential storage. Writers commit
 * synchronously, and objects travel as JSON strings through GsonUtils.
 */
package app.melrarix

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import appcontext.AppContextHolder

internal object SpUtils {
    const val DEFAULT_SP_NAME = "share_data"
    private val defaultPrefsLazy = lazy { createDefaultPrefs() }
    private val defaultPrefs get() = defaultPrefsLazy.value
    private fun createDefaultPrefs(): SharedPreferences {
        val deContext = AppContextHolder.getContext().createDeviceProtectedStorageContext()
        deContext.moveSharedPreferencesFrom(AppContextHolder.getContext(), DEFAULT_SP_NAME)
        return deContext.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS)
    }
    fun getPrefs(spName: String): SharedPreferences {
        val deContext = AppContextHolder.getContext().createDeviceProtectedStorageContext()
        // The move runs on every lookup, not only the first.
        deContext.moveSharedPreferencesFrom(AppContextHolder.getContext(), spName)
        return deContext.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS)
    }
    fun putFloat(key: String, value: Float, spName: String = DEFAULT_SP_NAME) {
        // edit(true) commits synchronously, blocking the calling thread until the write finishes,
        // unlike apply.
        getPrefs(spName).edit(true) { putFloat(key, value) }
    }
    fun putInt(key: String, value: Int, spName: String = DEFAULT_SP_NAME) {
        getPrefs(spName).edit(true) { putInt(key, value) }
    }
    fun putLong(key: String, value: Long, spName: String = DEFAULT_SP_NAME) {
        getPrefs(spName).edit(true) { putLong(key, value) }
    }
    inline fun <reified T> putObject(key: String, value: T, spName: String = DEFAULT_SP_NAME) {
        // Strings are stored raw and null as an empty string, which getObject treats as absent and
        // answers with its default.
        val dataStr = with(GsonUtils) { value.toJson2() }
        getPrefs(spName).edit(true) { putString(key, dataStr) }
    }
    fun putString(key: String, value: String?, spName: String = DEFAULT_SP_NAME) {
        // Null is written as an empty string, so getString then returns "" rather than its
        // default.
        getPrefs(spName).edit(true) { putString(key, value.orEmpty()) }
    }
    fun putStringSet(key: String, value: Set<String>, spName: String = DEFAULT_SP_NAME) {
        getPrefs(spName).edit(true) { putStringSet(key, value) }
    }
    fun putBoolean(key: String, value: Boolean?, spName: String = DEFAULT_SP_NAME) {
        // Null becomes false, so the key exists afterwards and contains2 reports true.
        getPrefs(spName).edit(true) { putBoolean(key, value ?: false) }
    }
    fun remove(key: String, spName: String = DEFAULT_SP_NAME) {
        getPrefs(spName).edit(true) { remove(key) }
    }
    fun clear(spName: String = DEFAULT_SP_NAME) {
        getPrefs(spName).edit(true) { clear() }
    }
    fun contains2(key: String, spName: String = DEFAULT_SP_NAME): Boolean =
        getPrefs(spName).contains(key)

    fun getAllEntries(spName: String = DEFAULT_SP_NAME): MutableMap<String, *> =
        getPrefs(spName).all
    /**
     * Like the other typed getters, this throws ClassCastException when the key holds a value of
     * another type.
     */
    fun getBoolean(key: String, value: Boolean = false, spName: String = DEFAULT_SP_NAME): Boolean =
        getPrefs(spName).getBoolean(key, value)
    fun getFloat2(key: String, value: Float = 0f, spName: String = DEFAULT_SP_NAME): Float =
        getPrefs(spName).getFloat(key, value)
    fun getInt2(key: String, value: Int = 0, spName: String = DEFAULT_SP_NAME): Int =
        getPrefs(spName).getInt(key, value)
    fun getLong(key: String, value: Long = 0L, spName: String = DEFAULT_SP_NAME): Long =
        getPrefs(spName).getLong(key, value)
    inline fun <reified T> getObject(key: String, value: T, spName: String = DEFAULT_SP_NAME): T? {
        // A missing key and a stored empty string both return value; a parse failure returns null
        // because fromJson catches it.
        val dataStr = getPrefs(spName).getString(key, "")
        return if (dataStr.isNullOrEmpty()) value else GsonUtils.fromJson<T>(dataStr)
    }
    fun getString(key: String, defaultValue: String = "", spName: String = DEFAULT_SP_NAME): String =
        getPrefs(spName).getString(key, defaultValue) ?: defaultValue
    fun getStringSet2(key: String, defaultValue: Set<String> = emptySet(), spName: String = DEFAULT_SP_NAME): Set<String> =
        getPrefs(spName).getStringSet(key, defaultValue) ?: defaultValue
}
