/*
 * Base for widget events; setWidgetSize adds the size as a size data pair.
 */
package com.aws.android.tsunami.clog.events;

public abstract class BaseWidgetEvent extends ClientLoggingEvent {
    private static final String KEY_WIDGET_SIZE = "size";
    public void setWidgetSize(String size) {
        data.add(new ClientLoggingEvent.Data(KEY_WIDGET_SIZE, size));
    }
}
