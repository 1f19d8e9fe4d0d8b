/*
 * Parses a ts segment URL with one regular expression into a segment id and three millisecond
 * values; instances come only from parse and are fixed after construction. On no match, matched()
 * is false, segmentId() is null and the numbers are 0, so callers check matched() first.
 */
package xyz.doikki.norvovia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析直播 ts 切片文件名。
 *
 * <pre>
 * 格式: /&lt;segmentId&gt;-&lt;startTimeMs&gt;_&lt;durationMs&gt;_&lt;playDurationMs&gt;_d&lt;n&gt;_mb&lt;n&gt;_sb&lt;n&gt;_ms&lt;n&gt;[_c&lt;n&gt;].ts
 * </pre>
 */
public class TsSegmentInfo {
    /**
     * find() lets the match sit anywhere in a longer URL; d, mb, sb and ms must be present and c
     * is optional, but only groups 1 to 4 are stored.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "/(\\d+-\\d+)-(\\d+)_(\\d+)_(\\d+)_d(\\d+)_mb(\\d+)_sb(\\d+)_ms(\\d+)(?:_c(\\d+))?\\.ts");

    private final String url_;
    private final boolean matched_;
    private final String segmentId_;    // 如: 40596083-40596083
    private final long startTimeMs_;
    private final long playDurationMs_;
    private final long durationMs_;

    private TsSegmentInfo(String url) {
        url_ = url;
        Matcher m = PATTERN.matcher(url);
        if (m.find()) {
            matched_ = true;
            segmentId_ = m.group(1);
            // Example: "/1-2-1000_2000_1990_d0_mb0_sb0_ms0.ts" gives start 1000, duration 2000,
            // play duration 1990; a digit run too long for a long throws NumberFormatException.
            startTimeMs_ = Long.parseLong(m.group(2));
            durationMs_ = Long.parseLong(m.group(3));
            playDurationMs_ = Long.parseLong(m.group(4));
        } else {
            matched_ = false;
            segmentId_ = null;
            startTimeMs_ = 0;
            playDurationMs_ = 0;
            durationMs_ = 0;
        }
    }

    public static TsSegmentInfo parse(String url) {
        return new TsSegmentInfo(url);
    }

    public boolean matched() { return matched_; }

    public String segmentId() { return segmentId_; }

    public long startTimeMs() { return startTimeMs_; }

    public long playDurationMs() { return playDurationMs_; }

    public long durationMs() { return durationMs_; }

    public String url() { return url_; }
}
