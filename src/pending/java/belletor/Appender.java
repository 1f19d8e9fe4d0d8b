/*
 * A log sink contract: receive messages, stat values, flushes and teardown.
 */
package belletor;

public interface Appender {
    void append(LogLevel logLevel, String tag, String message, MessageType messageType);

    default void appendStatLog(LogLevel level, String tag, String statName, Number stat) {
    }

    void destroy();

    void flush();

    default LogMerger getLogMerger() {
        return null;
    }
}
