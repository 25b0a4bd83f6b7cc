package com.aws.me.lib.data;

/**
 * The remote "command": the app's configuration downloaded from the command URL. It answers the
 * request URLs by key and says how long it stays current.
 */
public interface Command {

    /** The URL the command holds under key, or null when it has none. */
    String get(String key);

    String get(int index);

    /** False once the command is too old and must be fetched again. */
    boolean isValid();
}
