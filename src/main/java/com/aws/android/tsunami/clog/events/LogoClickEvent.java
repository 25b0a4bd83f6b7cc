/*
 * Widget event with type user.logo.click; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class LogoClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.logo.click";


    @Override
    public String getType() {
        return TYPE;
    }
}
