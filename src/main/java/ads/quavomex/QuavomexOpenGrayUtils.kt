/*
 * Holds a per-user grey-release flag. load() fetches the name list for the drama type, sets
 * grayFlow to whether that list's text contains "drama", and saves the result to
 * SharedPreferences. The preferences and the flow are both created lazily on first access.
 * onShopSwitchChanged repeats the load on the IO dispatcher.
 */
package ads.quavomex

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.liveroom.notify.VzanSPUtils as UserSPUtils
import appcontext.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import quavomex.api.QuavomexManager

object QuavomexOpenGrayUtils {

    private const val DRAMA_TYPE = "drama"

    private val preferencesLazy: Lazy<SharedPreferences> = lazy { createPreferences() }

    private fun createPreferences(): SharedPreferences {
        // The file name includes the user id read on first access, so later reads and writes in
        // this process stay on that first user's file.
        return AppContextHolder.getContext().getSharedPreferences("QuavomexOpenGrayUtils_${UserSPUtils.getId()}",
            Context.MODE_PRIVATE)
    }

    private val preferences: SharedPreferences
        get() = preferencesLazy.value

    private fun createGrayFlow(): MutableStateFlow<Boolean> {
        // The stored flag is read, but the flow always starts as false
        isOpenGray
        return MutableStateFlow(false)
    }

    private val grayFlowLazy: Lazy<MutableStateFlow<Boolean>> = lazy { createGrayFlow() }
    val grayFlow: MutableStateFlow<Boolean>
        get() = grayFlowLazy.value

    suspend fun CoroutineScope.load() {
        val typeRespond = QuavomexManager.fetchNames(DRAMA_TYPE)
        val list = typeRespond.dataBean as ArrayList<*>?
        grayFlow.value = (list?.toString()?.contains(DRAMA_TYPE) ?: false).apply {
            saveOpenGray(this)
        }
    }

    val isOpenGray: Boolean
        get() = preferences.getBoolean("isOpenGray", false)

    private fun saveOpenGray(isOpen: Boolean?) {
        preferences.edit {
            // A null argument is stored as false.
            putBoolean("isOpenGray", isOpen == true)
        }
    }

    fun reset() {
    }

    /** The live room changed: the grey flag is loaded again for the new room. */
    fun onShopSwitchChanged() {
        // Each call starts a new coroutine in a fresh scope that nothing keeps or cancels.
        CoroutineScope(Dispatchers.IO).launch { load() }
    }
}
