/*
 * Appends formatted log lines to a file, creating the parent directories when needed. The writer
 * is opened once in the constructor. If opening fails, it stays null and every other method does
 * nothing. destroy flushes and closes it, then clears it, so a second destroy or any later append
 * is ignored.
 */
package belletor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements Appender {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is only used inside a lock on
     * itself.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    private final String mFilePath;
    private PrintWriter mWriter;

    public FileAppender(String filePath) {
        this.mFilePath = filePath;
        try {
            File file = new File(this.mFilePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Opens in append mode, so earlier content is kept. Auto-flush makes each println
            // reach the file at once.
            this.mWriter = new PrintWriter(new FileWriter(file, true), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override 
    public void append(LogLevel logLevel, String tag, String message, MessageType messageType) {
        if (this.mWriter == null) {
            return;
        }
        String time;
        synchronized (SDF) {
            time = SDF.format(new Date());
        }
        // Writes lines such as "[12:03:04.567] [W] [tag] message", using the first letter of the
        // level name. MessageType is ignored, so attached logs are written too.
        this.mWriter.println("[" + time + "] [" + logLevel.name().charAt(0) + "] [" + tag + "] " + message);
    }

    @Override 
    public void destroy() {
        PrintWriter printWriter = this.mWriter;
        if (printWriter != null) {
            printWriter.flush();
            this.mWriter.close();
            this.mWriter = null;
        }
    }

    @Override 
    public void flush() {
        PrintWriter printWriter = this.mWriter;
        if (printWriter != null) {
            printWriter.flush();
        }
    }
}
