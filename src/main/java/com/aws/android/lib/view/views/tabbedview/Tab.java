package com.aws.android.lib.view.views.tabbedview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tab of a {@link TabManagerView}: its title, drawn as the tab, and the view shown while it
 * is selected.
 */
public class Tab {

    private final TextView tab;
    private final View content;

    public Tab(Context context, String title, View content) {
        this.content = content;
        tab = new TextView(context);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        setSelected(false);
    }

    /** The tab, as wide as given. */
    public View getTab(int width) {
        tab.setWidth(width);
        return tab;
    }

    public View getContent() {
        return content;
    }

    public int getTabHeight() {
        tab.measure(0, 0);
        return tab.getMeasuredHeight();
    }

    /** A selected tab is drawn light on dark, the others dark on light. */
    public void setSelected(boolean selected) {
        tab.setBackgroundColor(selected ? Color.DKGRAY : Color.LTGRAY);
        tab.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }
}
