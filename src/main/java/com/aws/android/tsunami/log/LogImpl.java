/*
 * Logs messages to the Android system log and, once file logging is on, to a rotating file through
 * java.util.logging, using one shared instance. Each level method drops the message unless the
 * current level is at or below its own and both the message and processLabel are non-null, then
 * writes to logcat and hands the message to logToFile. logToFile writes only after enableFileLog
 * has built the FileHandler and Logger. setLogLabel should come before enableFileLog, because the
 * label is both the logcat tag and part of the Logger name. getCurrentLogFile reads back the file
 * being written.
 */
package com.aws.android.tsunami.log;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Implementation of Log class
 */
public class LogImpl implements Log {

    public static boolean DEFAULT_DEBUG_TO_LOG = false;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the size at which FileHandler moves on to the next file
     * of its set.
     */
    private static final int MAX_LOG_FILE_SIZE = 50 * 1024 * 1024;
    /**
     * Starting at ERROR means only error and fatal pass until setLogLevel lowers the level.
     */
    private static final int DEFAULT_LOG_LEVEL = Log.ERROR;
    /**
     * Static and shared by all callers; while it is null, every level method discards its message.
     */
    private static String processLabel = null;
    /**
     * logToFile writes only when this flag, handler and logger are all set, so the flag alone does
     * nothing if opening the handler failed.
     */
    private boolean logtoFile;
    private Logger logger;
    private FileHandler handler;
    /**
     * The pattern given to FileHandler, kept so getCurrentLogFile can find the file; it changes
     * only after a handler opens successfully.
     */
    private String logFile;
    private int logLevel;

    private LogImpl() {
        initLogLevel();
    }

    public static Log getLog() {
        return LogImplHolder.instance;
    }

    /**
     * The JVM creates the instance on first access to this holder class, under
     * class-initialization locking, so getLog needs no synchronization.
     */
    private static final class LogImplHolder {
        private static final LogImpl instance = new LogImpl();
    }

    public static void setLogLabel(String processLabel) {
        LogImpl.processLabel = processLabel;
    }

    public void initLogLevel() {
        setLogLevel(DEFAULT_LOG_LEVEL);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void debug(String message) {
        if (!isDebugEnabled()) return;
        if (logLevel <= Log.DEBUG)
            if (message != null && processLabel != null) {
                android.util.Log.d(processLabel, message);
                logToFile(Log.DEBUG, message);
            }
    }

    @Override
    public void error(String message) {
        // Levels run from DEBUG 0 to NONE 4, so with level INFO (1) the calls to info, error and
        // fatal pass but debug does not, and NONE blocks all four.
        if (logLevel <= Log.ERROR)
            if (message != null && processLabel != null) {
                // A failure in the logcat call is only printed, so the message still reaches the
                // file.
                try {
                    android.util.Log.e(processLabel, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logToFile(Log.ERROR, message);
            }
    }


    @Override
    public void fatal(String message) {
        if (logLevel <= Log.FATAL)
            if (message != null && processLabel != null) {
                android.util.Log.e(processLabel, message);
                logToFile(Log.FATAL, message);
            }
    }

    @Override
    public void info(String message) {
        if (logLevel <= Log.INFO)
            if (message != null && processLabel != null) {
                android.util.Log.i(processLabel, message);
                logToFile(Log.INFO, message);
            }
    }

    @Override
    public void enableFileLog(boolean logtoFile) {
        this.logtoFile = logtoFile;

        // Any previous handler is detached and closed first, so repeated calls never stack
        // handlers on the Logger or leave an old file open.
        if (handler != null) {
            if (logger != null) logger.removeHandler(handler);
            handler.close();
            handler = null;
        }

        if (logtoFile) {
            String logFile;
            try {
                File external = Environment.getExternalStorageDirectory();
                // When the external storage root exists, the log goes into a widget folder under
                // it, created with its parents if missing; otherwise a fixed path inside the app's
                // own data directory is used.
                if (external.exists()) {
                    String path = external.getPath();
                    String weatherbugPath = path + "/weatherbug";

                    String widgetPath = weatherbugPath + "/widget";

                    File f = new File(widgetPath);
                    if (!f.exists()) {
                        //Make the widget folder along with the weatherbug folder
                        f.mkdirs();
                    }

                    logFile = widgetPath + "/log.txt";

                } else {
                    logFile = "/data/data/com.aws.android.tsunami/files/log.txt";
                }
                android.util.Log.d(processLabel, "************" + logFile);
                // The pattern has no generation token, so with a count of 100 FileHandler appends
                // the generation number itself, giving log.txt.0 to log.txt.99, with .0 the file
                // currently written.
                handler = new FileHandler(logFile, MAX_LOG_FILE_SIZE, 100);
                this.logFile = logFile;

                // Each entry is a short date, a medium time and the message, ended with CRLF; the
                // record's level is not written.
                handler.setFormatter(new Formatter() {
                    @Override
                    public String format(LogRecord record) {
                        // Create a date object from the log record's milliseconds
                        Date date = new Date(record.getMillis());

                        // Format the date with the short pattern and the time with the medium pattern
                        String dateStr = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
                        String timeStr = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);

                        // Return a formatted log entry
                        return dateStr + " " + timeStr + " - " + record.getMessage() + "\r\n";
                    }
                });

                // Logger.getLogger returns the same Logger for the same name, which is why the old
                // handler is removed above; Level.ALL leaves all filtering to logLevel.
                logger = Logger.getLogger("com.aws.android." + processLabel);
                logger.setLevel(Level.ALL);
                logger.addHandler(handler);
            } catch (IOException e) {
                // Both are cleared so logToFile returns early, and the error below reaches only
                // logcat.
                handler = null;
                logger = null;
                error("LogImpl - enableFileLog Exception" + e.getMessage());
            }
        }
    }

    private void logToFile(int logLevel, String message) {
        // log to file
        if (!logtoFile || handler == null || logger == null) return;

        // DEBUG and any unknown level map to Level.ALL, INFO to INFO, and ERROR and FATAL both to
        // SEVERE.
        switch (logLevel) {

            case Log.DEBUG: {
                LogRecord record = new LogRecord(Level.ALL, message);
                logger.log(record);
                break;
            }
            case Log.INFO: {
                LogRecord record = new LogRecord(Level.INFO, message);
                logger.log(record);
                break;
            }
            case Log.ERROR:
            case Log.FATAL: {
                LogRecord record = new LogRecord(Level.SEVERE, message);
                logger.log(record);
                break;
            }
            default:
                LogRecord record = new LogRecord(Level.ALL, message);
                logger.log(record);
                break;
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG;
    }

    @Override
    public void dumpIntent(String perimeter, Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("-------------------------------------------------------------\n\r");
        sb.append("IntentDump\n");

        Bundle b = intent.getExtras();
        if (b != null) {
            Set<String> keys = b.keySet();
            sb.append("1. Extras\n");
            for (String key : keys) {
                sb.append(key).append("=").append(b.get(key)).append("\n\r");
            }

        }
        Uri data = intent.getData();
        if (data != null) {
            sb.append("2. Data\n");
            sb.append(data.toString() + "\n");
            sb.append("-------------------------------------------------------------\n\r");
        }
        android.util.Log.d(processLabel, perimeter + "  " + sb.toString());
    }

    /**
     * The lines of the log file being written, or null when no file log was started. FileHandler
     * numbers the files of its rotating set, so the current one is the pattern plus ".0".
     */
    @Override
    public String[] getCurrentLogFile() {
        if (logFile == null) return null;
        try {
            // Reads the whole current file into memory as UTF-8, one array element per line.
            List<String> lines = Files.readAllLines(new File(logFile + ".0").toPath(), StandardCharsets.UTF_8);
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            // A read failure returns null, the same result as when no file log was ever started.
            error("LogImpl - getCurrentLogFile Exception" + e.getMessage());
            return null;
        }
    }
}
