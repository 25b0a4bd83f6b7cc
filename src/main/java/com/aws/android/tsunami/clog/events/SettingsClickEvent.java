/*
 * Widget event with type user.settings.click; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class SettingsClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.settings.click";

    @Override
    public String getType() {
        return TYPE;
    }
}
