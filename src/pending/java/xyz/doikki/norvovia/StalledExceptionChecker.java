/*
 * Watches a video view for two failures and reports them through the event callback. The
 * constructor records its start time, registers a state listener on the view and schedules a
 * once-per-second check on the main looper. The listener marks when playback is reached and turns
 * buffering start and end states into timed stall records. Each check reports a fault-stream
 * reason if playing never began within 8 seconds, and a stalled reason if stalls in the last
 * minute are too many or too long. Destroy cancels the checks and unregisters the listener.
 */
package xyz.doikki.norvovia;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.LinkedList;

import belletor.Logger;

import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 *  检测播放器是否卡顿
 * */
public class StalledExceptionChecker implements PlayerExceptionChecker {

    /**
     * These codes are the first argument passed to OnException: 2 for too-frequent or too-long
     * stalls, 3 for no playing state after the timeout.
     */
    private static final int REASON_STALLED = 2;
    private static final int REASON_FAULT_STREAM = 3;
    private static final long CHECK_INTERVAL_MS = 1000;

    private static final long STALL_DURATION_MIN_MS = 1000;
    private static final long WINDOW_MS = 60000;
    /**
     * Example: six finished 1000 ms stalls within 60 s report by count, even though their 6000 ms
     * total does not pass the strictly-greater time limit.
     */
    private static final int STALL_COUNT_THRESHOLD = 6;
    private static final long TOTAL_STALL_TIME_THRESHOLD_MS = 6000;

    private static final long FAULT_STREAM_TIMEOUT_MS = 8000;

    /**
     * Measured with elapsedRealtime, so wall-clock changes do not affect the fault-stream timeout.
     */
    private final long startElapsed_;
    private NorvoViaView norvoViaView_;
    private PlayerExceptionChecker.Event event_;
    private BaseVideoView.OnStateChangeListener listener_;
    /**
     * Bound to the main looper, so every periodic check runs on the main thread.
     */
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Finished stalls, kept in order of their start time and trimmed to the last 60 s.
     */
    private final LinkedList<StallRecord> stallRecords_ = new LinkedList<>();
    /**
     * Zero means no buffering is in progress.
     */
    private long bufferingStartElapsed_;
    private boolean playingReached_;

    /**
     * Runs on the main looper every second. It stops rescheduling once Destroy has cleared
     * norvoViaView_.
     */
    private final Runnable periodicCheckRunnable_ = new Runnable() {
        @Override
        public void run() {
            checkFaultStream();
            checkStall();
            if (norvoViaView_ != null) {
                handler_.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    /**
     * @param whanceReportPlayerReady 若为中途试探外来直播源，可传true，
     *                              该对象会忽略#checkFaultStream中的检查，仅为了监测缓冲次数过于频繁直接报异常
     * */
    public StalledExceptionChecker(NorvoViaView vp, boolean whanceReportPlayerReady) {
        norvoViaView_ = vp;

        this.startElapsed_ = SystemClock.elapsedRealtime();

        // The first check runs one second after construction, and the runnable then reposts
        // itself.
        handler_.postDelayed(periodicCheckRunnable_, CHECK_INTERVAL_MS);

        // Skips the no-playing timeout, leaving only the stall-frequency checks.
        if (whanceReportPlayerReady) {
            playingReached_ = true;
        }

        listener_ = new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // 到了真正播放状态
                // 保证了就算这个StalledExceptionChecker仅仅在BUFFERING中创建的，直播中途源断开也能探测出来
                if (playState == 3) {
                    playingReached_ = true;
                }
                if (playState == 6) {
                    // 开始缓冲
                    onBufferring();
                } else if (playState == 7) {
                    // 缓冲结束
                    onBuffered();
                }
            }
        };

        // The same listener instance is kept in listener_ so Destroy can remove it.
        norvoViaView_.addOnStateChangeListener(listener_);

    }

    /**
     * 检查新开流是否正常：创建后超过 8 秒仍未进入播放状态则报告
     * */
    private void checkFaultStream() {
        // After the 8 s timeout this reports again on every tick until playing is reached.
        if (playingReached_) return;

        long elapsed = android.os.SystemClock.elapsedRealtime() - startElapsed_;
        if (elapsed > FAULT_STREAM_TIMEOUT_MS) {
            Logger.logE(Logger.insertLocation("StalledExceptionChecker.checkFaultStream:94",
                    new Object[]{"playing event timeout after " + FAULT_STREAM_TIMEOUT_MS + "ms"}));
            if (event_ != null) {
                event_.OnException(REASON_FAULT_STREAM, "stream no STATE_PLAYING after " + FAULT_STREAM_TIMEOUT_MS + "ms");
            }
        }
    }

    /**
     * 每秒调用一次
     * 在过去一分钟内，达到1秒的缓冲次数高于或等于6次，或累计缓冲时间超过6秒，则报告
     * 小于1秒的缓冲不计入次数，但计入缓冲总时间
     * */
    private void checkStall() {
        int stallCount = 0;
        long totalStallTime = 0;

        // 1. 加入当前正在进行中的缓冲（消除盲区）
        if (bufferingStartElapsed_ > 0) {
            long currentStallTime = android.os.SystemClock.elapsedRealtime() - bufferingStartElapsed_;

            // 关键过滤：单次缓冲必须达到 1000ms 及以上才算作一次有效缓冲
            if (currentStallTime >= STALL_DURATION_MIN_MS) {
                stallCount++;
            }
            // 累计缓冲时长不受 1 秒限制，直接累加当前缓冲时间
            totalStallTime += currentStallTime;
        }

        // 2. 加入已经结束的历史缓冲记录
        cleanupStaleRecords();
        for (StallRecord s : stallRecords_) {
            // 时长大于等于 1 秒的记录才计入次数
            if (s.durationMs >= STALL_DURATION_MIN_MS) {
                stallCount++;
            }
            // 累计缓冲时长不受 1 秒限制，直接累加全量卡顿时间
            totalStallTime += s.durationMs;
        }

        // 3. 阈值判定
        if (stallCount >= STALL_COUNT_THRESHOLD || totalStallTime > TOTAL_STALL_TIME_THRESHOLD_MS) {
            Logger.logE(Logger.insertLocation("StalledExceptionChecker.checkStall:123",
                    new Object[]{"player stalled, count:" + stallCount + " time:" + totalStallTime + "ms"}));
            if (event_ != null) {
                event_.OnException(REASON_STALLED, "player stalled, count:" + stallCount + " time:" + totalStallTime + "ms");
            }
        }
    }

    /**
     * Records are appended in time order, so pruning from the head removes every expired entry.
     * Pruning runs when a buffer ends and on every periodic check.
     */
    private void cleanupStaleRecords() {
        long threshold = android.os.SystemClock.elapsedRealtime() - WINDOW_MS;
        // 清理掉超出 1 分钟窗口的旧记录
        while (!stallRecords_.isEmpty() && stallRecords_.getFirst().elapsedTimestamp < threshold) {
            stallRecords_.removeFirst();
        }
    }

    private void onBuffered() {
        if (bufferingStartElapsed_ > 0) {
            long duration = android.os.SystemClock.elapsedRealtime() - bufferingStartElapsed_;
            long start = bufferingStartElapsed_;
            bufferingStartElapsed_ = 0;
            // Keyed by the buffering start time, so the 60 s window is measured from when each
            // stall began.
            stallRecords_.addLast(new StallRecord(start, duration));
            cleanupStaleRecords();
        }
    }

    private void onBufferring() {
        // A repeated start keeps the original timestamp.
        if (bufferingStartElapsed_ == 0) {
            bufferingStartElapsed_ = android.os.SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void Destroy() {
        // Clearing norvoViaView_ below also stops a check that is already running from posting
        // itself again.
        handler_.removeCallbacks(periodicCheckRunnable_);
        stallRecords_.clear();
        // On a second call both fields are already null, so the listener is not removed twice.
        if (norvoViaView_ != null && listener_ != null) {
            norvoViaView_.removeOnStateChangeListener(listener_);
            listener_ = null;
            norvoViaView_ = null;
        }
    }

    @Override
    public void SetOnEvent(Event event) {
        // Until an event is set, reports are only logged.
        event_ = event;
    }

    public static class StallRecord {
        /**
         * Elapsed-realtime value at which this buffering began.
         */
        final long elapsedTimestamp;
        final long durationMs;

        public StallRecord(long elapsedTimestamp, long durationMs) {
            this.elapsedTimestamp = elapsedTimestamp;
            this.durationMs = durationMs;
        }
    }
}
