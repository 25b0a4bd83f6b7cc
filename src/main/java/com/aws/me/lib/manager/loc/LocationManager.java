package com.aws.me.lib.manager.loc;

import com.aws.me.lib.data.Location;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.storage.DataStorage;

import java.util.Enumeration;
import java.util.Vector;

public class LocationManager {
	private static LocationManager locationManager;

	private DataStorage savedLocationStorage;
	private DataStorage myLocationStorage;
	private DataStorage locPrefsStorage;
	private static final String SAVED_LOCATION_STORAGE_NAME = "SavedLocations";
	private static final String MY_LOCATION_STORAGE_NAME = "MyLocation";
	private static final String LOCATION_PREFERENCES_STORAGE_NAME = "LocationPrefs";
	private static final String MY_LOCATION_ENABLED_KEY = "MY_LOCATION_ENABLED_KEY";
	private static final String MY_LOCATION_LOCATE_ON_STARTUP = "MY_LOCATION_LOCATE_ON_STARTUP";
	private static final String MY_LOCATION_RUN_IN_BACKGROUND = "MY_LOCATION_RUN_IN_BACKGROUND";
	private Vector locationChangedListeners;

	public static final int MY_LOCATION_NOT_ENABLED = 1;
	public static final int MY_LOCATION_ENABLED = 0;
	public static final int MY_LOCATION_NOT_SET = 2;

	// The indexing of the locations by the following requires that
	// the locations start on integer 1.
	public static final int MY_LOCATION_ID = -1;
	public static final int INVALID_LOCATION_ID = -2;
	private static final String KEY_CURRENT_LOCATION = "currentLocation";
	private static final String KEY_HOMESCREEN_LOCATION = "homescreenLocation";
	private static final String KEY_NEXT_LOCATION_ID = "KEY_NEXT_LOCATION_ID";

	// Locations Sort methods
	public static final int SORT_BY_INDEX = 0;

	// locations Storages Locks
	private Object savedLocationStorageLock = new Object();
	private Object myLocationStorageLock = new Object();
	private Object locPrefsStorageLock = new Object();

	// Singleton depends on write once, read many here
	public static LocationManager getManager() {
		// Construction failures are swallowed, so this can return null.
		try {
			if (locationManager == null)
				locationManager = new LocationManager();
		} catch (Exception e) {

		}
		return locationManager;
	}

	/**
	 * Resets all of the location storages
	 */
	public void reset() {
		// Each storage is reset under its own lock, one after another. The three storages are
		// never locked together.
		synchronized (myLocationStorageLock) {
			getMyLocationStorage().reset();
		}
		synchronized (savedLocationStorageLock) {
			getSavedLocationStorage().reset();
		}
		synchronized (locPrefsStorageLock) {
			getLocPrefsStorage().reset();
		}
	}

	// Constructor
	private LocationManager() {

	}

	/**
	 * Lazy access to the user locations data storage
	 * 
	 * @return
	 */
	private DataStorage getMyLocationStorage() {
		synchronized (myLocationStorageLock) {
			if (myLocationStorage == null) {
				myLocationStorage = new DataStorage(MY_LOCATION_STORAGE_NAME);
			}

			return myLocationStorage;
		}
	}

	/**
	 * Lazy access to the suggested stations data storage NOTE: this is the
	 * saved location.
	 * 
	 * @return
	 */
	private DataStorage getSavedLocationStorage() {
		synchronized (savedLocationStorageLock) {
			if (savedLocationStorage == null) {
				savedLocationStorage = new DataStorage(
						SAVED_LOCATION_STORAGE_NAME);
			}
			return savedLocationStorage;
		}
	}

	/**
	 * Lazy access to location prefs data storage. This is where we keep values
	 * such as the currently selected location, the next id to give out, etc...
	 * 
	 * @return
	 */
	private DataStorage getLocPrefsStorage() {
		synchronized (locPrefsStorageLock) {
			if (locPrefsStorage == null) {
				locPrefsStorage = new DataStorage(
						LOCATION_PREFERENCES_STORAGE_NAME);
			}
			return locPrefsStorage;
		}
	}

	/**
	 * Force a reload of the data from the storages.
	 */
	public void refresh() {
		DataStorage ds = getMyLocationStorage();
		if (ds != null) {
			ds.refresh();
		}

		ds = getSavedLocationStorage();
		if (ds != null) {
			ds.refresh();
		}

		ds = getLocPrefsStorage();
		if (ds != null) {
			ds.refresh();
		}
	}

	public void setLocationListeners(
			Vector locationChangedListeners) {
		// The caller's Vector is kept as it is, not copied, so later add and remove calls change
		// that same Vector.
		this.locationChangedListeners = locationChangedListeners;

	}

	public void addLocationChangedListener(
			LocationChangedListener listener) {
		if (listener != null) {
			if (locationChangedListeners == null)
				locationChangedListeners = new Vector();
			// Duplicate listeners are ignored. Each add logs the type of every registered
			// listener.
			if (!locationChangedListeners.contains(listener))
				locationChangedListeners.addElement(listener);
			for (int i = 0; i < locationChangedListeners.size(); i++) {
				LogImpl.getLog().debug(
						"LocationManager has LocationListener of type: "
								+ locationChangedListeners.elementAt(i)
										.getClass().toString());
			}
		}
	}

	public void removeLocationChangedListener(
			LocationChangedListener listener) {
		if (listener != null && locationChangedListeners != null) {
			locationChangedListeners.removeElement(listener);

		}
	}

	public void removeAllListeners() {
		if (locationChangedListeners != null) {
			locationChangedListeners.removeAllElements();

		}
	}

	public void notifyChanged() {
		if (locationChangedListeners != null) {
			Location current = getManager().getCurrentLocation();
			// Listeners are not called when there is no current location at all.
			if (current != null) {
				for (int i = 0; i < locationChangedListeners.size(); i++) {
					((LocationChangedListener) locationChangedListeners.elementAt(i))
							.onLocationChanged(current);

				}

			}
		}
	}

	public void notifyRemoved(Location loc) {
		if (locationChangedListeners != null) {
			for (int i = 0; i < locationChangedListeners.size(); i++) {
				((LocationChangedListener) locationChangedListeners.elementAt(i))
						.onLocationRemoved(loc);

			}
		}
	}

	public void notifyAdded(Location loc) {
		if (locationChangedListeners != null) {
			for (int i = 0; i < locationChangedListeners.size(); i++) {
				((LocationChangedListener) locationChangedListeners.elementAt(i))
						.onLocationAdded(loc);

			}
		}
	}

	public void notifyEdited(Location loc) {
		if (locationChangedListeners != null) {
			for (int i = 0; i < locationChangedListeners.size(); i++) {
				((LocationChangedListener) locationChangedListeners.elementAt(i))
						.onLocationEdited(loc);

			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// LOCATION ID VALUE get/ save
	///////////////////////////////////////////////////////////////////////////

	public void saveHomescreenLocation(long id) {
		
		
		Storage locPrefsStorage = getLocPrefsStorage();
		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
				locPrefsStorage.putKeyValue(KEY_HOMESCREEN_LOCATION, Long
						.toString(id));
						
					notifyChanged();
		}
		
	}
	
	public long getHomescreenLocationId() {
		// Defaults to INVALID_LOCATION_ID when the key is missing or the value is unparsable.
		// getHomescreenLocation then falls back to MyLocation.
		long locID = INVALID_LOCATION_ID;
		Storage locPrefsStorage = getLocPrefsStorage();
		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
			String locationIDStr = locPrefsStorage
					.getString(KEY_HOMESCREEN_LOCATION);
			
			if (locationIDStr == null)
				; // OK, didn't find it

			else {
				try {
					locID = Long.parseLong(locationIDStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return locID;
		
	}
	
	public Location getHomescreenLocation(){
		long id = getManager().getHomescreenLocationId();
		Location homescreenLocation = null;
		
	   // INVALID_LOCATION_ID means no homescreen location was saved, so MyLocation is used. The
	   // result may still be null.
	   if(id==INVALID_LOCATION_ID){
			   homescreenLocation = getMyLocation();
	   }
	   else{
		   homescreenLocation = getManager().getLocation(id);
	   }
	   
	   return homescreenLocation;
		
	}

	/**
	 * Returns the next saved-location id and stores it as the new counter. A stored value below
	 * minId is raised to minId; otherwise it is incremented. For example, stored 5 with minId 3
	 * returns and stores 6, and stored 2 with minId 8 returns and stores 8. If there is no stored
	 * value, or it fails to parse, the result is 1. If there is no prefs storage, the result is
	 * MY_LOCATION_ID and nothing is stored.
	 */
	public long getNextLocationId(long minId) {
		Storage locPrefsStorage = getLocPrefsStorage();
		long result = MY_LOCATION_ID;

		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
			result = 1;

			String locationIDStr = locPrefsStorage
					.getString(KEY_NEXT_LOCATION_ID);

			// Initialize
			if (locationIDStr != null) {
				try {
					result = Long.parseLong(locationIDStr);
					if (result < minId) {
					 result=minId;
					
					}

		        else{
		        	result++;
		        }
				} catch (Exception e) {

				}
			}

			// And put the next value
			locPrefsStorage.putKeyValue(KEY_NEXT_LOCATION_ID, Long
					.toString(result));
		}

		return result;
	}

	/**
	 * Save the currently selected location, which is kept separately in the
	 * location preferences storage.
	 * 
	 * @param id
	 *            the id of the current location.
	 */
	public void saveCurrentLocation(long id) {
		Storage locPrefsStorage = getLocPrefsStorage();

		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
			boolean forceNotify=false;
			//handle the case it was zero so this is the first.
			if(getManager().getNumOfSavedLocations()==1){
				forceNotify=true;
			}
			// The old current location is read before the new id is written, so the comparison
			// below is against the previous value.
			Location current = getManager().getCurrentLocation();
				locPrefsStorage.putKeyValue(KEY_CURRENT_LOCATION, Long
						.toString(id));
						
				if (current==null || current.getId()!=id || forceNotify){
					notifyChanged();
				}
		}
	}

	/**
	 * Save the currently selected location, which is kept separately in the
	 * location preferences storage.
	 * 
	 * @param id
	 *            the id of the current location.
	 */
	private void saveCurrentLocationWithoutNotify(long id) {
		Storage locPrefsStorage = getLocPrefsStorage();
		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
				locPrefsStorage.putKeyValue(KEY_CURRENT_LOCATION, Long
						.toString(id));
		}
	}

	/**
	 * Gets the current location. The location with the id value of the CURRENT
	 * LOCATION. Returns -1 if there is no "Current" location or the id is
	 * invalid or is MY_LOCATION)
	 **/
	public long getCurrentLocationId() {
		// Defaults to MY_LOCATION_ID when the key is missing, the value is unparsable, or the
		// storage is unavailable.
		long locID = MY_LOCATION_ID;
		Storage locPrefsStorage = getLocPrefsStorage();
		if (null == locPrefsStorage) {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		} else {
			String locationIDStr = locPrefsStorage
					.getString(KEY_CURRENT_LOCATION);
			if (locationIDStr == null)
				; // OK, didn't find it
			else {
				try {
					locID = Long.parseLong(locationIDStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return locID;
	}

	/**
	 * Returns the current location, or null if not found
	 */
	public Location getCurrentLocation() {
		Location current = null;
		long currentID = getCurrentLocationId();
		if (currentID >= 0) {
			current = getLocation(currentID);
		}
		// With no stored id, or a negative one, the fallback is the lowest id, which is MyLocation
		// when it exists. Because getCurrentLocationId returns -1 for MyLocation, MyLocation as
		// current is always reached through this fallback.
		if (current == null) {
			Location[] locs = getSavedLocations();
			if (locs != null && locs.length > 0) {
				current = locs[0];
			}
			// The fallback is persisted so that later reads agree. It is saved without notifying,
			// because notifyChanged calls back into getCurrentLocation.
			if (current != null)
				saveCurrentLocationWithoutNotify(current.getId());
		}
		return current;
	}

	public boolean isCurrentLocation(Location loc) {
		if (loc == null)
			return false;
		Location currentLocation = getManager().getCurrentLocation();
		if (currentLocation == null)
			return false;
		return loc.getId() == currentLocation.getId();
	}

	///////////////////////////////////////////////////////////////////////////
	// MY LOCATION get/save/modify/etc.
	///////////////////////////////////////////////////////////////////////////

	public void saveMyLocation(Location myLocation) {
		// MyLocation is always stored under the key "-1", with id -1 and index 0, whatever the
		// caller set.
		DataStorage dataStorage = getMyLocationStorage();
		if (null != dataStorage) {
			myLocation.setId(MY_LOCATION_ID);
			myLocation.setProtectLocationId("@");
			myLocation.setIndex(0);
			dataStorage.saveLocation(String.valueOf(myLocation.getId()),
					myLocation);
			notifyEdited(myLocation);

		}
	}

	public Location getMyLocation() {
		Location myLocation = null;
		try {
			// Lazy initialization of MyLocation storage
			DataStorage dataStorage = getMyLocationStorage();
			if (null != dataStorage) {
				myLocation = (dataStorage).getLocation(String
						.valueOf(MY_LOCATION_ID));
			}
			if (null != myLocation) {
				myLocation.setProtectLocationId("@");
			}
		} catch (Exception e) {
			myLocation = null;
		}
		return myLocation;
	}

	public void setLocateOnStartup(boolean locateOnStartup) {
		DataStorage dataStorage = getMyLocationStorage();
		if (null != dataStorage) {
			if (locateOnStartup) {
				dataStorage.putKeyValue(MY_LOCATION_LOCATE_ON_STARTUP, "1");
			} else {
				dataStorage.putKeyValue(MY_LOCATION_LOCATE_ON_STARTUP, "0");
			}
		}
	}

	/**
	 * Locate device on startup. Will use setting that was last set in settings
	 * if it exists.
	 */
	public boolean getlocateOnStartup() {
		// The default is true. Only a stored "0" turns it off, and any other value counts as on.
		boolean status = true;
		DataStorage dataStorage = getMyLocationStorage();
		if (null != dataStorage) {
			String value = dataStorage.getString(MY_LOCATION_LOCATE_ON_STARTUP);
			if (value != null && "0".equals(value)) {
				status = false;
			}
		}
		return status;
	}

	public void setRunMyLocationInBackground(boolean runMyLocationInBackground) {
		DataStorage dataStorage = getMyLocationStorage();
		if (null != dataStorage) {
			if (runMyLocationInBackground) {
				dataStorage.putKeyValue(MY_LOCATION_RUN_IN_BACKGROUND, "1");
			} else {
				dataStorage.putKeyValue(MY_LOCATION_RUN_IN_BACKGROUND, "0");
			}
		}
	}

	public boolean getRunMyLocationInBackground() {
		// The default is true. Only a stored "0" turns it off.
		boolean status = true;
		DataStorage dataStorage = getMyLocationStorage();
		if (null != dataStorage) {
			String value = dataStorage.getString(MY_LOCATION_RUN_IN_BACKGROUND);
			if (value != null && "0".equals(value)) {
				status = false;
			}
		}
		return status;
	}

	public void setMyLocationEnabled(boolean enable) {

		// Any exception is swallowed, so a failure can leave the enabled flag written without the
		// MyLocation entry being updated.
		try {
			DataStorage dataStorage = getMyLocationStorage();
			if (dataStorage != null) {
				if (enable) {
					dataStorage.putKeyValue(MY_LOCATION_ENABLED_KEY, String
							.valueOf(MY_LOCATION_ENABLED));

					Location myLocation = getMyLocation();

					// if myLocation doesn't exist create and save new,else
					// keep the last known one
					if (null == myLocation) {
						myLocation = new Location();
						getManager().saveMyLocation(myLocation);
						notifyChanged();
					}

				} else {
					dataStorage.putKeyValue(MY_LOCATION_ENABLED_KEY, String
							.valueOf(MY_LOCATION_NOT_ENABLED));
					Location myLocation = getMyLocation();
					// Listeners are told before the entry is removed, so getMyLocation still
					// returns it during onLocationRemoved. notifyChanged runs after removal, so
					// listeners receive the recomputed current location.
					if (null != myLocation) {

						notifyRemoved(myLocation);
						dataStorage.remove(String.valueOf(MY_LOCATION_ID));
						notifyChanged();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns with the enum value: MY_LOCATION_NOT_ENABLED,
	 * MY_LOCATION_NOT_SET, and MY_LOCATION_ENABLED
	 **/
	public int isMyLocationEnabled() {
		int ret;
		try {
			// Lazy initialization
			DataStorage dataStorage = getMyLocationStorage();

			if (dataStorage != null) {
				String myLocationEnabledKey = dataStorage
						.getString(MY_LOCATION_ENABLED_KEY);
				if (null != myLocationEnabledKey) {
					// The stored value is one of the MY_LOCATION_* codes. A missing or unparsable
					// value yields MY_LOCATION_NOT_SET.
					ret = Integer.parseInt(myLocationEnabledKey);
					return ret;
				}
			}
		} catch (Exception e) {
		}
		// MY_LOCATION is not set
		ret = MY_LOCATION_NOT_SET;
		return ret;
	}

	/**
	 * Indicates if we currently have a value that was retrieved, whether it is
	 * from a setting or from the GPS
	 **/
	public boolean isMyLocationValid() {
		boolean returnValue = false;
		Location myLocation = getManager().getMyLocation();

		// A latitude and longitude of exactly 0 and 0 is treated as "no position retrieved yet".
		if (myLocation != null)
			if ((myLocation.getCenterLatitude() != 0)
					|| (myLocation.getCenterLongitude() != 0))
				returnValue = true;
		return returnValue;
	}

	/**
	 * Indicates if the current location is My Location
	 **/
	public boolean isMyLocation(Location loc) {
		if (loc == null)
			return false;
		return loc.getId() == MY_LOCATION_ID;
	}

	///////////////////////////////////////////////////////////////////////////
	// Saved LOCATION get/save/modify/etc.
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Removes a saved location w/ a given id. if you're trying to remove my
	 * location call setMyLocationEnabled(false) instead
	 */
	public void removeSavedLocation(long id) {
		DataStorage dataStorage = getSavedLocationStorage();
		if (null != dataStorage) {
			Location loc = getManager().getLocation(id);
			if (null != loc) {
				dataStorage.remove(String.valueOf(id));
				notifyRemoved(loc);
				// The remaining locations needs their index updated
				Location myLocation = getMyLocation();
				boolean myLocationEnabled = (myLocation != null);

				// The array is sorted by index, so MyLocation (index 0) comes first when present and
				// keeps index 0. The rest get 1..n either way. Each re-save fires notifyEdited.
				Location[] locations = getSavedLocations(SORT_BY_INDEX);
				for (int i = 0; i < locations.length; i++) {
					if (locations[i] != null) {
						if (myLocationEnabled) {
							locations[i].setIndex(i);
						} else {
							locations[i].setIndex(i + 1);
						}
						getManager().saveLocation(locations[i]);
					}
				}
			}
		}
	}

	public void saveLocation(Location loc) {
		if (loc.getId() == MY_LOCATION_ID) {
			saveMyLocation(loc);
		} else {
			DataStorage dataStorage = getSavedLocationStorage();
			if (null != dataStorage) {
				// Check if this is a newly added location.
				boolean newLocation = false;
				// This is checked before setId below, so a location that arrives with id 0 counts
				// as new.
				if (getManager().getLocation(loc.getId()) == null)
					newLocation = true;
				long savedLocationId = getSavedLocationsId(loc);

				// Make sure the location gets its id set so that subsequent
				// saves will store it under the same id.
				loc.setId(savedLocationId);
				// An index of -1 means the caller left the index unset. An existing location keeps
				// its persisted index.
				if (loc.getIndex() == -1) {
					Location persistedLocation = getManager().getLocation(
							loc.getId());
					if (persistedLocation != null) {
						loc.setIndex(persistedLocation.getIndex());
					} else {
						if (newLocation) {
							if (getManager().getNumOfSavedLocations() == 0) {
								// If this the first saved location
								loc.setIndex(1);
							} else {
								// This is a newly added location.
								// The index depends on whether MyLocation
								// is counted among the saved locations.
								Location myLocation = getMyLocation();
								// getNumOfSavedLocations includes MyLocation, which always has
								// index 0. With MyLocation and two saved locations the count is 3,
								// so the new index is 3. Without MyLocation, two saved locations
								// give a count of 2, so the new index is 2 + 1 = 3.
								if (myLocation != null) {
									// MyLocation exists and is counted, so
									// the count is the next index.
									loc.setIndex(getManager()
											.getNumOfSavedLocations());
								} else {
									// MyLocation does not exist, so place me
									// last.
									loc
											.setIndex(getManager()
													.getNumOfSavedLocations() + 1);
								}
							}
						}
					}
				}
				dataStorage.saveLocation(String.valueOf(savedLocationId), loc);
				if (newLocation)
					notifyAdded(loc);
				else
					notifyEdited(loc);
			}
		}
	}

	/**
	 * Get the id of a saved location. If the location in question has an id,
	 * just return it. Otherwise - get the next id from the location prefs,
	 * which is at least one above the highest id of all saved locations.
	 **/
	private long getSavedLocationsId(Location loc) {
		// An id of 0 means the location has no id yet. Any other id is kept as it is.
		if (loc.getId() != 0)
			return loc.getId();
		else {
			// MyLocation's id of -1 never raises max. For example, ids -1, 2 and 7 give a minId of
			// 8 to getNextLocationId.
			Location[] locs = getSavedLocations();
			long max = 0;
			if (locs != null) {
				for (int i = 0; i < locs.length; i++) {
					long testMax = locs[i].getId();
					if (testMax > max)
						max = testMax;
				}
			}
			return getNextLocationId(max + 1);
		}
	}

	/**
	 * Get a Location by searching for index value
	 */
	public Location getLocationByIndex(int index) {
		Location loc = null;
		Location[] savedLocations = getSavedLocations();
		if (savedLocations != null) {
			for (int i = 0; i < savedLocations.length; i++) {
				Location tempLoc = savedLocations[i];
				if (tempLoc.getIndex() == index) {
					loc = tempLoc;
					break;
				}
			}
		}
		return loc;
	}

	public Location getLocationByUsername(String username) {
		Location loc = null;
		if (username != null) {
			Location[] savedLocations = getSavedLocations();
			if (savedLocations != null) {
				for (int i = 0; i < savedLocations.length; i++) {
					Location tempLoc = savedLocations[i];
					if (tempLoc.getUsername().equals(username)) {
						loc = tempLoc;
						break;
					}
				}
			}
		}
		return loc;
	}

	/**
	 * MyLocation is included, so every count or index built on this array counts it.
	 */
	public Location[] getSavedLocations() {
		Vector locationList = new Vector();

		// Get the MYLOCATION and add it to the list. It should show up as the
		// first element
		Location myLocation = getMyLocation();
		if (myLocation != null) {
			locationList.addElement(myLocation);
		}

		// Lazy initialization of storage
		DataStorage dataStorage = getSavedLocationStorage();
		if (null != dataStorage) {
			for (Enumeration keys = dataStorage.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				// A location that fails to load is logged and skipped, so one bad entry does not
				// hide the rest.
				try {
					Location loc;
					loc = dataStorage.getLocation(key);
					if (loc != null)
						locationList.addElement(loc);
				} catch (Exception e) {
					LogImpl.getLog().error(
							"Failed to load location - " + key + " - "
									+ e.getMessage());
				}
			}
		}

		// Sort by ID
		locationList = sort(locationList);

		// We assume that all the elements of the array are locations, so this
		// will always work
		Location[] result = new Location[locationList.size()];
		for (int i = 0; i < locationList.size(); i++) {
			result[i] = (Location) locationList.elementAt(i);
		}
		return result;

	}

	/**
	 * This is an insertion sort by ascending id. An element is inserted only before a strictly
	 * larger id, so equal ids keep their input order.
	 */
	public static Vector sort(Vector locations) {
		Vector result = new Vector();
		for (int i = 0; i < locations.size(); i++) {
			Location temp = ((Location) locations.elementAt(i));
			// Find where to add
			boolean added = false;
			for (int j = 0; j < result.size(); j++) {
				Location toCompare = (Location) result.elementAt(j);
				if (temp.getId() < toCompare.getId()) {
					added = true;
					result.insertElementAt(temp, j);
					break;
				}

			}
			// If not added, add at the end
			if (!added) {
				result.addElement(temp);
			}

		}

		return result;

	}

	public Location[] getSavedLocations(int sort) {
		Vector locationList = new Vector();

		// Get the MYLOCATION and add it to the list. It should show up as the
		// first element
		Location myLocation = getMyLocation();
		if (myLocation != null) {
			locationList.addElement(myLocation);
		}

		// Lazy initialization of storage
		DataStorage dataStorage = getSavedLocationStorage();
		if (null != dataStorage) {
			for (Enumeration keys = dataStorage.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				try {
					Location loc;
					loc = dataStorage.getLocation(key);
					if (loc != null)
						locationList.addElement(loc);
				} catch (Exception e) {
					LogImpl.getLog().error(
							"Failed to load location - " + key + " - "
									+ e.getMessage());
				}
			}
		}

		// Sort
		locationList = sort(locationList, sort);

		// We assume that all the elements of the array are locations, so this
		// will always work
		Location[] result = new Location[locationList.size()];
		for (int i = 0; i < locationList.size(); i++) {
			result[i] = (Location) locationList.elementAt(i);
		}
		return result;

	}

	/**
	 * Only SORT_BY_INDEX reorders. Any other sortMethod returns the elements in input order, and
	 * equal indexes keep their input order.
	 */
	public static Vector sort(Vector locations, int sortMethod) {
		Vector result = new Vector();
		for (int i = 0; i < locations.size(); i++) {
			Location temp = ((Location) locations.elementAt(i));
			// Find where to add
			boolean added = false;
			for (int j = 0; j < result.size(); j++) {
				Location toCompare = (Location) result.elementAt(j);
				if (sortMethod == SORT_BY_INDEX) {
					if (temp.getIndex() < toCompare.getIndex()) {
						added = true;
						result.insertElementAt(temp, j);
						break;
					}
				}
			}
			// If not added, add at the end
			if (!added) {
				result.addElement(temp);
			}
		}
		return result;
	}

	public int getNumOfSavedLocations() {
		int numOfSavedStations = 0;
		Location[] savedStations = getSavedLocations();
		if (savedStations != null)
			numOfSavedStations = savedStations.length;
		return numOfSavedStations;
	}

	/**
	 * This scans every saved entry and loads each in turn. Unlike getSavedLocations, load
	 * exceptions are not caught here.
	 */
	public Location getLocation(long id) {
		if (id == MY_LOCATION_ID)
			// MyLocation
			return getMyLocation();

		// Saved Location
		Location loc = null;
		// Lazy initialization of storage
		DataStorage dataStorage = getSavedLocationStorage();
		if (null != dataStorage) {
			for (Enumeration keys = dataStorage.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				loc = dataStorage.getLocation(key);
				if (loc != null) {
					if (loc.getId() == id)
						return loc;
				}
			}
		}
		return null;
	}
}
