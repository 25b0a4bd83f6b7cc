package com.aws.android.tsunami.clock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.aws.android.lib.view.base.BasicListView;
import com.aws.android.lib.view.base.ListItem;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * This class lets the user choose the clock application used by a widget.
 * 
 */
public class ClockPackageChooserActivity extends Activity {


    /** list view showing the candidate applications */
    private BasicListView applicationsView = null;
    
   /* the widget for which we are configuring the clock application */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /* if this activity should start the chosen clock application */
    private boolean launchClock = true;

    public ClockPackageChooserActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Find the widget id from the intent. 
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // When the extra is absent, the chosen clock is launched by default.
        launchClock = getIntent().getBooleanExtra(getString(R.string.intent_extra_launch_clock), true);
        
        displayAvailableClockPackages();
    }


    /**
     * Displays a list of the possible clock applications found on the device.
     */
    public void displayAvailableClockPackages() {

        List<ApplicationInfo> appList = new ArrayList();
        // The candidates come from a static field of ClockPackageFinderActivity. If it is null,
        // the activity finishes without showing anything.
        List<ListItem> applicationNames = ClockPackageFinderActivity.possibleApplications;
        LinearLayout chooserLayout = null;
        LinearLayout.LayoutParams layoutParams;

        chooserLayout = new LinearLayout(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chooserLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        chooserLayout.setOrientation(LinearLayout.VERTICAL);

        // set padding
        chooserLayout.setPadding(4, 4, 4, 4);
        chooserLayout.setLayoutParams(layoutParams);

        applicationsView = new BasicListView(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        applicationsView.setLayoutParams(layoutParams);

        // A cache colour hint of 0 keeps the list transparent while scrolling, so the layout
        // background shows through.
        applicationsView.setCacheColorHint(0);
        applicationsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterArg, View view, int position, long l) {
                onPackageClicked(position);
            }
        });


        // create the list view with the item
        if (applicationNames != null) {
            applicationsView.setItems(applicationNames);
            chooserLayout.addView(applicationsView);

            setContentView(chooserLayout);
        } else {
            finish();
        }
    }

    private void onPackageClicked(int position) {

        ApplicationInfo selectedApplication = null;
        
        // Item data must be an ApplicationInfo, otherwise the cast throws ClassCastException.
        selectedApplication = (ApplicationInfo)applicationsView.getData(position);

        // save the package
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetDescriptor widgetDescriptor = WidgetManager.getManager().getWidget(widgetId);

            // set only the package name
            widgetDescriptor.setClockPackageName(selectedApplication.packageName);

            // finally save the widget
            WidgetManager.getManager().saveWidget(widgetDescriptor);
            
            // find the real class update so we can update the widget now that we set the name
            Intent updateWidgetIntent = null;
            AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(this);
            AppWidgetProviderInfo appWidgetInfo = appWidgetmanager.getAppWidgetInfo(widgetId);

            if (appWidgetInfo != null) {               
                // The provider class is loaded by name to build an explicit update broadcast that
                // targets only this one widget id.
                String className = appWidgetInfo.provider.getClassName();
                LogImpl.getLog().debug("Updating widget: " + className);

                try {
                    Class<?> theClass = Class.forName(className);
                    updateWidgetIntent = new Intent(this, theClass);
                    updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    int[] ids = {widgetDescriptor.getWidgetId()};
                    updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

                } catch (ClassNotFoundException e) {

                }

                // A ClassNotFoundException leaves the intent null. The package name is already
                // saved, but no refresh is sent.
                if (updateWidgetIntent == null) {
                    LogImpl.getLog().error("You are trying to update an unknown widget type!");
                } else {
                    sendBroadcast(updateWidgetIntent);
                }
            }
        }
        
        // Start the clock application.
        Intent intent = getPackageManager().getLaunchIntentForPackage(selectedApplication.packageName);
        // The app is launched only if the package has a launch intent and the caller did not
        // disable launching.
        if (intent != null && launchClock) {
            startActivity(intent);
        }

        // close the chooser
        finish();
    }

}
