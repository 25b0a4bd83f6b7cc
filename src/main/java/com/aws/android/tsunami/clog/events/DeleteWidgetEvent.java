/*
 * Widget event with type user.widget.delete; it inherits the widget size setter.
 */
package com.aws.android.tsunami.clog.events;

public class DeleteWidgetEvent extends BaseWidgetEvent {

    private final static String TYPE = "user.widget.delete";

    @Override
    public String getType() {
        return TYPE;
    }
}
