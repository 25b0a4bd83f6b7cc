/*
 * Widget event with type user.alerts.click; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class AlertsClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.alerts.click";

    @Override
    public String getType() {
        return TYPE;
    }
}
