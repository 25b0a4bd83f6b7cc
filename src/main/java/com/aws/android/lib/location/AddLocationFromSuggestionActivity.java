/*
 * Turns a search suggestion into a saved location. onCreate runs a LocationRequest for the
 * suggestion name on the calling thread and passes it straight to onRequestComplete. On a match,
 * that method keeps the first location in newLocation and queues a StationRequest through
 * DataManager. When the station result reaches the same callback, the location gets its station
 * id, its name and the searched text as username, and addLocation opens EditLocationActivity with
 * the coordinates. A confirmed edit finishes the activity; any other edit result, or a search
 * returning null, broadcasts an app launch through startApp; empty results show an error dialog. A
 * ProgressDialog, shown and hidden through a Handler, covers the flow.
 */
package com.aws.android.lib.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.search.InvokeSearchEvent;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.AndroidContext;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.request.LocationRequest;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.StationRequest;
import com.aws.me.lib.request.data.DataListener;
import com.aws.me.lib.request.data.DataManager;

/**
 * Adds a location chosen from a search suggestion.
 */
public class AddLocationFromSuggestionActivity extends Activity implements DataListener,
        RequestListener, DialogInterface.OnCancelListener {

    /** The new location. */
    private Location newLocation;

    /**
     * The suggestion text from the launching intent. It is the search term, becomes the new
     * location's username, and is the key startApp uses to look the location up.
     */
    public String locationName;

    // Progress Bar
    ProgressDialog busy;
    /**
     * The Handler is created along with the activity. setBusy posts through it, so the dialog is
     * shown or dismissed on that thread whatever thread calls setBusy.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity stays registered in AndroidContext until onDestroy or startApp clears the
        // registration.
        AndroidContext
                .setAddLocationFromSuggestionActivityContext(this);
        
        Intent suggestionIntent = getIntent();
        locationName = suggestionIntent.getStringExtra(getString(R.string.location_suggestion_name));

        DataManager dataManager = DataManager.getManager();
        // A command request is started only when DataManager has none, so relaunching does not add
        // a second one.
        if (!dataManager.hasCommandRequest()) {
            AndroidCommand.makeCommandRequest();
        }
        LocationRequest request = new LocationRequest(this,
                locationName);
        Boolean searchSuggestion = true;
        request.setOptionalData(searchSuggestion);
        // Put up the progress bar
        createBusy(getString(R.string.app_name),
                getString(R.string.location_search));
        // setBusy only posts a runnable, so the dialog actually appears after onCreate returns;
        // createBusy must run first or nothing is shown.
        setBusy(true);
        try {
            // The request runs synchronously here with the current command. Exceptions are
            // swallowed, so this call alone decides nothing.
            request.execute(DataManager.getManager().getCommand(), null);
        } catch (Exception e) {
            // the request's result is handled below either way
        }
        // The result is always judged by calling onRequestComplete directly, whatever locations
        // the request holds after execute, even if execute threw.
        onRequestComplete(request);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {

        // Close down the progress bar
        setBusy(false);
        // The setBusy(false) above is only posted and may run later, so the dialog is also
        // dismissed here directly.
        if (busy != null) {
            busy.dismiss();
        }

        super.onDestroy();
        AndroidContext
                .setAddLocationFromSuggestionActivityContext(null);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aws.me.lib.request.RequestListener#onRequestComplete(com.aws.me
     * .lib.request.Request)
     */
    public void onRequestComplete(Request request) {

        // Both requests created by this activity report to this one method, and the request's type
        // chooses the branch.
        if (request instanceof LocationRequest) {
            Location[] locs = ((LocationRequest) request).getLocations();
            // Null and empty results are handled differently: null launches the app, while an
            // empty array or a null first entry shows the error dialog.
            if (locs == null) {
                // No locations were found, start the app
                startApp();
            } else if ((locs.length > 0) && (locs[0] != null)) {

                // We got a match but we want station id's
                newLocation = locs[0];
                // Only the first match is used. Personal weather stations are excluded, and the
                // request is queued on DataManager rather than run inline.
                StationRequest stationsRequest = new StationRequest(this, locs[0]);
                stationsRequest.setIncludePersonalWeatherStations(false);
                DataManager.getManager().addRequest(stationsRequest);
            } else {
                // Put up an error dialog
                showErrorMessage();
            }
        } else if (request instanceof StationRequest) {
            // Actually get the station id's now

            // Now store the result
            Location[] stations = ((StationRequest) request).getLocations();
            // Only the first station is used. For example, with a search for "home", the location
            // takes stations[0]'s id and name, and "home" becomes its username.
            if ((stations != null) && (stations.length > 0)) {
                newLocation.setStationId(stations[0].getStationId());
                newLocation.setUsername(locationName);
                newLocation.setLocationName(stations[0].getLocationName());

                addLocation();
            } else {
                // A null or empty station list ends in the same error dialog as a failed location
                // search.
                showErrorMessage();
            }

        }
    }

    /**
     * A false state before createBusy has been called does nothing, thanks to the null checks.
     */
    public void setBusy(final boolean busyState) {
        handler.post(new Runnable() {
            public void run() {
                if (busyState == true) {
                    if (busy != null) {
                        busy.show();
                    }
                } else {
                    if (busy != null) {
                        busy.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The dialog is cancelable, and cancelling it calls onCancel, which finishes the activity.
     */
    public void createBusy(String title, String message) {
        busy = new ProgressDialog(this);
        busy.setOnCancelListener(this);
        busy.setTitle(title);
        busy.setMessage(message);
        busy.setIndeterminate(true);
        busy.setCancelable(true);
    }

    public void onCancel(DialogInterface dialog) {
        finish();
    }
    
    /**
     * Allows user to begin adding a user saved location.
     */
    private void addLocation() {
        if (newLocation != null) {
            Intent locationPrefsIntent = new Intent(this,
                    EditLocationActivity.class);
            // The action depends on the app type. If the app is neither elite nor free, the intent
            // carries no action and relies only on its explicit class.
            if (AppType.isElite()) {
                locationPrefsIntent.setAction("com.aws.action.elite.ADD_LOCATION");
            } else if (AppType.isFree()) {
                locationPrefsIntent.setAction("com.aws.action.free.ADD_LOCATION");
            }
            locationPrefsIntent
                    .putExtra(this.getString(R.string.location_lat_key),
                            newLocation.getCenterLatitude());
            locationPrefsIntent
                    .putExtra(this.getString(R.string.location_lon_key),
                            newLocation.getCenterLongitude());
            // Request code 676 is the only code onActivityResult acts on.
            startActivityForResult(locationPrefsIntent,
                                   676);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        // Any result other than RESULT_OK, including a cancelled edit, falls back to launching the
        // app.
        case 676:
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                startApp();
            }
        }
    }
    
    /**
     * Start app target (e.g. launcher).
     */
    private void startApp() {
        Intent launchApp = new Intent();
        if (AppType.isElite()) {
            launchApp
            .setAction("com.aws.action.elite.START_TYPHOON");
        } else if (AppType.isFree()) {
            launchApp
            .setAction("com.aws.action.free.START_TYPHOON");
        }
        // The launch intent always carries the category and a requested pane of 0; the data URI
        // and location extra below depend on whether a location was found.
        launchApp
                .addCategory("com.aws.intent.TYPHOON");
        launchApp
                .putExtra(
                        this.getString(R.string.requested_pane_key),
                        0);
        if (newLocation != null) {
            int locIndex = LocationManager.getManager()
                    .getNumOfSavedLocations();
            com.aws.me.lib.data.Location location = LocationManager
                    .getManager()
                    .getLocationByUsername(locationName);
            // The location id extra is added only when a saved location with the searched username
            // exists.
            if (location != null) {
                launchApp
                        .putExtra(
                                this.getString(R.string.requested_location_key),
                                location.getId());
            }
            launchApp
                    .setData(Uri.parse("abc://" + locIndex + "346232"));
        } else {
            launchApp
                    .setData(Uri.parse("abc://0" + "346232"));
        }
        // Steps run in order: the busy dialog is hidden, the launch intent is broadcast, the
        // AndroidContext registration is cleared, and then the activity finishes.
        setBusy(false);
        sendBroadcast(launchApp);
        AndroidContext
                .setAddLocationFromSuggestionActivityContext(null);
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aws.me.lib.request.data.DataListener#dataReceived(com.aws.me.lib.data.
     * Data)
     */
    public void dataReceived(Data data) {
    }

    /**
     * Shows the error dialog.
     */
    private void showErrorMessage() {

        // Close down the progress bar
        setBusy(false);

        // Put together the error dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(this.getString(R.string.error));
        dialogBuilder.setMessage(this
                .getString(R.string.failed_loading_suggestion));
        // Make the back button invoke the search UI
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event) {
                boolean fRet = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The back key is consumed on both press and release, but the search event
                    // fires only on release, so one press opens search once. Inside this listener,
                    // this is the OnKeyListener, which becomes the event's source.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Invoke search dialog
                        EventGenerator.getGenerator().notifyReceivers(
                                new InvokeSearchEvent(this));
                        dialogInterface.dismiss();
                        finish();
                    }
                    fRet = true;
                    break;
                default:
                    fRet = false;
                    break;
                }
                return fRet;
            }
        });

        // Button for closing the dialog
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    // Pressing OK re-enables my-location in LocationManager before the dialog
                    // closes and the activity finishes.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Re-enable my location in the LocationManager
                        LocationManager.getManager().setMyLocationEnabled(true);

                        dialog.dismiss();
                        finish();
                    }
                });

        // Show the dialog
        AlertDialog alert = dialogBuilder.create();
        if (alert != null) {
            alert.show();
        }
    }

}
