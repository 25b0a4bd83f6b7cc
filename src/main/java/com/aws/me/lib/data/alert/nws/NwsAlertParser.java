package com.aws.me.lib.data.alert.nws;

/**
 * Source of the fields an {@link NwsAlert} is built from: a server reply or a stored record.
 */
public interface NwsAlertParser {

    String getAlertId();

    String getAlertType();

    String getAlertTitle();

    String getAlertMessage();

    /** When the alert was issued, as the source writes it. */
    String getAlertPosted();

    /** When the alert expires, as the source writes it. */
    String getAlertTimeout();

    /** When the alert expires, in milliseconds since the epoch (UTC); 0 if unknown. */
    long getAlertTimeoutUtc();

    int getState();

    /** When the app received the alert, in milliseconds since the epoch. */
    long getReceivedTime();
}
