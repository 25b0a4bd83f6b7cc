package com.aws.android.tsunami.log;

import android.content.Intent;

/**
 * Interface to set log level and file logging.
 */
public interface Log {
    /**
     * Levels are ordered: a message is written only when the current level is at or below the
     * message's level. NONE (4) is above FATAL (3), so it silences every call.
     */
    int DEBUG = 0;
    int INFO = 1;
    int ERROR = 2;
    int FATAL = 3;
    int NONE = 4;

    /**
     * Method to set log level
     */
    void setLogLevel(int logLevel);

    /**
     * Method must be called before logging to file
     */
    void enableFileLog(boolean enable);

    /**
     * Method to log level DEBUG. An extension of message to specify which method it is from
     * would give more information.
     */
    void debug(String message);

    /**
     * Method to log level INFO
     */
    void info(String message);

    /**
     * Method to log level ERROR
     */
    void error(String message);

    /**
     * Method to log level FATAL
     */
    void fatal(String message);

    /**
     * Method to return if LogLevel is debug
     */
    boolean isDebugEnabled();

    /**
     * Method to dump intent details to the log
     */
    void dumpIntent(String perimeter, Intent intent);

    /**
     * Method to get the path to the log files
     */
    String[] getCurrentLogFile();
}
