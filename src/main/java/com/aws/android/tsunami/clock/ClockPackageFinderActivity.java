package com.aws.android.tsunami.clock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.aws.android.lib.view.base.ListItem;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the clock applications on the device, keeps them in possibleApplications (label and
 * ApplicationInfo) and hands over to ClockPackageChooserActivity with the same extras.
 */
public class ClockPackageFinderActivity extends Activity {

    /** The clock applications found last, for the chooser. */
    public static List<ListItem> possibleApplications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> packages = WeatherBugWidgetApplication.getClockListArray(this, true);
        List<String> labels = WeatherBugWidgetApplication.getClockListArray(this, false);
        List<ListItem> found = new ArrayList<ListItem>();
        for (int i = 0; packages != null && i < packages.size(); i++) {
            try {
                found.add(new ListItem(labels.get(i), getPackageManager().getApplicationInfo(packages.get(i), 0)));
            } catch (PackageManager.NameNotFoundException e) {
                // removed since the scan
            }
        }
        possibleApplications = found;
        startActivity(new Intent(getIntent()).setClass(this, ClockPackageChooserActivity.class));
        finish();
    }
}
