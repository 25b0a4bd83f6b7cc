/*
 * Widget event with the hyphenated type user.refresh-button.click; it inherits the widget size
 * setter.
 */
package com.aws.android.tsunami.clog.events;

public class RefreshClickEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.refresh-button.click";

    @Override
    public String getType() {
        return TYPE;
    }
}
