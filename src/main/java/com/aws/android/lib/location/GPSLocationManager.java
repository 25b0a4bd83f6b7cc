/*
 * Wraps Android's LocationManager so callers receive location fixes as events. startFix can first
 * publish the best cached fix, picked by getLastKnownLocation, and then registers one inner
 * listener per provider, depending on the fix flags and the user's network and GPS preferences.
 * New fixes go to the receiver set with setEventListener. Provider disable and out-of-service
 * callbacks set per-provider failure flags, and checkForFailedEvent reports a failure once every
 * activated provider has failed. stopFix removes the listeners; onDestroy also clears the context
 * and manager, so startFix must not be called after it.
 */
package com.aws.android.lib.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.aws.android.lib.R;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.event.location.LocationFixFailedEvent;
import com.aws.android.tsunami.log.LogImpl;

/**
 * This class acts as a wrapper for all of the LocationManager API calls so that
 * each application doesn't need to recode this logic all over again.
 * 
 */
public class GPSLocationManager
{

	private Context context;

	private LocationManager locationManager = null;

	private EventReceiver listener = null;

	private Location currentLocation;

	/**
	 * One instance per provider; stopFix and resetFix always remove both together.
	 */
	private GPSLocationListener networkListener, gpsListener;

	/**
	 * The activated flags record which providers registerForLocationUpdates requested, and the
	 * failed flags are set by provider callbacks; registration resets all four.
	 */
	private boolean networkFixFailed, gpsFixFailed, networkFixActivated,
			gpsFixActivated;

	/**
	 * Zero minimum time and distance ask providers for every update without throttling.
	 */
	private static final int MIN_TIME = 0;

	private static final int MIN_DISTANCE = 0;

	/**
	 * These are bit flags combined with OR; for example, FIX_LAST_KNOWN | FIX_GPS = 0x05 publishes
	 * the cached fix and then requests GPS updates only.
	 */
	public static final int FIX_LAST_KNOWN = 0x01;

	public static final int FIX_NETWORK = 0x02;

	public static final int FIX_GPS = 0x04;
	
	private SharedPreferences preferences;
	

	private int fixModes;

	public GPSLocationManager(Context context, int fixFlags)
	{
		this.context = context;
		this.fixModes = fixFlags;
		networkListener = new GPSLocationListener();
		gpsListener = new GPSLocationListener();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The activity to which this is bound is being destroyed, so clean up the
	 * object
	 */
	public void onDestroy()
	{
		stopFix();
		locationManager = null;
		listener = null;
		context = null;
	}

	/**
	 * Called when the application is ready to receive location updates.
	 * 
	 */
	public void startFix()
	{
		LogImpl.getLog().info("AWSLocationManager - startFix");
		Location lastKnownLocation;

		if ((this.fixModes & FIX_LAST_KNOWN) > 0)
		{

			lastKnownLocation = getLastKnownLocation();

			if (lastKnownLocation != null)
			{
				// Without an explicit receiver, the cached fix is broadcast through the global
				// EventGenerator; if no generator exists, the fix is dropped.
				if (listener == null)
				{
					EventGenerator eventGen = EventGenerator.getGenerator();
					if (eventGen != null)
					{
						eventGen.notifyReceivers(new LocationFixEvent(this,
								lastKnownLocation));
					}
				} else
				{
					listener.handleEvent(new LocationFixEvent(this,
							lastKnownLocation));
				}
			}

		}

		// Registration runs whether or not FIX_LAST_KNOWN is set.
		registerForLocationUpdates();
	}

	/**
	 * Remove this instance from requesting updates from the LocationManager
	 *
	 */
	public void stopFix()
	{
		// The null check makes this a no-op once onDestroy has cleared the manager.
		if (locationManager != null)
		{
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(gpsListener);
		}
	}

	/**
	 * Picks the last known fix from the enabled network and GPS providers.
	 * Returns null if no fix is usable, or if a newer valid location is
	 * already stored.
	 * 
	 * @return The Location object that represents a lat / lng pair
	 */
	public Location getLastKnownLocation()
	{
		// Both providers are queried regardless of preferences, and either result may be null when
		// that provider has no cached fix.
		Location lastLocationFix = null, network = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), gps = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// Both preferences default to true when unset.
		boolean isNetworkActivated = preferences.getBoolean(context.getString(R.string.prefs_use_network), true), isGpsActivated = preferences.getBoolean(context.getString(R.string.prefs_use_gps), true);

		if (network != null && isNetworkActivated)
		{
			// the network fix wins by default if the GPS fix isn't available,
			// or if it is at least as new and its accuracy value is no larger
			if (gps != null && isGpsActivated)
			{
				// A network fix of time 1000 and accuracy 50 against a GPS fix of time 900 and
				// accuracy 10 fails the accuracy test, so GPS wins; equal times and accuracies
				// pick the network fix.
				if (network.getTime() >= gps.getTime()
						&& network.getAccuracy() <= gps.getAccuracy())
				{
					lastLocationFix = network;
				} else
				{
					lastLocationFix = gps;
				}
			}
			else{
				lastLocationFix = network;
			}
		} else if (gps != null && isGpsActivated)
		{
			lastLocationFix = gps;
		}
		
		if (lastLocationFix != null)
		{
			// This local shadows the preferences field.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// With no stored timestamp, the default of 0 keeps any fix whose time is not negative.
			long aws_loc_timestamp = preferences.getLong(context.getString(R.string.location_fix_timestamp), 0);
			com.aws.me.lib.data.Location aws_location = com.aws.me.lib.manager.loc.LocationManager.getManager().getMyLocation();
			
			// An older fix is discarded only when the stored app location also has a valid
			// lat/lon; otherwise it is still returned, just without the log line.
			if ( lastLocationFix.getTime() < aws_loc_timestamp)
			{
				if (aws_location != null && aws_location.isLatLonValid())
				{
					LogImpl.getLog().info("Disregarding last known fix - we have a newer one");
					lastLocationFix = null;
				}
			}
			else
			{
				LogImpl.getLog().info("Returning last known location");
			}
		}
		return lastLocationFix;

	}

	/**
	 * Removing and re-registering also clears all four fix flags via registerForLocationUpdates.
	 */
	private void resetFix()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(gpsListener);
		}

		registerForLocationUpdates();
	}

	private void registerForLocationUpdates()
	{
		// Clearing the flags first keeps failures from an earlier registration from triggering
		// checkForFailedEvent.
		networkFixFailed = false;
		networkFixActivated = false;
		gpsFixFailed = false;
		gpsFixActivated = false;

		// A provider is requested only if its flag bit is set and the user preference, defaulting
		// to true, allows it.
		if ((this.fixModes & FIX_NETWORK) > 0 && preferences.getBoolean(context.getString(R.string.prefs_use_network),true))
		{
			networkFixActivated = true;
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
					networkListener);

		}
		if ((this.fixModes & FIX_GPS) > 0 && preferences.getBoolean(context.getString(R.string.prefs_use_gps),true))
		{
			gpsFixActivated = true;

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
					gpsListener);
		}
	}

	public void setEventListener(EventReceiver listener)
	{
		this.listener = listener;
	}

	class GPSLocationListener implements LocationListener
	{

		/**
		 * Forwards each new fix to the registered event receiver, if any.
		 */
		@Override
		public void onLocationChanged(Location location)
		{
			LogImpl.getLog().info(
					"AWSLocationListener - location changed by provider -> "
							+ location.getProvider());
			LogImpl.getLog().info(
					"AWSLocationListener - location accuracy = "
							+ location.getAccuracy());

			if (listener != null)
			{
				// Unlike startFix, there is no EventGenerator fallback, so new fixes are dropped
				// until setEventListener is called; the event source is this inner listener, not
				// the manager.
				listener.handleEvent(new LocationFixEvent(this, location));
			}

		}

		@Override
		public void onProviderDisabled(String provider)
		{
			LogImpl.getLog().info(
					"AWSLocationListener - onProviderDisabled " + provider);
			// Other provider names only log, but checkForFailedEvent still runs.
			if (LocationManager.NETWORK_PROVIDER.equals(provider))
			{
				networkFixFailed = true;
			} else if (LocationManager.GPS_PROVIDER.equals(provider))
			{
				gpsFixFailed = true;
			}
			checkForFailedEvent();
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			LogImpl.getLog().info(
					"AWSLocationListener - onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

			// OUT_OF_SERVICE counts as a failure just like disabling; TEMPORARILY_UNAVAILABLE
			// changes nothing.
			if (status == LocationProvider.OUT_OF_SERVICE)
			{
				LogImpl
						.getLog()
						.info(
								"LocationListener - LocationManager out of service");
				if (LocationManager.NETWORK_PROVIDER.equals(provider))
				{
					networkFixFailed = true;
				} else if (LocationManager.GPS_PROVIDER.equals(provider))
				{
					gpsFixFailed = true;
				}
				checkForFailedEvent();
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
			{
				LogImpl
						.getLog()
						.info(
								"AWSLocationListener - LocationManager temporarily unavailable");
			} else if (status == LocationProvider.AVAILABLE)
			{
				LogImpl
						.getLog()
						.info("AWSLocationListener - LocationManager available");

				// A recovered provider clears its flag, so a later failure of the other provider
				// alone no longer reports total failure; no event is sent on recovery.
				if (LocationManager.NETWORK_PROVIDER.equals(provider))
				{
					networkFixFailed = false;
				} else if (LocationManager.GPS_PROVIDER.equals(provider))
				{
					gpsFixFailed = false;
				}

			}

		}
	}

	private void checkForFailedEvent()
	{
		// With both providers active, a GPS disable alone sends nothing; a later network
		// OUT_OF_SERVICE makes both failed and fires the event. With only GPS active, its failure
		// alone fires it, and each further failure callback fires it again.
		if ((networkFixActivated && networkFixFailed && gpsFixActivated && gpsFixFailed)
				|| (networkFixActivated && networkFixFailed && !gpsFixActivated)
				|| (gpsFixActivated && gpsFixFailed && !networkFixActivated))
		{
			if (listener == null)
			{
				EventGenerator gen = EventGenerator.getGenerator();
				if (gen != null)
				{
					// The failure event is created with a null source.
					gen.notifyReceivers(new LocationFixFailedEvent(null));
				}
			} else
			{
				listener.handleEvent(new LocationFixFailedEvent(null));
			}

		}
	}
}
