package com.aws.android.lib.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aws.android.lib.R;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.manager.loc.LocationManager;

/**
 * Screen, built in code, that adds the place found for a search suggestion to the saved places.
 * It gets the place's centre (extras named by location_lat_key and location_lon_key) and lets the
 * user name it. Saving stores it in the saved-locations registry, then LocationInfo fills in its
 * city and station. The result is RESULT_OK when saved and RESULT_CANCELED otherwise.
 */
public class EditLocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final double lat = getIntent().getDoubleExtra(getString(R.string.location_lat_key), 0);
        final double lon = getIntent().getDoubleExtra(getString(R.string.location_lon_key), 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        TextView place = new TextView(this);
        place.setText(getString(R.string.edit_location_place, lat, lon));
        layout.addView(place);
        final EditText name = new EditText(this);
        name.setSingleLine();
        name.setHint(R.string.edit_location_name_hint);
        layout.addView(name);
        Button save = new Button(this);
        save.setText(R.string.edit_location_save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Location location = new Location();
                location.setCenter(lat, lon);
                String username = name.getText().toString().trim();
                location.setUsername(username);
                // Saving gives the place its id and tells the registry's listeners.
                LocationManager.getManager().saveLocation(location);
                // Without a name of the user's the place is named after its city.
                LocationInfo.getLocationDetails(location, username.length() == 0);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(save);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
