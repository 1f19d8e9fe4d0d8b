package com.norvovia.ui.web

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.R
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * A full-screen page showing the short-video feed ([HomeShortVideoFragment]); the pages that open
 * short videos from the web extend it.
 */
abstract class ShortVideoHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.frame_container }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, HomeShortVideoFragment.newInstance())
                .commit()
        }
    }
}

/** Opened by a page's "watch short play" button: the short-video feed, to go on watching. */
class MediaKeepWatchPlayActivity : ShortVideoHostActivity()

/** Opened by a page's "open short video" button: the short-video feed. */
class PlayShortVideoActivitry : ShortVideoHostActivity()
