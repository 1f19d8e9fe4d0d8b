/*
 * Plays one downloaded local file in a VideoView. start passes the file path and title as extras;
 * initView wires the controls, and initData checks the file, sets the URI and starts playing once
 * the player is prepared. While playing, progressTicker reposts itself on the main-thread handler
 * every 500 ms to move the seek bar and time, and play, pause, completion and onDestroy add or
 * remove it. The userSeeking flag, set while the user drags the seek bar, keeps the ticker from
 * moving the thumb until the drag ends and seekTo runs.
 */
package com.norvovia.videoCache.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import com.norvovia.databinding.ActivityVideoPlayBinding
import com.norvovia.videoCache.utils.DownloadTask
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel
import java.io.File
import java.util.Locale

/**
 * 播放一个已下载的本地视频：标题、播放/暂停、进度条和时间。点击画面显示或隐藏上下栏。
 */
class VideoPlayActivity : BaseActivity<BaseViewModel, ActivityVideoPlayBinding>() {

    companion object {
        private const val EXTRA_FILE_PATH = "file_path"
        private const val EXTRA_TITLE = "title"
        private const val PROGRESS_INTERVAL_MS = 500L

        /** 播放任务已下载的文件 */
        @JvmStatic
        fun start(context: Context, task: DownloadTask) {
            val intent = Intent(context, VideoPlayActivity::class.java)
                .putExtra(EXTRA_FILE_PATH, task.filePath)
                .putExtra(EXTRA_TITLE, task.title.ifEmpty { task.liveName })
            // A context that is not an Activity, such as the application, has no task to start
            // into, so the new activity needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var userSeeking = false

    /** Moves the seek bar and current time along while the video plays. */
    private val progressTicker = object : Runnable {
        override fun run() {
            // The ticker keeps rescheduling itself during a drag; only the display update is
            // skipped, so tracking resumes as soon as the finger lifts.
            if (!userSeeking) showPosition(binding.videoView.currentPosition)
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun createViewBinding(): ActivityVideoPlayBinding = ActivityVideoPlayBinding.inflate(layoutInflater)

    override fun initView() {
        binding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        binding.backButton.setOnClickListener { finish() }
        binding.btnPlayPause.setOnClickListener { togglePlay() }
        binding.rlContent.setOnClickListener { toggleBars() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only a drag updates the time text here; progress set by showPosition writes the
                // text itself.
                if (fromUser) binding.tvCurrentTime.text = formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                userSeeking = false
                // The player seeks once, on release, rather than on every progress step of the
                // drag.
                binding.videoView.seekTo(seekBar.progress)
            }
        })
    }

    override fun initData() {
        val path = intent.getStringExtra(EXTRA_FILE_PATH).orEmpty()
        // A missing path or deleted file closes the page with a toast before any player setup.
        if (path.isEmpty() || !File(path).exists()) {
            android.widget.Toast.makeText(this, "视频文件不存在", android.widget.Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.videoView.setVideoURI(Uri.fromFile(File(path)))
        // The seek bar's max is the duration in milliseconds, so its progress and seekTo both use
        // milliseconds; a 90-second video gives a max of 90000.
        binding.videoView.setOnPreparedListener { player ->
            binding.seekBar.max = player.duration
            binding.tvTotalTime.text = formatTime(player.duration)
            play()
        }
        // At the end the bar is put at the full duration and the ticker stopped; the button shows
        // play again, and since isPlaying is now false, togglePlay calls play.
        binding.videoView.setOnCompletionListener {
            binding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play)
            showPosition(binding.videoView.duration)
            handler.removeCallbacks(progressTicker)
        }
        binding.videoView.setOnErrorListener { _, _, _ ->
            android.widget.Toast.makeText(this, "视频无法播放", android.widget.Toast.LENGTH_SHORT).show()
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            true
        }
    }

    private fun play() {
        binding.videoView.start()
        binding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause)
        // Removing first keeps a second ticker from being queued when play runs while one is
        // already scheduled.
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)
    }

    private fun pause() {
        binding.videoView.pause()
        binding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play)
        handler.removeCallbacks(progressTicker)
    }

    private fun togglePlay() {
        if (binding.videoView.isPlaying) pause() else play()
    }

    private fun toggleBars() {
        // Both bars follow the top bar's visibility, so they always show and hide together.
        val show = binding.layoutTopBar.visibility != View.VISIBLE
        val visibility = if (show) View.VISIBLE else View.GONE
        binding.layoutTopBar.visibility = visibility
        binding.layoutBottomBar.visibility = visibility
    }

    private fun showPosition(positionMs: Int) {
        binding.seekBar.progress = positionMs
        binding.tvCurrentTime.text = formatTime(positionMs)
    }

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on. */
    private fun formatTime(ms: Int): String {
        // Negative positions count as 0; 3723000 ms gives 3723 seconds, shown as "1:02:03", and
        // 65000 ms gives "01:05".
        val totalSeconds = (ms.coerceAtLeast(0)) / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page pauses playback and stops the ticker; nothing restarts it on return, so
        // the user taps play again.
        if (binding.videoView.isPlaying) pause()
    }

    override fun onDestroy() {
        // The ticker is removed before playback stops so the handler holds no further runs that
        // touch the views after the page is gone.
        handler.removeCallbacks(progressTicker)
        binding.videoView.stopPlayback()
        super.onDestroy()
    }
}
