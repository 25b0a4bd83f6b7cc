/*
 * Widget event with type user.widget.add; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class AddWidgetEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.widget.add";

    @Override
    public String getType() {
        return TYPE;
    }
}
