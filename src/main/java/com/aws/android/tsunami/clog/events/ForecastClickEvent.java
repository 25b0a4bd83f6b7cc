/*
 * Widget event with type user.forecast.click; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class ForecastClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.forecast.click";

    @Override
    public String getType() {
        return TYPE;
    }
}
