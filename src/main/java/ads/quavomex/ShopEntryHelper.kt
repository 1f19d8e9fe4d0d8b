package ads.quavomex

import quavomex.api.QuavomexManager
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean

/**
 * Holds the drama sign-in answer of the current account (how long an episode plays before its
 * watch record is reported); it is loaded when the home screen starts and dropped when the account
 * changes.
 */
object ShopEntryHelper {

    /** The current account's sign-in answer; null until it is loaded or after [reset]. */
    @Volatile
    var signBean: QuavomexSignBean? = null
        private set

    /** Loads the sign-in answer; a failed request leaves the previous one. */
    suspend fun load() {
        val response = QuavomexManager.fetchSign()
        if (response.isSuccess) {
            response.dataBean?.let { signBean = it }
        }
    }

    /** Drops the sign-in answer of the previous account. */
    fun reset() {
        signBean = null
    }
}
