/*
 * Collects log messages, attached state logs and statistics on its own worker thread. A timer and
 * explicit flush calls pack them into records of about 10000 characters of JSON and pass them to a
 * StatisticsUploadTask. The public methods only queue tasks on that thread, so the lists,
 * statistics, record index and source fields are touched inside queued tasks. The constructor
 * starts the thread, the timer and the upload task. destroy stops them.
 */
package belletor;

import java.util.LinkedList;
import java.util.List;

import com.google.gson.Gson;

public class ESUploadAppender implements Appender {
    private static final int MAX_CHUNK_SIZE = 10000;
    private final int maxAttachedMessageCount;
    private AppNorvoViaConfig appConfig;
    private final String logGroup;
    private LogMerger logMerger;
    private LogStatistics statistics;
    private final String tag;
    private final Thread thread;
    private final Timer timer;
    private final List<LogMessage> messages = new LinkedList();
    private final StatisticsUploadTask statisticsUploadTask;
    private final List<LogMessage> attachedMessages = new LinkedList();
    private int recordIndex = 0;
    private String srcUrl = "";
    private String srcType = "";

    public ESUploadAppender(VPlayerConfig config, AppNorvoViaConfig appConfig, String logGroup, String uploadPath, int interval, StringSupplier stringSupplier, String deviceId) {
        this.logGroup = logGroup;
        this.tag = logGroup;
        // Caps attachedMessages, and appendPriv drops the oldest entries beyond this count.
        this.maxAttachedMessageCount = config.runtimeStateCollect.stateCountLimit;
        this.appConfig = appConfig;
        Thread thread = new Thread(logGroup + "_esappender_thread");
        this.thread = thread;
        thread.start();
        StringBuilder sbAppend = new StringBuilder().append(logGroup);
        sbAppend.append("_upload_timer");
        // Every interval the timer calls flushPriv, the same work that flush queues.
        this.timer = thread.createTimer(sbAppend.toString(), interval, new Runnable() {
            public void run() {
                ESUploadAppender.this.flushPriv();
            }
        });
        // Uses NewESUploader only when the config forces it and a StringSupplier is given.
        // Otherwise it uses OldESUploader with a URL built from the log server config.
        ESUploader esUploader = appConfig.forceUseNewESUploader && stringSupplier != null ? new NewESUploader(logGroup, config.env, config.topicId, Long.toString(config.userId), config.streamId, stringSupplier, deviceId) : new OldESUploader(logGroup, Utils.buildLogUploadUrl(config.logServerConfig, uploadPath, config.env));
        StatisticsUploadTask statisticsUploadTask = new StatisticsUploadTask(logGroup, esUploader);
        this.statisticsUploadTask = statisticsUploadTask;
        statisticsUploadTask.start();
        StringBuilder sbAppend2 = new StringBuilder().append("ESUploadAppender uploadInternalMs:").append(interval).append(" statLogIsAttachedToLog:");
        sbAppend2.append(Logger.getAppNorvoViaConfig().statLogIsAttachedToLog);
        NativeLog.d(logGroup, sbAppend2.toString());
        this.logMerger = new LogMerger(interval / 2, this);
    }

    private void appendPriv(LogLevel logLevel, String tag, String message, MessageType messageType) {
        LogMessage logMessage = new LogMessage(Utils.getNowTimeOfDay(), logLevel, message);
        if (messageType == MessageType.AttachedLog) {
            this.attachedMessages.add(logMessage);
            // Keeps a sliding window. With a limit of 3, adding a fourth entry gives size 4, which
            // is more than 3, so index 0 is removed and the three newest remain.
            if (this.attachedMessages.size() > this.maxAttachedMessageCount) {
                this.attachedMessages.remove(0);
                return;
            }
            return;
        }
        this.messages.add(logMessage);
    }

    private void appendStatLogPriv(LogLevel level, String tag, String statName, Number stat) {
        // Statistics are created on the first stat and reset to null after each upload, so they
        // hold only values since the last record.
        if (this.statistics == null) {
            this.statistics = new LogStatistics(this.tag, this.appConfig);
        }
        this.statistics.append(statName, stat);
    }

    /**
     * Measures the JSON length of a record that holds no messages but carries the current attached
     * logs and statistics. This is the fixed overhead of the next chunk. A copy of
     * attachedMessages is passed, so the list itself is left as it is.
     */
    private int calculateBaseSize() {
        LogRecord logRecord = new LogRecord(this.logGroup, this.recordIndex, this.statisticsUploadTask.getInnerDrop(), this.srcUrl, this.srcType);
        logRecord.gatherLogMessages(new LinkedList(), new LinkedList(this.attachedMessages), this.statistics);
        List arrayList = new LinkedList<>();
        arrayList.add(logRecord.getFields());
        return new Gson().toJson(arrayList).length();
    }

    private void flushPriv() {
        // When stats ride along with logs and no message is waiting, the statistics are trimmed
        // and kept for a later record instead of being sent alone.
        if (Logger.getAppNorvoViaConfig().statLogIsAttachedToLog && this.messages.isEmpty() && this.statistics != null) {
            NativeLog.d(this.tag, "no message, statistics maybe upload later.");
            this.statistics.limitSize();
            return;
        }
        // Statistics alone are uploaded only once they have expired.
        if (this.messages.isEmpty() && this.statistics != null && !this.statistics.isExpired()) {
            NativeLog.d(this.tag, "no message, statistics no expired, maybe upload later.");
            return;
        }
        // The first pass sends the attached logs and statistics, then clears them. Later passes
        // carry only messages, so the loop ends once messages is empty. With no messages and no
        // statistics, nothing is uploaded.
        while (!this.messages.isEmpty() || this.statistics != null) {
            int baseSize = calculateBaseSize();
            int iMax = baseSize;
            List arrayList = new LinkedList();
            while (!this.messages.isEmpty()) {
                LogMessage logMessage = this.messages.get(0);
                String json = new Gson().toJson(logMessage);
                // Adds messages until the next one would push the total past MAX_CHUNK_SIZE, and
                // always takes at least one. For example, with a base of 2000 and messages of 3000
                // each, the totals run 5000 and 8000, and the third would reach 11000, so the
                // chunk holds two.
                if (!arrayList.isEmpty() && json.length() + iMax > MAX_CHUNK_SIZE) {
                    break;
                }
                iMax += json.length();
                arrayList.add(logMessage);
                this.messages.remove(0);
            }
            if (!this.messages.isEmpty()) {
                NativeLog.d(this.tag, "big message. baseSize:" + baseSize  + " totalSize:" + iMax  + " messages-left-size:" + this.messages.size());
            }
            LogRecord logRecord = new LogRecord(this.logGroup, this.recordIndex, this.statisticsUploadTask.getInnerDrop(), this.srcUrl, this.srcType);
            logRecord.gatherLogMessages(new LinkedList(arrayList), new LinkedList(this.attachedMessages), this.statistics);
            this.attachedMessages.clear();
            this.statistics = null;
            this.statisticsUploadTask.upload(logRecord.getFields());
            // Numbers the records in upload order.
            this.recordIndex++;
        }
    }

    @Override
    public void append(final LogLevel logLevel, final String tag, final String message, final MessageType messageType) {
        // Queues the work on the appender thread instead of changing the lists on the caller's
        // thread.
        this.thread.addTask(new Runnable() {
            @Override 
            public void run() {
                ESUploadAppender.this.appendPriv(logLevel, tag, message, messageType);
            }
        });
    }

    @Override
    public void appendStatLog(final LogLevel level, final String tag, final String statName, final Number stat) {
        this.thread.addTask(new Runnable() {
            @Override 
            public void run() {
                ESUploadAppender.this.appendStatLogPriv(level, tag, statName, stat);
            }
        });
    }

    @Override
    public void destroy() {
        // The timer is stopped before the thread it was created on.
        this.timer.stop();
        this.logMerger.destroy();
        this.thread.stop();
        StatisticsUploadTask statisticsUploadTask = this.statisticsUploadTask;
        if (statisticsUploadTask != null) {
            statisticsUploadTask.stop();
        }
    }

    public void flush() {
        this.thread.addTask(new Runnable() {
            @Override 
            public void run() {
                ESUploadAppender.this.flushPriv();
            }
        });
    }

    @Override 
    public LogMerger getLogMerger() {
        return this.logMerger;
    }

    /**
     * The new URL and type are stamped on each record built after this task runs.
     */
    public void onSourceChanged(final String url, final String type) {
        this.thread.addTask(new Runnable() {
            @Override 
            public void run() {
                ESUploadAppender.this.srcUrl = url;
                ESUploadAppender.this.srcType = type;
                StringBuilder sb = new StringBuilder();
                sb.append("setsrc:");
                sb.append(ESUploadAppender.this.srcUrl);
                NativeLog.d(ESUploadAppender.this.tag, sb.toString());
            }
        });
    }
}
