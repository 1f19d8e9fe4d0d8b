package com.norvovia.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.norvovia.R
import com.norvovia.viewmodel.ShopLiveSwitchViewModel
import com.vellevik.lib_base.bean.LiveItemBean
import kotlinx.coroutines.launch

/**
 * Lets the user pick one of the live rooms (shops) that [ShopLiveSwitchViewModel] lists (the
 * server's recent rooms, the local list when the request fails). Picking one
 * finishes with RESULT_OK and the room id as the string extra [EXTRA_DATA_ID]; going back
 * finishes with RESULT_CANCELED and no data.
 */
class ShopLiveSwitchActivity : AppCompatActivity() {

    private val viewModel: ShopLiveSwitchViewModel by viewModels()

    companion object {
        const val EXTRA_DATA_ID = "DATA_ID"

        fun createIntent(context: Context): Intent = Intent(context, ShopLiveSwitchActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density
        val titleView = TextView(this).apply {
            text = getString(R.string.web2_shop_switch_title)
            textSize = 17f
            gravity = Gravity.CENTER
            setTextColor(getColor(R.color.layouts_text_primary))
        }
        val emptyView = TextView(this).apply {
            text = getString(R.string.web2_shop_switch_empty)
            gravity = Gravity.CENTER
            setTextColor(getColor(R.color.layouts_text_secondary))
        }
        val listView = ListView(this)
        var rooms = emptyList<LiveItemBean>()
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        listView.adapter = adapter
        lifecycleScope.launch {
            viewModel.recentRoomsChannel.collect { list ->
                rooms = list.filter { !it.id.isNullOrEmpty() }
                adapter.clear()
                adapter.addAll(rooms.map { room -> room.name?.takeIf { it.isNotEmpty() } ?: room.id.orEmpty() })
            }
        }
        // The live-count ticker's current value starts the first load.
        viewModel.observeTicks()
        listView.emptyView = emptyView
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_DATA_ID, rooms[position].id))
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(getColor(android.R.color.white))
            addView(
                titleView,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (48 * density).toInt())
            )
            addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(emptyView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }
}
