package com.aws.me.lib.data.alert.nws;

/**
 * Source of the alerts an {@link NwsAlerts} holds.
 */
public interface NwsAlertsParser {

    /** The alerts in force; null or empty when there are none. */
    NwsAlert[] getAlerts();
}
