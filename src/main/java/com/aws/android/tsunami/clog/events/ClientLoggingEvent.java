package com.aws.android.tsunami.clog.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the client logging events. Serialised with Jackson as
 * {"type": ..., "timestamp": ..., "data": [{"key": ..., "value": ...}, ...]}.
 */
public abstract class ClientLoggingEvent {

    protected List<Data> data = new ArrayList<>();

    private long timestamp;

    public abstract String getType();

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One key/value entry of an event.
     */
    public static class Data {
        private final String key;
        private final Object value;

        public Data(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
