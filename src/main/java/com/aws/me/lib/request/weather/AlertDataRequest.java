/*
 * Fetches NWS alerts for a location's ZIP code as a line-array HTTP response and wraps them in
 * NwsAlerts, which reads them through the inner parser; results can be read from and written to a
 * Cache. The parser reads an alert count at index 2, then one id, type and timeout triple per
 * alert starting at index 3. Each triple becomes an NwsAlert through a per-alert parser that
 * returns null or zero for every other field.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlert;
import com.aws.me.lib.data.alert.nws.NwsAlertParser;
import com.aws.me.lib.data.alert.nws.NwsAlerts;
import com.aws.me.lib.data.alert.nws.NwsAlertsParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.WeatherRequest;

public class AlertDataRequest extends WeatherRequest {
    private NwsAlerts data;

    public AlertDataRequest(RequestListener rl, Location l) {
        super(rl, l);
    }

    public NwsAlerts getNwsAlerts() {
        return data;
    }

    public Data[] getData() {
        return new Data[]{(Data)data.copy()};
    }

    /**
     * Builds an empty NwsAlerts for this location only to use as a lookup key. A hit within
     * getCacheDuration replaces data and returns true; a miss leaves data unchanged.
     */
    public boolean checkCache(Cache c) {
        NwsAlerts newData = new NwsAlerts(location);
        Data d = c.get(newData, location, getCacheDuration());
        boolean hasData = false;
        if(d != null) {
            data = (NwsAlerts)d;
            hasData = true;
        }
        return hasData;
    }

    public void cacheData(Cache c) {
        if(data != null) {
            c.put(data, location);
        }
    }

    // PROTECTED
    protected void getData(Command cmd) throws Exception {
        // The base URL comes from the command under the parser's key, and the location's ZIP code
        // is appended as a query parameter.
        String url = cmd.get(IsapiNwsAlertsParser.COMMAND_KEY_ISAPI_ALERT);
        String [] response = Http.getAsStringArray(url + "&ZipCode=" + location.getZipCode());

        data = new NwsAlerts(new IsapiNwsAlertsParser(response), location);
    }

    // INNER CLASS
    public class IsapiNwsAlertsParser implements NwsAlertsParser {
        public static final String COMMAND_KEY_ISAPI_ALERT = "IsapiNwsAlertsParser";

        private static final int INDEX_COUNT = 2;

        private final String[] data;

        private IsapiNwsAlertsParser(String[] data) {
            this.data = data;
        }

        public boolean supportsAlertsIsValid() {
            return true;
        }

        public boolean supportsAlerts() {
            return true;
        }

        public NwsAlert[] getAlerts() {
            NwsAlert[] alerts = null;
            // A null response, or one with three or fewer lines, leaves alerts null.
            if( data != null && INDEX_COUNT < data.length) {
                String stringCount = data[INDEX_COUNT];
                // A count of "0" returns null rather than an empty array. A count that fails to
                // parse, or a negative one, is logged and also returns null.
                if(!"0".equals(stringCount)) {
                    try {
                        alerts = new NwsAlert[Integer.parseInt(stringCount)];
                    }
                    catch(Exception e) {
                        LogImpl.getLog().error("AlertDataRequest - unable to parse alert response - " + e.getMessage());
                        return null;
                    }
                    // Each alert takes three entries: id, type, timeout
                    for(int i = 0, j = 3; (j < data.length) && (j + 2 < data.length) && (i < alerts.length); i++, j+=3) {
                        String id = data[j];
                        String type = data[j+1];
                        String timeout = data[j+2];

                        alerts[i] = new NwsAlert(
                                        new IsapiNwsAlertParser(id, type, timeout),
                                        location);
                    }
                }
            }
            return alerts;
        }

        // INNER CLASS
        private class IsapiNwsAlertParser implements NwsAlertParser {
            private final String alertId;
            private final String alertType;
            private final String alertTimeout;

            private IsapiNwsAlertParser(String alertId, String alertType, String alertTimeout) {
                this.alertId = alertId;
                this.alertType = alertType;
                this.alertTimeout = alertTimeout;
            }

            public String getAlertId() {
                return alertId;
            }

            public String getAlertTimeout() {
                return alertTimeout;
            }

            public String getAlertType() {
                return alertType;
            }

            // *** - OPT-OUT -- **
            public String getAlertTitle(){ return null; }
            public String getAlertMessage() { return null; }
            public String getAlertPosted() { return null; }
            public int getState() { return 0; }
            public long getReceivedTime() { return 0l; }
            public long getAlertTimeoutUtc() { return 0l; }
        }
    }
}
