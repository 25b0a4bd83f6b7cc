/*
 * Lets the user choose which saved place a home-screen widget shows. onCreate loads the widget's
 * descriptor from WidgetManager, or creates and saves one with the current place, and lists the
 * places from LocationListActivity.savedPlaces. Picking a place changes the descriptor held in the
 * field and saves it again. It then asks the widget's provider to redraw that one widget and
 * closes the screen.
 */
package com.aws.android.lib.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.aws.android.lib.location.LocationListActivity;
import com.aws.android.lib.view.base.BasicListView;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.AndroidContext;
import com.aws.me.lib.manager.loc.LocationManager;

/**
 * Edits a placed widget (EXTRA_APPWIDGET_ID): it keeps the widget's settings, made with the
 * current place when the widget has none yet, and lists the saved places; picking one makes it
 * the widget's place, saves the settings and redraws the widget.
 */
public class WidgetEditActivity extends Activity {

    private WidgetDescriptor widget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidContext.setWidgetEditContext(this);
        // When the extra is missing, the id is INVALID_APPWIDGET_ID, and settings are still looked
        // up and saved under that id.
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widget = WidgetManager.getManager().getWidget(widgetId);
        if (widget == null) {
            widget = new WidgetDescriptor();
            widget.setWidgetId(widgetId);
            // The new settings are saved at once, so a later visit finds them even if the user
            // leaves without picking a place.
            widget.setLocation(LocationManager.getManager().getCurrentLocation());
            WidgetManager.getManager().saveWidget(widget);
        }

        final BasicListView list = new BasicListView(this);
        list.setItems(LocationListActivity.savedPlaces());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                widget.setLocation((Location) list.getData(position));
                WidgetManager.getManager().saveWidget(widget);
                AppWidgetProviderInfo info = AppWidgetManager.getInstance(WidgetEditActivity.this)
                        .getAppWidgetInfo(widget.getWidgetId());
                // getAppWidgetInfo gives null for an id that is not a placed widget, and then no
                // redraw is sent, though the settings are already saved.
                if (info != null) {
                    // The broadcast goes to the provider component and names only this id, so only
                    // this widget is updated.
                    sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget.getWidgetId()}));
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setWidgetEditContext(this) call made in onCreate.
        AndroidContext.setWidgetEditContext(null);
    }
}
