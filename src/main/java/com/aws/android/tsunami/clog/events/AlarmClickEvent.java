package com.aws.android.tsunami.clog.events;

/**
 * ClientLoggingEvent item: Triggered when user clicks the alarm icon.
 */
public class AlarmClickEvent extends BaseWidgetEvent {

    /**
     * Type is "user.alarm.click"; widget size comes from setWidgetSize.
     */
    private final static String TYPE = "user.alarm.click";

    @Override
    public String getType() {
        return TYPE;
    }
}
