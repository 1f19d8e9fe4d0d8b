/*
 * Folds runs of similar log calls into one line for a single appender. pushLog keeps one pending
 * message keyed by level, tag, type, threshold and format, and a call with the same key whose
 * arguments score at least the threshold against the pending message's first arguments only raises
 * a repeat counter. A different key, a low score or a pending message older than delayMs emits the
 * pending line, suffixed " [xN]" when N exceeds 1, and starts a new one. A runnable on the main
 * thread's Handler rechecks every delayMs so an expired pending line is emitted. pushLog, flush
 * and the timer check synchronize on the instance.
 */
package belletor;

import android.os.Handler;
import android.os.Looper;

public class LogMerger {
    private Appender appender;
    private int delayMs = 0;
    private final Handler handler;
    /**
     * Time of the group's first call; repeats do not move it, so one merged line spans at most
     * delayMs from its first call.
     */
    private long messageTimeMs = 0;
    private String currentMessage = null;
    private int repeatCount = 0;
    private LogLevel level = LogLevel.Debug;
    private String tag = "invalid";
    private MessageType messageType = MessageType.Log;
    private int similarity = 0;
    private String format = "";
    /**
     * Arguments of the group's first call; each later call is compared against these, not against
     * the most recent repeat.
     */
    private Object[] args;

    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            doTimerFlush();
            // Reposts itself, so the check repeats every delayMs until destroy removes it.
            handler.postDelayed(this, delayMs);
        }
    };

    public LogMerger(int delayMs, Appender appender) {
        this.delayMs = delayMs;
        this.appender = appender;
        handler = new Handler(Looper.getMainLooper());
        // The first check is scheduled here, so no separate start call is needed.
        handler.postDelayed(flushRunnable, delayMs);
    }

    // 计算单个参数的相似度
    private double argSimilarity(Object arg1, Object arg2) {
//        都为null认为是相似的
        if (arg1 == null && arg2 == null) {
            return 100;
        }

//        一个为null一个不为null，认为是不相似的
        if (arg1 == null || arg2 == null) {
            return 0;
        }

//        都为String，字符串相似度处理（基于编辑距离）
        if (arg1 instanceof String && arg2 instanceof String) {
            String s1 = (String) arg1;
            String s2 = (String) arg2;

//            空字符串相似度为100
            if (s1.isEmpty() && s2.isEmpty()) {
                return 100;
            }

//            只有一个为空字符串，相似度为0
            if (s1.isEmpty() || s2.isEmpty()) {
                return 0;
            }

            // The score falls linearly with edit distance over the longer length: "abc" against
            // "abd" has distance 1 and length 3, giving about 66.7.
            return 100 * (1 - (double) levenshteinDistance(s1, s2) / Math.max(s1.length(), s2.length()));

        } else if (arg1 instanceof String || arg2 instanceof String) {
            // A String never matches a non-String, even one with the same text.
            return 0;
        }

        if (!(arg1 instanceof Number) || !(arg2 instanceof Number)) {
            // Non-numeric objects, or a Number paired with another type, score all or nothing
            // through equals.
            return arg1.equals(arg2) ? 100 : 0;
        }

//        相似度用相对误差来计算 1-|x1-x2|/max(|x1|,|x2|)
        double v1 = ((Number) arg1).doubleValue();
        // Non-null, non-String arguments that reach this point are both Numbers. Other types
        // are compared with equals above.
        double v2 = ((Number) arg2).doubleValue();
        double diff = Math.abs(v1 - v2);
//        两个数绝对误差小于1e-6认为是相似的
        if (diff < 1e-6) {
            return 100;
        }
        // Relative difference: 100 and 90 give 100 × (1 − 10/100) = 90. Values of opposite sign
        // can score below zero, for example 5 and −5 give −100.
        return 100 * (1 - diff / Math.max(Math.abs(v1), Math.abs(v2)));
    }

    /**
     * 计算两个格式化参数列表的相似度
     *
     * @param args1 第一个参数列表
     * @param args2 第二个参数列表
     * @return 相似度值(0-100)
     */
    private int calcSimilarity(Object[] args1, Object[] args2) {
        // Null on either side scores 0, as does a differing argument count; two empty lists score
        // 100.
        if (args1 == null) {
            return 0;
        }

        if (args2 == null) {
            return 0;
        }

        if (args1.length != args2.length) {
            return 0;
        }

        if (args1.length == 0) {
            return 100;
        }

//        取最小的元素的相似度作为结果
        double totalSimilarity = 100;
        // The lowest argument score decides, so one dissimilar argument blocks a merge; the int
        // cast truncates, so 66.7 becomes 66.
        for (int i = 0; i < args1.length; i++) {
            double similarity = argSimilarity(args1[i], args2[i]);
            if (similarity < totalSimilarity) {
                totalSimilarity = similarity;
            }
        }
        return (int) totalSimilarity;
    }

    private synchronized void doTimerFlush() {
        if (currentMessage == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - messageTimeMs;
        // Runs on the main thread and emits the pending line only once delayMs has passed since
        // its first call, leaving it otherwise for a later tick or for pushLog.
        if (deltaTime >= delayMs) {
            flush();
        }
    }

    private void flushCurrentMessage() {
        if (currentMessage != null) {
            // The count suffix is added only for real repeats, so a single call prints unchanged.
            if (repeatCount > 1) {
                currentMessage += " [x" + repeatCount + "]";
            }
            // currentMessage now carries the suffix; both callers reset or replace it right after,
            // so the suffix is never added twice.
            appender.append(level, tag, currentMessage, messageType);
        }
    }

    //    计算字符串的编辑距离
    private int levenshteinDistance(String s1, String s2) {
        int m = s1.length();
        int n = s2.length();
        // Two rolling rows replace the full matrix, keeping memory proportional to s2's length;
        // "kitten" and "sitting" give 3.
        int[] prev = new int[n + 1];
        int[] curr = new int[n + 1];

//        第一行的值为0,1,2,3,4,5...n，当被移动到第二行进行计算时，将0号元素的值需要修改为1
        for (int j = 0; j <= n; j++) {
            prev[j] = j;
        }

        for (int i = 1; i <= m; i++) {
            curr[0] = i;
            for (int j = 1; j <= n; j++) {
                int substitutionCost = (s1.charAt(i - 1) == s2.charAt(j - 1)) ? 0 : 1;
//                替换，删除，插入三种方法取最小值，记录的时移动同一个字符串花费的代价
                curr[j] = Math.min(Math.min(prev[j] + 1, curr[j - 1] + 1), prev[j - 1] + substitutionCost);
            }
//            将两个行的对象交换
            int[] swap = prev;
            prev = curr;
            curr = swap;
        }
        // After the final swap the last computed row sits in prev, so its last cell is the
        // distance.
        return prev[n];
    }

    private void setCurrentMessageInfo(LogLevel level, String tag, MessageType messageType, int similarity, String format, Object... args) {
        // The previous pending line, if any, is emitted before its fields are overwritten.
        flushCurrentMessage();
        this.messageTimeMs = System.currentTimeMillis();
        this.currentMessage = InternalLogger.formatBraces(format, args);
        this.repeatCount = 1;
        this.level = level;
        this.tag = tag;
        this.messageType = messageType;
        this.similarity = similarity;
        this.format = format;
        this.args = args;
    }

    public void destroy() {
        // Only stops the timer; a pending line stays unemitted unless flush ran first.
        handler.removeCallbacksAndMessages(null);
    }

    public synchronized void flush() {
        // Emits the line, then restores each field to its initial value so the next pushLog starts
        // a new group.
        flushCurrentMessage();
        this.currentMessage = null;
        this.messageTimeMs = 0;
        this.repeatCount = 0;
        this.level = LogLevel.Debug;
        this.tag = "invalid";
        this.messageType = MessageType.Log;
        this.similarity = 0;
        this.format = "";
        this.args = null;
    }

    public synchronized void pushLog(LogLevel level, String tag, MessageType messageType, int similarity, String format, Object... args) {
        // No pending message, or any difference in the key fields, starts a new group.
        if (this.currentMessage == null ||
                this.level != level ||
                !this.tag.equals(tag) ||
                this.messageType != messageType ||
                this.similarity != similarity ||
                !this.format.equals(format)
        ) {
            setCurrentMessageInfo(level, tag, messageType, similarity, format, args);
            return;
        }

        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - messageTimeMs;
        // An expired window starts a new group even when the arguments match.
        if (deltaTime >= delayMs) {
            setCurrentMessageInfo(level, tag, messageType, similarity, format, args);
            return;
        }

//        相似度低于阈值，替换当前缓存消息
        int argsSimilarity = calcSimilarity(this.args, args);
        // Example: with threshold 90 and a pending argument of 100, a new 95 scores 95 and counts
        // as a repeat, while a new 80 scores 80 and starts a new group.
        if (argsSimilarity < similarity) {
            setCurrentMessageInfo(level, tag, messageType, similarity, format, args);
            return;
        }

//        相似度达到阈值，重复计数+1
        repeatCount++;
    }
}
