/*
 * Decides on each evaluate call whether live playback rate goes up, down or stays, by comparing
 * buffered milliseconds with the current segment duration. Five Condition objects can veto any
 * change: evaluate first ticks all of them to advance their windows, then returns 0 if any one
 * blocks. Stall events arrive through onPlayStateChanged or direct onStallStart/onStallEnd calls,
 * and segment durations through onNewTs; both are fanned out to every condition. Each non-zero
 * result is recorded in the adjust-limit condition, so frequent changes themselves become a reason
 * to block.
 */
package xyz.doikki.norvovia;

import android.os.SystemClock;

import belletor.Logger;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class SpeedRatePolicy implements BaseVideoView.OnStateChangeListener {

    /**
     * Veto rule consulted by evaluate; the default hooks let each implementation react only to the
     * events it needs.
     */
    public interface Condition {
        /**每次 evaluate 时调用，用于推进滑动窗口*/
        void tick();
        /**每个新ts时调用*/
        default void onNewTs(long durationMs) {}
        /**卡顿开始和结束时回调*/
        default void onStallStart() {}
        default void onStallEnd(long stallDurationMs) {}

        boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive);
        String reason();
    }

    // --- 常量定义区 ---
    private static final int TS_WINDOW_MAX = 10;
    private static final int TS_WINDOW_MIN = 3;
    private static final long TS_VARIANCE_MAX_MS = 200;
    private static final long STALL_WINDOW_MS = 10000;              // 滑动窗口：10秒内最多 2 次卡顿
    private static final int STALL_COUNT_MAX = 2;
    private static final long STALL_DURATION_MAX_MS = 300;          // 滑动窗口内累计卡顿最大时长 300 毫秒
    private static final long ADJUST_WINDOW_MS = 10000;             // 滑动窗口：10秒内最多 3 次调整
    private static final int ADJUST_COUNT_MAX = 3;

    // Condition 1: 最近 10 个 TS 的时长极差不超过 200ms，至少收集到 3 个 TS 后才参与判断
    public class TsVarianceCondition implements Condition {
        /**
         * Ring buffer of the last ten segment durations: index_ counts every write and picks the
         * slot, size_ stops at ten.
         */
        private final long[] durations_ = new long[TS_WINDOW_MAX];
        private int index_ = 0;

        private int size_ = 0;

        private long range() {
            // With fewer than three durations the range is 0, so this condition cannot block early
            // in playback.
            if (size_ < TS_WINDOW_MIN) return 0;

            // Before the buffer fills, data sits in slots 0..size_-1; after that the oldest entry
            // is at index_ % 10, e.g. after 12 writes the loop visits slots 2..9, 0, 1.
            int startIndex = index_;
            if (size_ < TS_WINDOW_MAX) {
                startIndex = 0;
            } else {
                startIndex %= TS_WINDOW_MAX;
            }
            long val = durations_[startIndex];
            long min = val;
            long max = val;
            for (int i = 1; i < size_; i++) {
                val = durations_[(startIndex + i) % TS_WINDOW_MAX];
                if (val > max) {
                    max = val;
                }
                if (val < min) {
                    min = val;
                }
            }

            // Example: durations 2000, 2000, 2300 give 300 ms, above 200, so shouldBlock returns
            // true.
            return max - min;
        }

        @Override
        public void tick() {
        }

        @Override
        public void onNewTs(long durationMs) {
            durations_[index_ % TS_WINDOW_MAX] = durationMs;
            index_++;
            if (size_ < TS_WINDOW_MAX) {
                size_++;
            }
        }

        @Override
        public boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive) {
            return range() > TS_VARIANCE_MAX_MS;
        }

        @Override
        public String reason() {
            return "tsRange=" + range() + "ms > " + TS_VARIANCE_MAX_MS + "ms in " + size_ + " ts";
        }
    }

    // Condition 2: 10 秒滑动窗口内最多允许 2 次卡顿
    public class StallCountCondition implements Condition {
        private final TimeWindow window_;

        public StallCountCondition() {
            window_ = new TimeWindow(STALL_WINDOW_MS);
        }

        @Override
        public void tick() {
            // Feeding 0 each evaluate advances the time window without adding a stall.
            window_.feed(0);
        }

        @Override
        public void onStallEnd(long stallDurationMs) {
            window_.feed(1);
        }

        @Override
        public boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive) {
            // Strictly greater than 2, so a reported value of 2 still passes and 3 blocks.
            return window_.GetCurrentReportValue() > STALL_COUNT_MAX;
        }

        @Override
        public String reason() {
            return "stallCount=" + window_.GetCurrentReportValue() + " > " + STALL_COUNT_MAX + " in " + STALL_WINDOW_MS + "ms";
        }
    }

    // Condition 3: 10 秒滑动窗口内总卡顿时长不超过 300 毫秒
    public class StallDurationCondition implements Condition {
        private final TimeWindow window_;

        public StallDurationCondition() {
            window_ = new TimeWindow(STALL_WINDOW_MS);
        }

        @Override
        public void tick() {
            window_.feed(0);
        }

        @Override
        public void onStallEnd(long stallDurationMs) {
            // Adds the measured stall length in ms, so this check blocks on total stall time above
            // 300 rather than on a count.
            window_.feed(stallDurationMs);
        }

        @Override
        public boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive) {
            return window_.GetCurrentReportValue() > STALL_DURATION_MAX_MS;
        }

        @Override
        public String reason() {
            return "stallDuration=" + window_.GetCurrentReportValue() + "ms > " + STALL_DURATION_MAX_MS + "ms in " + STALL_WINDOW_MS + "ms";
        }
    }

    // Condition 4: 10 秒滑动窗口内最多允许 3 次倍率调整
    public class SpeedAdjustLimitCondition implements Condition {
        private final TimeWindow window_;

        public SpeedAdjustLimitCondition() {
            window_ = new TimeWindow(ADJUST_WINDOW_MS);
        }

        @Override
        public void tick() {
            window_.feed(0);
        }

        @Override
        public boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive) {
            // Uses >= unlike the stall checks, so once the reported value reaches 3 further
            // changes are held until it drops.
            return window_.GetCurrentReportValue() >= ADJUST_COUNT_MAX;
        }

        @Override
        public String reason() {
            return "speedAdjust=" + window_.GetCurrentReportValue() + " >= " + ADJUST_COUNT_MAX + " in " + ADJUST_WINDOW_MS + "ms";
        }

        /** 在实际触发倍率调整时调用 */
        public void record() {
            // Called by evaluate for every +1 or -1 result, so the policy's own changes count
            // toward this limit.
            window_.feed(1);
        }
    }

    // Condition 5: 只允许直播流调整倍数（VOD 不调整）
    public class LiveOnlyCondition implements Condition {
        private boolean isLive_;

        public static void setLive(LiveOnlyCondition condition, boolean isLive) {
            // The flag is set once in the SpeedRatePolicy constructor.
            condition.isLive_ = isLive;
        }

        @Override
        public void tick() {
        }

        @Override
        public boolean shouldBlock(long bufferedMs, long startFileDuration, boolean isLive) {
            // Ignores the isLive argument and uses only the stored flag, so a policy built as
            // non-live always blocks here.
            return !isLive_;
        }

        @Override
        public String reason() {
            return "source isLive=false";
        }
    }

    // --- 成员变量 ---
    private final StallCountCondition stallCount_ = new StallCountCondition();
    private final StallDurationCondition stallDuration_ = new StallDurationCondition();
    private final SpeedAdjustLimitCondition speedLimit_ = new SpeedAdjustLimitCondition();
    private final TsVarianceCondition tsVariance_ = new TsVarianceCondition();
    private final LiveOnlyCondition liveOnly_;
    /**
     * Order matters: evaluate stops at the first blocking condition, and only its reason is
     * logged.
     */
    private final Condition[] conditions_;

    private long stallStartElapsed_ = 0;
    /**
     * Remembers whether the last evaluate was blocked so block and unblock are each logged once
     * per transition, not on every call.
     */
    private boolean blocked_;

    public SpeedRatePolicy(boolean isLive) {
        liveOnly_ = new LiveOnlyCondition();
        LiveOnlyCondition.setLive(liveOnly_, isLive);
        conditions_ = new Condition[]{stallCount_, stallDuration_, speedLimit_, tsVariance_, liveOnly_};
    }

    private static final float MAX_LATENCY_FACTOR = 2.8f;

    /**
     * 请每秒调用一次
     *
     * @param bufferedMs 目前已缓冲的时间（毫秒）
     * @param fileDuration 目前文件时长（毫秒）
     *
     * @return
     * 0 - 保持倍率拌
     * 1 - 增加倍数
     * -1 - 减少倍数
     * */
    public int evaluate(long bufferedMs, long fileDuration, boolean isLive) {
        for (Condition c : conditions_) {
            c.tick(); // 持续推进滑动窗口
        }

        // Checked after ticking so the windows still advance; with a zero or negative duration no
        // rate change is made.
        if (fileDuration <= 0) {
            return 0;
        }

        for (Condition c : conditions_) {
            if (c.shouldBlock(bufferedMs, fileDuration, isLive)) {
                if (blocked_ != true) {
                    Logger.logE(Logger.insertLocation("SpeedRatePolicy.evaluate:264", new Object[]{"block: " + c.reason()}));
                    blocked_ = true;
                }
                return 0;
            }
        }
        if (blocked_) {
            Logger.logE(Logger.insertLocation("SpeedRatePolicy.evaluate:271", new Object[]{"unblock"}));
            blocked_ = false;
        }

        // With a 2000 ms segment this is 5600 ms: live playback slows below 5600 ms buffered,
        // speeds up above 8000 ms and holds in between; non-live calls return 0.
        long adaptiveThreshold = (long) (fileDuration * MAX_LATENCY_FACTOR);

        // Example: with a 2000 ms segment, live playback speeds up once more than 8000 ms is
        // buffered.
        if (bufferedMs > fileDuration * 4 && isLive) {
            // 缓冲足够，可以调高倍数
            speedLimit_.record();
            return 1;
        } else if (bufferedMs < adaptiveThreshold && isLive) {
            // 缓冲太少，降低倍数
            speedLimit_.record();
            return -1;
        }
        return 0;
    }

    /** 每个新 TS 下载完成时调用 */
    public void onNewTs(long durationMs) {
        // Only TsVarianceCondition overrides onNewTs; the others use the empty default.
        for (Condition c : conditions_) {
            c.onNewTs(durationMs);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // 6 and 7 are treated as the start and end of buffering; every other state is ignored.
        if (playState == 6) {
            // 开始缓冲
            onStallStart();
        } else if (playState == 7) {
            // 缓冲结束
            onStallEnd();
        }
    }

    public void onStallStart() {
        // Keeps the earliest start if start arrives twice without an end; 0 means no stall is
        // open.
        if (stallStartElapsed_ == 0) {
            stallStartElapsed_ = android.os.SystemClock.elapsedRealtime();
        }
        for (Condition c : conditions_) {
            c.onStallStart();
        }
    }

    public void onStallEnd() {
        // An end with no recorded start is dropped, so stall conditions see only stalls whose
        // length was measured.
        if (stallStartElapsed_ > 0) {
            long duration = android.os.SystemClock.elapsedRealtime() - stallStartElapsed_;
            for (Condition c : conditions_) {
                c.onStallEnd(duration);
            }
            // Reset so the next onStallStart records a fresh time.
            stallStartElapsed_ = 0;
        }
    }
}
