/*
 * Lists the short dramas the user collected by giving the shared list screen "collection" as the
 * type of its request.
 */
package vzan.live.chuan_shan_jia.activity

import android.content.Context
import android.content.Intent

/** The short dramas the user collected. */
class ShortPlayCollectionListActivity : ShortPlayListScreen() {
    override val listType: String = "collection"

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ShortPlayCollectionListActivity::class.java)
    }
}
