/*
 * Routes log calls for one tag to a list of appenders, built in the constructor from the appender
 * names in the player config plus any added later. Text calls take one of two paths. Plain calls
 * join their arguments with spaces and pass the line straight to each appender. The M calls fill
 * {} placeholders and, for appenders that own a LogMerger, hand the raw format and arguments to
 * that merger so repeats can be folded. Both text paths drop messages below the configured level,
 * while stat calls send a key and number to each appender with no level check.
 */
package belletor;

import java.util.ArrayList;
import java.util.List;

public class InternalLogger {
    /**
     * Appenders in insertion order; being a list, the same appender added twice is called twice,
     * and removeAppender drops only the first match.
     */
    private final List<Appender> appenders = new ArrayList<Appender>();
    private final String tag;
    /**
     * Threshold fixed at construction; the text paths drop any message whose level ordinal is
     * lower.
     */
    private final LogLevel logLevel;
    /**
     * Held separately so onSourceChanged can reach the upload appender; stays null when the config
     * does not name ESAppender.
     */
    private ESUploadAppender esUploadAppender;

    public InternalLogger(String tag,String appName, int uploadIntervalMs) {
        this.tag = tag;
        VPlayerConfig playerConfig = Logger.getPlayerConfig();
        // The config level indexes LogLevel's declaration order, so it must lie between 0 and the
        // number of levels minus one or this line throws.
        logLevel = LogLevel.values()[playerConfig.logConfig.level];
        if (playerConfig.appenders != null) {
            for (String appender : playerConfig.appenders) {
                // Names match exactly and unknown ones are skipped; a name listed twice creates
                // two appenders, and a second ESAppender replaces the one held in
                // esUploadAppender.
                switch (appender) {
                    case "ConsoleAppender":
                        addAppender(new ConsoleAppender());
                        break;
                    case "ESAppender":
                        // Reads the shared settings that Logger.init stores, so those must be set
                        // before the first logger with this appender is built.
                        esUploadAppender = new ESUploadAppender(playerConfig,Logger.getAppNorvoViaConfig(),tag,appName,  uploadIntervalMs,Logger.getAuthorizationSupplier(), Logger.getClusterDomain());
                        addAppender(esUploadAppender);
                        break;
                }
            }
        }
    }

    private void appendStatLog(LogLevel logLevel, String tag, String key, Number value) {
        // Stat values skip both the level threshold and any LogMerger.
        for (Appender appender : appenders) {
            appender.appendStatLog(logLevel, tag, key, value);
        }

    }

    private void clearAppenders() {
        appenders.clear();
    }

    /**
     * Replaces each {} in order with the next argument's string form; placeholders beyond the
     * arguments stay literal and surplus arguments are ignored. For example "a={} b={}" with (1)
     * gives "a=1 b={}", and "x" with (1, 2) gives "x". A null format yields an empty string, and
     * null or empty args return the format unchanged.
     */
    public static String formatBraces(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format == null ? "" : format;
        }

        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int start = 0;
        int idx = format.indexOf("{}", start);

        while (idx >= 0 && argIndex < args.length) {
            sb.append(format, start, idx);
            sb.append(args[argIndex]);
            start = idx + 2;
            argIndex++;
            idx = format.indexOf("{}", start);
        }
        // Appends the tail after the last consumed placeholder, which keeps unmatched placeholders
        // as written.
        sb.append(format, start, format.length());
        return sb.toString();
    }

    private void log(LogLevel logLevel, MessageType messageType, Object... args) {
        // A call with no arguments logs nothing, not even an empty line.
        if (args == null || args.length == 0) {
            return;
        }
        StringBuilder message = new StringBuilder();
        // Each argument is followed by a space, so ("a", 1) becomes "a 1 " with a trailing space;
        // null arguments print as "null".
        for (Object arg : args) {
            message.append(arg).append(" ");
        }

        pushLog(logLevel, message.toString(), messageType);
    }

    private void log(LogLevel logLevel, String key, Number number) {

        appendStatLog(logLevel, tag, key, number);
    }

    private void logM(LogLevel logLevel, MessageType messageType, int similarity, String format, Object... args) {
        // The level check runs before formatting, so suppressed calls build no string.
        if (logLevel.ordinal() < this.logLevel.ordinal()) {
            return;
        }

        // Formatted once for the appenders without a merger; merging appenders get format and args
        // instead, since the merger compares arguments and formats the text itself.
        String message = formatBraces(format, args);
        for (Appender appender : appenders) {
            LogMerger logMerger = appender.getLogMerger();
            if (logMerger == null) {
                appender.append(logLevel, tag, message, messageType);
            } else {
                // The merger decides whether this call repeats its pending message or starts a new
                // one, and passes text to its appender only when it emits.
                logMerger.pushLog(logLevel, tag, messageType, similarity, format, args);
            }
        }
    }

    private void pushLog(LogLevel logLevel, String message, MessageType messageType) {
        if (logLevel.ordinal() < this.logLevel.ordinal()) {
            return;
        }

        for (Appender appender : appenders) {
            appender.append(logLevel, tag, message, messageType);
        }
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    /**
     * An appender shared with other loggers, as those added through Logger.addAppender are,
     * receives destroy from each logger that holds it.
     */
    public void destroy() {
        for (Appender appender : appenders) {
            appender.destroy();
        }
        appenders.clear();
    }

    public void flushLog() {
        for (Appender appender : appenders) {
            LogMerger logMerger = appender.getLogMerger();
            // The merger is flushed before its appender so the pending merged line reaches the
            // appender before the appender flushes its own output.
            if (logMerger != null) {
                logMerger.flush();
            }
            appender.flush();
        }
    }

    /**
     * The A variants differ from the plain ones only in passing MessageType.AttachedLog instead of
     * MessageType.Log.
     */
    public void logAD(Object... args) {
        log(LogLevel.Debug, MessageType.AttachedLog, args);
    }

    public void logAE(Object... args) {
        log(LogLevel.Error, MessageType.AttachedLog, args);
    }

    public void logAF(Object... args) {
        log(LogLevel.Fatal, MessageType.AttachedLog, args);
    }

    public void logAI(Object... args) {
        log(LogLevel.Info, MessageType.AttachedLog, args);
    }

    public void logAW(Object... args) {
            log(LogLevel.Warn, MessageType.AttachedLog, args);
    }

    public void logD(Object... args) {
            log(LogLevel.Debug, MessageType.Log, args);
    }

    public void logE(Object... args) {
        log(LogLevel.Error, MessageType.Log, args);
    }

    public void logF(Object... args) {
            log(LogLevel.Fatal, MessageType.Log, args);
    }

    public void logI(Object... args) {
            log(LogLevel.Info, MessageType.Log, args);
    }

    /**
     * In the M variants, similarity is the score from 0 to 100 that a later call's arguments must
     * reach against the pending message's to count as a repeat.
     */
    public void logMAD(int similarity, String format, Object... args) {
            logM(LogLevel.Debug, MessageType.AttachedLog, similarity, format, args);
    }

    public void logMAE(int similarity, String format, Object... args) {
            logM(LogLevel.Error, MessageType.AttachedLog, similarity, format, args);
    }

    public void logMAF(int similarity, String format, Object... args) {
            logM(LogLevel.Fatal, MessageType.AttachedLog, similarity, format, args);
    }

    public void logMAI(int similarity, String format, Object... args) {
            logM(LogLevel.Info, MessageType.AttachedLog, similarity, format, args);
    }

    public void logMAW(int similarity, String format, Object... args) {
            logM(LogLevel.Warn, MessageType.AttachedLog, similarity, format, args);
    }

    public void logMD(int similarity, String format, Object... args) {
            logM(LogLevel.Debug, MessageType.Log, similarity, format, args);
    }

    public void logME(int similarity, String format, Object... args) {
            logM(LogLevel.Error, MessageType.Log, similarity, format, args);
    }

    public void logMF(int similarity, String format, Object... args) {
            logM(LogLevel.Fatal, MessageType.Log, similarity, format, args);
    }

    public void logMI(int similarity, String format, Object... args) {
            logM(LogLevel.Info, MessageType.Log, similarity, format, args);
    }

    public void logMW(int similarity, String format, Object... args) {
            logM(LogLevel.Warn, MessageType.Log, similarity, format, args);
    }

    /**
     * The S variants record a numeric stat under key; the level is passed on but not checked
     * against the threshold.
     */
    public void logSD(String key, Number value) {
            log(LogLevel.Debug, key, value);
    }

    public void logSE(String key, Number value) {
            log(LogLevel.Error, key, value);
    }

    public void logSF(String key, Number value) {
            log(LogLevel.Fatal, key, value);
    }

    public void logSI(String key, Number value) {
            log(LogLevel.Info, key, value);
    }

    public void logSW(String key, Number value) {
            log(LogLevel.Warn, key, value);
    }

    public void logW(Object... args) {
            log(LogLevel.Warn, MessageType.Log, args);
    }

    public void onSourceChanged(String source, String currentSource) {
        if(esUploadAppender!=null) {
            // The merged line pending in the upload appender is emitted before onSourceChanged is
            // called on it.
            esUploadAppender.getLogMerger().flush();
            esUploadAppender.onSourceChanged(source, currentSource);
        }
    }

    /**
     * Removes only from this logger; Logger.removeAppender also drops it from the list given to
     * new loggers.
     */
    public void removeAppender(Appender appender) {
        appenders.remove(appender);
    }
}
