package com.aws.android.lib.location;

import com.aws.me.lib.data.Location;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.request.LocationDetailsRequest;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.StationRequest;
import com.aws.me.lib.request.data.DataManager;

/**
 * Runs an async chain: a location details request, then a station request for the result, then a
 * save.
 */
public class LocationInfo implements RequestListener
{
	private long locID;
	private Location inLocation, newLocation;
	private boolean overwriteUserName = false;
	
	
	/**
	 * The id is kept because the details response arrives as a different Location object.
	 */
	private LocationInfo(Location location)
	{
		inLocation = location;
		locID = location.getId();
	}
	
	public void setOverwriteUserName(boolean overwriteUserName) 
	{
		this.overwriteUserName = overwriteUserName;
	}
	
	/**
	 * Unlike the one-argument overload, location must not be null here, because the constructor
	 * reads its id.
	 */
	public static void getLocationDetails(Location location, boolean overwriteUserName)
	{
		LocationInfo locInfo = new LocationInfo(location);
		locInfo.setOverwriteUserName(overwriteUserName);
		makeRequest(location, locInfo);
	}

	public static void getLocationDetails(Location location)
	{
		if (location != null)
		{
			LocationInfo locInfo = new LocationInfo(location);
			makeRequest(location, locInfo);
		}
	}
	
	private static void makeRequest(Location location, LocationInfo locInfo)
	{
		// Errors building or queueing the request are only printed, and the caller gets no signal.
		try
		{
			LogImpl.getLog().info("LocationInfo - Requesting location details for lat: "+location.getCenterLatitude() + "lon: "+location.getCenterLongitude());
			LocationDetailsRequest locRequest = new LocationDetailsRequest(locInfo, location);
			DataManager.getManager().addRequest(locRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Utility method to determine if a GPS fix warrants requesting a weather
	 * update for a new location. Currently, the new location must have moved at
	 * least 0.2 miles, or the current location must lack a city, for a request
	 * to occur.
	 * 
	 * @param aws
	 *            The current location
	 * @param lat
	 *            Proposed new location latitude
	 * @param lng
	 *            Proposed new location longitude
	 * @return True or false indicating if the new location is far enough away
	 *         from the old location
	 */
	public static boolean needsDetailsUpdate(Location aws, double lat,
			double lng)
	{
		boolean needsUpdate = false;
		
		// A null current location always yields false.
		if (aws != null)
		{
			double awsLat = aws.getCenterLatitude();
			double awsLng = aws.getCenterLongitude();
			float miles = (float) 0.2;

			float milesFrom = distFrom((float) lat, (float) lng,
					(float) awsLat, (float) awsLng);
			LogImpl.getLog().info("miles apart from current location = "+milesFrom);

			// truncate floats to integers and ensure the user moved 0.2 miles
			// from the last known location
			// and make sure we know the city for this location
			int intMiles = (int) (miles * 100), intMilesTraveled = (int) (milesFrom * 100);

			if (intMilesTraveled >= intMiles)
			{
				needsUpdate = true;
			} else if (aws.getCity() == null || aws.getCity().length() == 0)
			{
				needsUpdate = true;
			}

			if (needsUpdate)
			{
				LogImpl.getLog().info("Far enough away from last location....reloading data...");
			} else
			{
				LogImpl.getLog().info("Not far enough away to warrant reloading data.");
			}

		}
		return needsUpdate;
	}


	/**
	 * Turns a lat / lng coordinate pair into a distance in miles
	 * 
	 * @param lat1 Latitude
	 * @param lng1 Longitude
	 * @param lat2 Latitude
	 * @param lng2 Longitude
	 * 
	 * @return A distance in miles
	 */
	public static float distFrom(float lat1, float lng1, float lat2, float lng2)
	{
		// Haversine formula with the earth radius in miles, so the result is in miles. The inputs
		// are floats, so the coordinates carry only float precision.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double h, a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);

		h = Math.sqrt(a);
		double c = 2.0 * Math.atan2(h, Math.sqrt(1 - a));
		double dist = earthRadius * c;

		Float dist_f = new Float(dist);

		return dist_f.floatValue();
	}

	@Override
	public void onRequestComplete(Request request)
	{
		Location [] stations = null;
		if (request != null)
		{
			if (request instanceof LocationDetailsRequest)
			{
				if (!request.hasError() )
				{
					newLocation = ((LocationDetailsRequest) request).getLocationDetails();
					
					if (newLocation != null)
					{
						newLocation.setId(locID);
						StationRequest stationRequest = new StationRequest(this, newLocation);
						// Personal weather stations are excluded from the station lookup.
						stationRequest.setIncludePersonalWeatherStations(false);
						DataManager.getManager().addRequest(stationRequest);
					}
				}
			}
			else if (request instanceof StationRequest)
			{
					// If the details step produced no location, the station result is ignored and
					// nothing is saved.
					if (!request.hasError() && newLocation != null)
					{
						stations = ((StationRequest) request).getLocations();

						if(stations != null && stations.length > 0)
						{
								// Station id and name come from the first station returned.
								newLocation.setStationId(stations[0].getStationId());
								newLocation.setLocationName(stations[0].getLocationName());
						}

						newLocation.setId(inLocation.getId());
						// Username priority is "My Location" first, then the generated name when
						// overwriteUserName is set, else the original username.
						if (LocationManager.getManager().isMyLocation(newLocation)) 
						{
							newLocation.setUsername("My Location");
						}
						else if (overwriteUserName)
						{
							newLocation.setUsername(newLocation.toString());
						}
						else
						{
							newLocation.setUsername(inLocation.getUsername());
						}
						
						// The original coordinates are restored, so the details lookup never moves
						// the saved point.
						newLocation.setCenter(inLocation.getCenterLatitude(), inLocation.getCenterLongitude());
						LocationManager.getManager().saveLocation(newLocation);
					}
			}

			
		}
	}
}
