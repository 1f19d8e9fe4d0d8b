package vzan.live.chuan_shan_jia.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.melrarix.ToastUtils
import kotlinx.coroutines.launch
import quavomex.api.QuavomexManager

/**
 * A plain list of the user's short dramas of one kind ([listType]), one title per row, loaded
 * from QuavomexManager.fetchShortPlayListPage.
 */
abstract class ShortPlayListScreen : AppCompatActivity() {

    /** The kind of list the server is asked for ("collection" or "unlock"). */
    protected abstract val listType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        setContentView(ListView(this).apply { this.adapter = adapter })
        lifecycleScope.launch {
            val response = QuavomexManager.fetchShortPlayListPage(
                mapOf("type" to listType, "pageIndex" to "1")
            )
            if (response.isSuccess) {
                adapter.addAll(response.dataBean?.list.orEmpty().map { it.dramaTitle.orEmpty() })
            } else {
                ToastUtils.showMessageIfNotNull(response.msg)
            }
        }
    }
}
