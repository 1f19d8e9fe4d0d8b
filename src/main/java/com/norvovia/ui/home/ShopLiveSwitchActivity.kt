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
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.R
import app.liveroom.notify.LiveRoomNotificationUtils

/**
 * Lets the user pick one of the live rooms (shops) visited before, newest first. Picking one
 * finishes with RESULT_OK and the room id as the string extra [EXTRA_DATA_ID]; going back
 * finishes with RESULT_CANCELED and no data.
 */
class ShopLiveSwitchActivity : AppCompatActivity() {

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
        val rooms = LiveRoomNotificationUtils.loadLiveItems().filter { !it.id.isNullOrEmpty() }
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            rooms.map { room -> room.name?.takeIf { it.isNotEmpty() } ?: room.id.orEmpty() }
        )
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
