/*
 * Callback contract for reporting an error with a title, text and one of the ERROR_TYPE codes, and
 * for clearing that error.
 */
package com.aws.me.lib.device;

public interface ErrorHandler {
    public static final int ERROR_TYPE_NO_ERROR = 0;
    public static final int ERROR_TYPE_NETWORK = 1;
    public static final int ERROR_TYPE_PERMISSION = 2;
    public static final int ERROR_TYPE_EXCEPTION = 3;
    public static final int ERROR_TYPE_UNKNOWN = 4;
    
    public void setError(String title, String text, int type);
    public void clearError();
}
