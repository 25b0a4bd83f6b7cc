package com.aws.android.lib.location.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.location.GPSLocationManager;
import com.aws.android.lib.location.LocationInfo;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.AndroidContext;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.loc.LocationChangedListener;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.request.data.DataManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one location fix at a time. The kill timer ends an attempt after FIX_TIMEOUT. The first fix
 * also starts a shorter timer that keeps the most accurate reading and ends the attempt after
 * MINFIX_TIMEOUT.
 */
public class LocatorService extends Service implements EventReceiver,
		LocationChangedListener {

	/**
	 * Values are in milliseconds: 12000 ms caps an attempt at 12 s, and 2000 ms is the wait after
	 * the first fix before the best reading is used.
	 */
	public static int FIX_TIMEOUT = 12000;
	public static int MINFIX_TIMEOUT = 2000;
	public static int FIX_INTERVAL = 180000; // 3 minutes, that's our min. fix rate
	
	private GPSLocationManager locationManager;

	Location myLocation, savedMyLocation;
	
	Location improvedLocation;

	float currentReadAccuracy, currentSavedAccuracy;

	private boolean fixInProgress;

	private Timer killTimer; // need to stop listening to location after n seconds

	private Timer minFixTimer; // picks the best fix after a short wait

	private boolean receivedFixes;

	private boolean locationChanged;

	private long lastFixTimestamp;
	
	// if it was system's alarm manager that started us up, or user does it explicitely 
	private boolean launchedFromBg;
	
	// use this guy to update the UI from this service 
	Handler handler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means this service cannot be bound; it only reacts to start intents.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		AndroidContext.setLocatorServiceContext(this);

		LogImpl.getLog().info("LocatorService - onCreate");

		if (locationManager == null) {
			locationManager = new GPSLocationManager(this, 6);
			locationManager.setEventListener(this);
		}
		
		// This listener is removed in onDestroy, and also in onLocationEdited after the first
		// non-empty edit.
		LocationManager.getManager().addLocationChangedListener(this);

		minFixTimer = null;
		killTimer = null;
		fixInProgress = false;
		receivedFixes = false;
		locationChanged = false;

		myLocation = new Location();

	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// The system will not restart this service after killing it; the next fix waits for the
		// next start intent.
		return START_NOT_STICKY;
	}

	
	@Override
	public void onDestroy() {
		LogImpl.getLog().info("LocatorService - onDestroy");
		
		AndroidContext.setLocatorServiceContext(null);
		
		LocationManager.getManager().removeLocationChangedListener(this);

		if (killTimer != null) {
			killTimer.cancel();
			killTimer = null;
		}
		if (minFixTimer != null) {
			minFixTimer.cancel();
			minFixTimer = null;
		}
		handler.removeCallbacksAndMessages(null);

		if (locationManager != null) {
			locationManager.onDestroy();
		}
		super.onDestroy();
	}
	
	private void handleCommand(Intent intent) {
		// see if it's called to stop location updates
		if ((intent != null) && (intent.getAction() != null)
				&& intent.getAction().equalsIgnoreCase("com.aws.action.prefix.STOP_LOCATING")) {
			stopLocating();
		} else {

			// First see how long has it been since the last fix
			// if it's less than fix interval, bail
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(LocatorService.this);
			// The default of 0 means the first run always passes the interval check.
			lastFixTimestamp = prefs.getLong(
					getString(R.string.location_fix_timestamp), 0);

			// For example, with the last fix at 100000 and now 250000, 150000 < 180000, so nothing
			// happens.
			if (System.currentTimeMillis() - lastFixTimestamp >= FIX_INTERVAL) {

				// if called from Alarm Manager or Broadcast Receiver, need to know, 
				// so that we make another call at the end
				launchedFromBg = false;
				if ((intent != null) && (intent.getAction() != null)
						&& intent.getAction().equalsIgnoreCase("com.aws.action.prefix.START_BG_LOCATING")) {
					launchedFromBg = true;
				}

				LogImpl.getLog().info("LocatorService - onStart");
				if ((fixInProgress == false) && 
						(LocationManager.getManager().isMyLocationEnabled() == LocationManager.MY_LOCATION_ENABLED)) {

					// cache the current saved location
					savedMyLocation = LocationManager.getManager()
							.getMyLocation();

					locate();
				}
			}
		}

		// no need to stop ourselves, the timers stop the location updates
	}
	

	private void locate() {
		LogImpl.getLog().info("LocatorService - doing location fix...");

		// Per-attempt state is reset here; improvedLocation being null makes the first fix of this
		// attempt always win.
		fixInProgress = true;
		improvedLocation = null;
		locationChanged = false;
		currentReadAccuracy = 0;
		currentSavedAccuracy = 10000; // some arbitrarily high number 

		locationManager.startFix();
		// start a kill timer, which will stop location fixes
		startKillTimer();
		
	}

	/**
	 * This is reached from the kill timer, the short timer and the STOP_LOCATING intent. The
	 * timestamp is written only when fixes arrived, so a failed attempt does not block retries for
	 * FIX_INTERVAL.
	 */
	private void stopLocating() {

		LogImpl.getLog().info("LocatorService - stopLocating");
		if (locationManager != null) {
			locationManager.stopFix();
		}
		
		// we have successfully got some fixes, and then updated the location
		if (receivedFixes) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(LocatorService.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(getString(R.string.location_fix_timestamp),
					System.currentTimeMillis());
			editor.commit();
		}
		
		// if called from Alarm Manager or Broadcast Receiver, then broadcast 
		// update message, but only if the location was not changed
		if (launchedFromBg && !locationChanged) {
			sendBroadcast(new Intent("com.aws.action.prefix.POST_LOCATOR_DATA_UPDATE"));
		}


		// Whichever timer ended the attempt, the other is cancelled so it cannot call stopLocating
		// or show the failure toast later.
		if (killTimer != null) {
			killTimer.cancel();
			killTimer = null;
		}

		if (minFixTimer != null) {
			minFixTimer.cancel();
			minFixTimer = null;
		}

		minFixTimer = null;
		killTimer = null;
		
		launchedFromBg = false;

		fixInProgress = false;
		receivedFixes = false;
		locationChanged = false;
	}
	
	

	// if timer runs out, we need to clear variable and unregister our listeners
	private void startKillTimer() {

		if (killTimer == null) {
			killTimer = new Timer();
		}

		// TimerTask runs on the timer's own thread. The work is posted to the handler so all
		// fields are touched on the thread that created the service.
		killTimer.schedule(new TimerTask() {
			public void run() {
				
				// use the handler/runnable guy to properly use/access/manage anything in the UI thread
				handler.post(new Runnable() {
					public void run() {
						LogImpl.getLog().info("LocatorService - reached max timeout, stopping...");
						// The failure toast appears only when no fix at all arrived before the
						// timeout.
						if (!receivedFixes) {
							Toast.makeText(
									getBaseContext(),
									getBaseContext().getString(
											R.string.my_location_failed_to_update),
									Toast.LENGTH_LONG).show();
						}

						stopLocating();
					}
				});
			}

		}, FIX_TIMEOUT);

	}

	/**
	 * Waits a short time after the first fix, then takes the most accurate fix received so far,
	 * updates the location details if it moved, and stops locating.
	 * */
	private void startMinFixTimer() {

		// minFixTimer stays non-null while waiting; handleEvent relies on that to start this timer
		// only once per attempt.
		if (minFixTimer == null) {
			minFixTimer = new Timer();
		}

		minFixTimer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						LogImpl.getLog().info("LocatorService - minFixTimer.run");
						// improvedLocation was set by the fix that started this timer, before the
						// callback can run.
						boolean needsDetailsUpdate = LocationInfo.needsDetailsUpdate(savedMyLocation, improvedLocation
								.getCenterLatitude(), improvedLocation.getCenterLongitude());

						if (needsDetailsUpdate) {

							locationChanged = true;
							improvedLocation.setId(LocationManager.MY_LOCATION_ID);
							LocationInfo.getLocationDetails(improvedLocation);
							savedMyLocation = improvedLocation;
							LogImpl.getLog().info("LocatorService - Location changed");

						} else {
							LogImpl.getLog().info("LocatorService - minFixTimer - old location is good enough, stopping");
						}

						stopLocating();

						minFixTimer = null;
					}
				});
			}

		}, MINFIX_TIMEOUT);

	}

	@Override
	public void handleEvent(Event event) {
		if (event instanceof LocationFixEvent) {
			LogImpl.getLog().info("LocatorService - got location fix");
			
			// This marks the attempt as successful, so stopLocating stores the timestamp and the
			// kill timer skips the toast.
			receivedFixes = true;

			if (minFixTimer == null) {
				// we need to keep trying to get a better reading 
				startMinFixTimer();
			}

			DataManager dm = DataManager.getManager();
			if (!dm.hasCommandRequest())
				AndroidCommand.makeCommandRequest();

			DataManager.getManager().clearCache(
					LocationManager.getManager().getSavedLocations());

			double newLat, newLon;
			LocationFixEvent locFixEvent = ((LocationFixEvent) event);
			newLat = locFixEvent.getLocation().getLatitude();
			newLon = locFixEvent.getLocation().getLongitude();
			currentReadAccuracy = locFixEvent.getLocation().getAccuracy();

			// each fix gets its own object so that the best one is not overwritten by later fixes
			Location newMyLocation = new Location();
			newMyLocation.setCenter(newLat, newLon);

			myLocation = newMyLocation;

			if (improvedLocation != null) {
				LogImpl.getLog().info("LocatorService - MyLocation exists, comparing with the fix");
				// compare accuracy with the best one we know has
				if (currentReadAccuracy < currentSavedAccuracy && currentReadAccuracy != 0) {
					improvedLocation = newMyLocation;
					currentSavedAccuracy = currentReadAccuracy;
					LogImpl.getLog().info("LocatorService - new fix is better");
				}
			} else {
				// The first fix is kept whatever its accuracy, including 0.
				improvedLocation = newMyLocation; // store it until better comes along
				currentSavedAccuracy = currentReadAccuracy;
			}
		}

	}

	@Override
	public void onLocationAdded(Location item) {

	}

	@Override
	public void onLocationChanged(Location item) {

	}

	@Override
	public void onLocationEdited(Location item) {
		
		LogImpl.getLog().info("LocatorService - My Location updated to " + item.toString());

		// Edits whose text form is empty are ignored. After the first other edit the service stops
		// listening until it is created again.
		if (!"".equals(item.toString())) {
			LocationManager.getManager().removeLocationChangedListener(this);
			if (AppType.isElite()) {
				sendBroadcast(new Intent("com.aws.action.prefix.POST_LOCATOR_DATA_UPDATE"));
			} else {
				LogImpl.getLog().info("LocatorService - broadcasting com.aws.action.prefix.POST_LOCATOR_DATA_UPDATE");

				sendBroadcast(new Intent("com.aws.action.prefix.POST_LOCATOR_DATA_UPDATE"));
			}
		}

	}

	@Override
	public void onLocationRemoved(Location item) {

	}


}
