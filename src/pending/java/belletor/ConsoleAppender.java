/*
 * Writes each log line and each stat value straight to NativeLog, adding the "vzlog:" prefix and
 * choosing the log level from LogLevel. The appender keeps no buffer of its own. It only owns a
 * LogMerger, which it creates at construction and releases in destroy.
 */
package belletor;

public class ConsoleAppender implements Appender {
    private static final String PREFIX = "vzlog:";
    private LogMerger logMerger;

    public ConsoleAppender() {
        // The merger is built by Logger for this appender and handed out through getLogMerger;
        // destroy must be called to release it.
        this.logMerger = Logger.createLogMerger(1000, this);
    }

    @Override 
    public void append(LogLevel logLevel, String tag, String message, MessageType messageType) {
        // Attached logs are dropped here, so only ordinary messages reach the console.
        if (messageType == MessageType.AttachedLog) {
            return;
        }
        String msg = PREFIX + message;
        switch (logLevel) {
            case Debug:
                NativeLog.d(tag, msg);
                return;
            case Error:
                NativeLog.e(tag, msg);
                return;
            // Fatal has no channel of its own and goes to the error log, as does any level not
            // listed.
            case Fatal:
                NativeLog.e(tag, msg);
                return;
            case Info:
                NativeLog.i(tag, msg);
                return;
            case Warn:
                NativeLog.w(tag, msg);
                return;
            default:
                NativeLog.e(tag, msg);
                return;
        }
    }

    @Override 
    public void appendStatLog(LogLevel logLevel, String tag, String statName, Number stat) {
        String msgPre = PREFIX;
        // For example, statName "fps" with stat 30 at Info gives "vzlog:stat: fps 30".
        String msg = msgPre + ("stat: " + statName + " " + String.valueOf(stat));
        switch (logLevel) {
            case Debug:
                NativeLog.d(tag, msg);
                return;
            case Error:
                NativeLog.e(tag, msg);
                return;
            case Fatal:
                NativeLog.e(tag, msg);
                return;
            case Info:
                NativeLog.i(tag, msg);
                return;
            case Warn:
                NativeLog.w(tag, msg);
                return;
            default:
                NativeLog.e(tag, msg);
                return;
        }
    }

    @Override 
    public void destroy() {
        this.logMerger.destroy();
    }

    @Override 
    public LogMerger getLogMerger() {
        return this.logMerger;
    }

    /**
     * Nothing to do, because each message is handed to NativeLog as soon as it arrives.
     */
    @Override 
    public void flush() {
    }
}
