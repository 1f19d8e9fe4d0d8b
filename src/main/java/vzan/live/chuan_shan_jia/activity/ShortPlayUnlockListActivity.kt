/*
 * Lists the short dramas the user unlocked by giving the shared list screen "unlock" as the type
 * of its first-page request.
 */
package vzan.live.chuan_shan_jia.activity

import android.content.Context
import android.content.Intent

/** The short dramas the user unlocked. */
class ShortPlayUnlockListActivity : ShortPlayListScreen() {
    override val listType: String = "unlock"

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ShortPlayUnlockListActivity::class.java)
    }
}
