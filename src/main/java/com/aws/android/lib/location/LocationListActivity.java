package com.aws.android.lib.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.aws.android.lib.R;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.location.LocationSelectedEvent;
import com.aws.android.lib.view.base.BasicListView;
import com.aws.android.lib.view.base.ListItem;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.AndroidContext;
import com.aws.me.lib.manager.loc.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved places, My Location first. Picking one sends a LocationSelectedEvent with the
 * place's index and the widget id of the caller (extra named by intent_extra_widget_id), then
 * closes with RESULT_OK.
 */
public class LocationListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidContext.setLocationListActivityContext(this);
        final int widgetId = getIntent().getIntExtra(getString(R.string.intent_extra_widget_id), 0);

        final BasicListView list = new BasicListView(this);
        list.setItems(savedPlaces());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Location location = (Location) list.getData(position);
                EventGenerator.getGenerator().notifyReceivers(
                        new LocationSelectedEvent(LocationListActivity.this, location, location.getIndex(), widgetId));
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }

    /** The saved places in their order, each labelled with its name and its city. */
    public static List<ListItem> savedPlaces() {
        List<ListItem> places = new ArrayList<ListItem>();
        for (Location location : LocationManager.getManager().getSavedLocations(LocationManager.SORT_BY_INDEX)) {
            places.add(new ListItem(location.getUsername() + " (" + location + ")", location));
        }
        return places;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidContext.setLocationListActivityContext(null);
    }
}
