/*
 * Widget event with type user.temp.click; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class TemperatureClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.temp.click";

    @Override
    public String getType() {
        return TYPE;
    }

}
