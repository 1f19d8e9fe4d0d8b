package storage

import android.webkit.CookieManager
import android.webkit.WebStorage

/**
 * Removes what web pages stored about the signed-in user: cookies and web storage
 * (localStorage, IndexedDB...). Call it on the main thread.
 */
object SessionDataCleaner {
    fun clear() {
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }
        WebStorage.getInstance().deleteAllData()
    }
}
