/*
 * Stores the app's settings as string key/value pairs in five named Storage instances: command
 * settings, user preferences, per-alert settings, layer definitions and the user's layer choices.
 * Callers reach one shared instance through getManager. Each Storage is created on first use and
 * guarded by its own lock object, and most accessors hold that lock around their read or write.
 * Getters turn the stored text back into ints, longs, booleans or Layer objects and usually fall
 * back to a fixed default when a value is missing, while every String setter for command storage
 * removes its key when given null. setPossibleLayers writes layer definitions as pipe-delimited
 * records, and getPossibleLayers parses them back; getLayer, getLayerName, getRadarLayer,
 * getActiveLayer and setActiveLayer all build on that parsed list.
 */
package com.aws.me.lib.manager.prefs;

import com.aws.me.lib.data.Layer;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.manager.loc.LocationManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PreferencesManager {

	/**
	 * Each Storage field starts null and is created by its matching get...Storage method on first
	 * use. After that the same instance is returned for the life of the singleton, so every
	 * accessor for a given storage name shares one object.
	 */
	private Storage commandStorage = null;
	private Storage prefsStorage = null;
	private Storage alertStorage = null;
	private Storage layerStorage = null;
	private Storage layerUserStorage = null;

	/**
	 * Each name selects a separate Storage. The key "units" in the Preferences storage is
	 * therefore independent of a key with the same text in another storage. Within one storage,
	 * though, every setting needs a distinct key.
	 */
	private static final String COMMAND_NAME = "CommandSettings";
	private static final String PREFS_STORAGE_NAME = "Preferences";
	private static final String ALERT_SETTINGS_NAME = "AlertSettings";
	private static final String LAYER_NAME = "LayerSettings";
	private static final String LAYER_USER_SETTINGS = "LayerUserSettings";

	public static final String NO_LAYER = "-1";

	// Dashboard items
	public static final int DASHBOARD_CURRENT_CONDITIONS = 0;
	/**
	 * Dashboard ids are stored as decimal strings by saveDefaultDashboardItem and
	 * saveSelectedDashboardItem. Neither method checks that a saved id falls between
	 * DASHBOARD_CURRENT_CONDITIONS and DASHBOARD_STORIES.
	 */
	public static final int DASHBOARD_FORECAST = 1;
	public static final int DASHBOARD_MAPS = 2;
	public static final int DASHBOARD_CAMERA = 3;
	public static final int DASHBOARD_VIDEO = 4;
	public static final int DASHBOARD_POLLEN = 5;
	public static final int DASHBOARD_MORE_OBS = 6;
	public static final int DASHBOARD_ALERTS = 7;
	public static final int DASHBOARD_HELP = 8;
	public static final int DASHBOARD_STORIES = 9;

	/**
	 * There is one lock per storage. The lazy getter synchronizes on it, and most accessors also
	 * hold it around their work. Java monitors are reentrant, so an accessor that already holds
	 * prefsStorageLock can call getPrefsStorage, which takes the same lock again, without blocking
	 * itself.
	 */
	private Object commandStorageLock = new Object();
	private Object prefsStorageLock = new Object();
	private Object alertStorageLock = new Object();
	private Object layerStorageLock = new Object();
	private Object layerUserStorageLock = new Object();

	/**
	 * setActiveLayer(null) stores this sentinel under the active layer id key to record that the
	 * user chose no overlay. getActiveLayer treats it differently from a missing key, which it
	 * handles as a first run.
	 */
	private static final String VALUE_NO_OVERLAY = "VALUE_NO_OVERLAY";
	
	/**
	 * Wind unit codes are stored as decimal strings under the wind key. Codes 0 and 1 match the
	 * "0" and "1" that setWindUnits(boolean) writes, while 2 can only be stored through
	 * setWindUnits(int).
	 */
	public static final int PARAM_WIND_UNITS_VAL_ENGLISH = 0;
	public static final int PARAM_WIND_UNITS_VAL_METRIC = 1;
	public static final int PARAM_WIND_UNITS_VAL_KNOTS = 2;


	/**
	 * The constructor is private, so the holder class below is the only place the instance is
	 * created.
	 */
	private PreferencesManager() {}

	/**
	 * The JVM initializes this holder class, and so creates the instance, the first time
	 * getManager reads the field. Class initialization is serialized by the JVM, so threads that
	 * race on the first call still all receive one instance.
	 */
	private static class PreferencesManagerHolder {
		private static final PreferencesManager instance = new PreferencesManager();
	}

	public static PreferencesManager getManager() {
		return PreferencesManagerHolder.instance;
	}
	
	/**
	 * The null check and the assignment run inside the same synchronized block, so two threads
	 * cannot each create a Storage for the command settings name. The four getters below repeat
	 * this pattern, each with its own lock.
	 */
	private Storage getCommandStorage() {
		synchronized (commandStorageLock) {
			if (commandStorage == null) {
				commandStorage = new Storage(COMMAND_NAME);
			}
			return commandStorage;
		}
	}

	private Storage getPrefsStorage() {
		synchronized (prefsStorageLock) {
			if (prefsStorage == null) {
				prefsStorage = new Storage(PREFS_STORAGE_NAME);
			}
			return prefsStorage;
		}
	}

	private Storage getAlertStorage() {
		synchronized (alertStorageLock) {
			if (alertStorage == null) {
				alertStorage = new Storage(ALERT_SETTINGS_NAME);
			}
			return alertStorage;
		}
	}

	private Storage getLayerStorage() {
		synchronized (layerStorageLock) {
			if (layerStorage == null) {
				layerStorage = new Storage(LAYER_NAME);
			}
			return layerStorage;
		}
	}

	private Storage getLayerUserStorage() {
		synchronized (layerUserStorageLock) {
			if (layerUserStorage == null) {
				layerUserStorage = new Storage(LAYER_USER_SETTINGS);
			}
			return layerUserStorage;
		}
	}

	/**
	 * Refreshes the command, preferences, alert and layer user storages in that order, creating
	 * any that do not exist yet. The layer storage, which holds the layer records, the satellite
	 * map flag and the lightning time span, is not refreshed by this method. No storage lock is
	 * held between the calls, so an accessor on another thread may run in between.
	 */
	public void refresh() {
		Storage storage = getCommandStorage();

		if (storage != null) {
			storage.refresh();
		}

		storage = getPrefsStorage();

		if (storage != null) {
			storage.refresh();
		}

		storage = getAlertStorage();

		if (storage != null) {
			storage.refresh();
		}

		storage = getLayerUserStorage();

		if (storage != null) {
			storage.refresh();
		}
	}

	private static final String KEY_FORECAST_VIEW = "KEY_FORECAST_VIEW";

	/**
	 * Parses the stored text as a decimal int. A missing key, non-numeric text and a failed load
	 * all return 0, so a caller cannot tell an unset view id from a stored 0.
	 */
	public int getForecastViewId() {
		synchronized (prefsStorageLock) {
			Storage prefs = getPrefsStorage();
			if (null == prefs) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return 0;
			} else {
				String temp = prefs.getString(KEY_FORECAST_VIEW);
				if (temp != null) {
					try {
						return Integer.parseInt(temp);
					} catch (Exception e) {
						return 0;
					}
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * The id is stored with String.valueOf, so 3 becomes "3", which getForecastViewId parses back.
	 */
	public void setForecastViewId(int id) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_FORECAST_VIEW, String.valueOf(id));
			}
		}
	}

	private static final String KEY_ADDITIONAL_DISPLAY_INDEX = "KEY_ADDITIONAL_DISPLAY_INDEX";

	/**
	 * Follows the same parse pattern as getForecastViewId but returns -1 for a failed load, a
	 * missing key or text that will not parse.
	 */
	public int getAdditionalDisplayIndex() {
		synchronized(prefsStorageLock) {
			Storage prefs = getPrefsStorage();
			if (null == prefs) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return -1;
			} else {
				String temp = prefs.getString(KEY_ADDITIONAL_DISPLAY_INDEX);
				if (temp != null) {
					try {
						return Integer.parseInt(temp);
					} catch (Exception e) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
	}

	public void setAdditionalDisplayIndex(int index) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_ADDITIONAL_DISPLAY_INDEX, String.valueOf(index));
			}
		}
	}

	private static final String KEY_UPDATE_TIME_INDEX = "KEY_UPDATE_TIME_INDEX";
	/**
	 * getCurrentUpdateTimeIndex returns this value when nothing usable is stored. It differs from
	 * the -1 and 0 fallbacks of the neighbouring getters, so callers must compare against this
	 * constant.
	 */
	public static final int VALUE_NOT_SET = -2;
	
	public int getCurrentUpdateTimeIndex() {
		synchronized(prefsStorageLock) {
			Storage prefs = getPrefsStorage();
			if (null == prefs) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return VALUE_NOT_SET;
			} else {
				String temp = prefs.getString(KEY_UPDATE_TIME_INDEX);
				if (temp != null) {
					try {
						return Integer.parseInt(temp);
					} catch (Exception e) {
						return VALUE_NOT_SET;
					}
				} else {
					return VALUE_NOT_SET;
				}
			}
		}
	}
	
	/**
	 * Any int is accepted and stored as text. Storing -2 would later read back the same as
	 * VALUE_NOT_SET.
	 */
	public void setCurrentUpdateTimeIndex(int index) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_UPDATE_TIME_INDEX, String.valueOf(index));
			}
		}
	}
	
	private static final String KEY_ASK_BEFORE_EXIT = "ask_before_exit";
	
	/**
	 * The flag is written as "1" or "0" rather than through the boolean putKeyValue overload,
	 * because getAskBeforeExit compares the raw text.
	 */
	public void setAskBeforeExit(boolean ask) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_ASK_BEFORE_EXIT, ask ? "1" : "0");
			}
		}
	}
	
	/**
	 * Only an exact "0" means false. A missing key, a failed load or any other text returns true;
	 * for example, a stored "false" returns true because it is not "0".
	 */
	public boolean getAskBeforeExit() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				String askBeforeExit = storage.getString(KEY_ASK_BEFORE_EXIT);
				
				if (askBeforeExit != null) {
					return !"0".equals(askBeforeExit);
				} else {
					return true;
				}
			}
		}
	}


	private static final String KEY_DEFAULT_DASHBOARD_ITEM = "KEY_DEFAULT_DASHBOARD_ITEM";
	
	/**
	 * Save the ID of the default dashboard item
	 * 
	 * @param item Integer following the pattern of the list of integers at the beginning of this class
	 */
	public void saveDefaultDashboardItem(int item) {
		// The id is written with Integer.toString so that getDefaultDashboardItem can parse it
		// back; for example, DASHBOARD_MAPS is stored as "2".
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_DEFAULT_DASHBOARD_ITEM, Integer.toString(item));
			}
		}
	}
	
	/**
	 * Get the ID of the default dashboard item
	 * @return The default dashboard item ID or -1 if not set
	 */
	public int getDefaultDashboardItem() {
		// A missing key or a failed load returns -1. Unlike the earlier int getters, this method
		// catches no exception, so a stored value that is not a decimal integer makes
		// Integer.parseInt throw NumberFormatException to the caller.
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return -1;
			} else {
				String selectedDashboard = storage.getString(KEY_DEFAULT_DASHBOARD_ITEM);

				if (null == selectedDashboard) {
					return -1;
				} else {
					return Integer.parseInt(selectedDashboard);
				}
			}
		}
	}


	private static final String KEY_CURRENT_DASHBOARD_SELECTED = "dashboardSelected";

	/**
	 * Save the ID of the selected dashboard item
	 * @param item Integer following the pattern of the list of integers at the beginning of this class
	 */
	public void saveSelectedDashboardItem(int item) {
		// Saved under "dashboardSelected", separately from the default dashboard item, so the
		// current selection and the default are tracked independently.
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_CURRENT_DASHBOARD_SELECTED, Integer.toString(item));
			}
		}
	}
	
	/**
	 * Get the currently selected dashboard item's ID
	 */
	public int getSelectedDashboardItem() {
		// A missing key or a failed load returns 0, the same value as
		// DASHBOARD_CURRENT_CONDITIONS. As in getDefaultDashboardItem, non-numeric stored text
		// throws NumberFormatException.
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return 0;
			} else {
				String selectedDashboard = storage.getString(KEY_CURRENT_DASHBOARD_SELECTED);

				if (null == selectedDashboard) {
					return 0;
				} else {
					return Integer.parseInt(selectedDashboard);
				}
			}
		}
	}

	// Units
	private static final String KEY_UNITS = "units";

	/**
	 * setUnits stores these codes under "units", and setWindUnits(boolean) reuses the same two
	 * strings for the wind key.
	 */
	private static final String UNITS_VALUE_STANDARD = "0";
	private static final String UNITS_VALUE_METRIC = "1";

	/**
	 * Metric is defined as anything that is not standard, so any stored value other than "0"
	 * counts as metric. That includes the "1" written by setUnits and any unexpected text.
	 */
	public boolean isMetric() {
		return !isStandard();
	}

	/**
	 * Compares the stored text with "0". When nothing is stored, the result comes from
	 * DEFAULT_UNITS, which is also "0", so an unset preference reads as standard and a failed load
	 * returns the same true.
	 */
	public boolean isStandard() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				String units = storage.getString(KEY_UNITS);
				if (units != null) {
					return UNITS_VALUE_STANDARD.equals(units);
				} else {
					return UNITS_VALUE_STANDARD.equals(DEFAULT_UNITS);
				}
			}
		}
	}

	private static final String KEY_UNITS_WIND = "units_wind";
	private static final String DEFAULT_UNITS = "0";
	private static final String DEFAULT_WIND_UNITS = "0";

	/**
	 * Parses the wind code and compares it with PARAM_WIND_UNITS_VAL_KNOTS (2). A missing key or a
	 * failed load returns false, and non-numeric stored text makes parseInt throw
	 * NumberFormatException.
	 */
	public boolean isWindKnots() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return false;
			} else {
				String windUnits = storage.getString(KEY_UNITS_WIND);
				if (windUnits != null) {
					return Integer.parseInt(windUnits)  == PreferencesManager.PARAM_WIND_UNITS_VAL_KNOTS;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Works like isWindKnots but tests for code 1. setWindUnits(false) writes "1", so after that
	 * call this method returns true.
	 */
	public boolean isWindMetric() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return false;
			} else {
				String windUnits = storage.getString(KEY_UNITS_WIND);
				if (windUnits != null) {
					return Integer.parseInt(windUnits)  == PreferencesManager.PARAM_WIND_UNITS_VAL_METRIC;
				} else {
					return false;
				}
			}
		}
	}
	
	/**
	 * Tests for code 0. When no value is stored, the result is
	 * DEFAULT_WIND_UNITS.equals(DEFAULT_UNITS), and both are "0", so the method returns true. A
	 * stored code outside 0 to 2, such as 5, makes isWindStandard, isWindMetric and isWindKnots
	 * all return false.
	 */
	public boolean isWindStandard() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				String windUnits = storage.getString(KEY_UNITS_WIND);
				if (windUnits != null) {
					return Integer.parseInt(windUnits) == PreferencesManager.PARAM_WIND_UNITS_VAL_ENGLISH;
				} else {
					return DEFAULT_WIND_UNITS.equals(DEFAULT_UNITS);
				}
			}
		} 
	}
	
	/**
	 * Returns the raw stored code and falls back to PARAM_WIND_UNITS_VAL_ENGLISH when the code is
	 * unset or the load fails. The code is not range-checked, so a stored 7 comes back as 7, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int getWindType() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return PARAM_WIND_UNITS_VAL_ENGLISH;
			} else {
				String windUnits = storage.getString(KEY_UNITS_WIND);
				if (windUnits != null) {
					return Integer.parseInt(windUnits);
				} else {
					return PARAM_WIND_UNITS_VAL_ENGLISH;
				}
			}
			
		}
	}

	private static final String KEY_SHOW_ALERTS_IN_MESSAGE_INBOX = "KEY_SHOW_ALERTS_IN_MESSAGE_INBOX";
	
	/**
	 * Reads the flag through the Storage boolean getter with true as the default, so the inbox
	 * option stays on until it is explicitly turned off. A failed load returns the same true.
	 */
	public boolean getShowAlertsInMessageInbox() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				return storage.getBoolean(KEY_SHOW_ALERTS_IN_MESSAGE_INBOX, true);
			}
		}
	}

	public void setShowAlertsInMessageInbox(boolean active) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_SHOW_ALERTS_IN_MESSAGE_INBOX, active);
			}
		}
	}

	private static final String KEY_SHOW_ALERTS_IN_CALENDAR = "KEY_SHOW_ALERTS_IN_CALENDAR";
	
	/**
	 * Returns false both when the flag is unset and when the storage fails to load, so calendar
	 * display is off until a caller enables it.
	 */
	public boolean getShowAlertsInCalendar() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return false;
			} else {
				return storage.getBoolean(KEY_SHOW_ALERTS_IN_CALENDAR, false);
			}
		}
	}

	public void setShowAlertsInCalendar(boolean active) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_SHOW_ALERTS_IN_CALENDAR, active);
			}
		}
	}


	// ------------- Alert Management ---------------
	private static final String KEY_GLOBAL_ALERTS_ENABLED = "global_alerts_enabled";
	private static final String KEY_GLOBAL_ALERTS_LEVEL = "global_alerts_level";
	private static final String KEY_PERMISSIONS_CHECKED = "KEY_PERMISSIONS_CHECKED";

	/**
	 * Global alerts count as enabled when the flag is unset and also when the preferences storage
	 * cannot be loaded.
	 */
	public boolean getGlobalAlertSetting() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				return storage.getBoolean(KEY_GLOBAL_ALERTS_ENABLED, true);
			}
		}
	}
	
	public void setGlobalAlertSetting(boolean active) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_GLOBAL_ALERTS_ENABLED, active);
			}
		}
	}

	/**
	 * The two fallbacks differ. A failed load reports that permissions have been checked, while an
	 * unset key on a loaded storage reports that they have not.
	 */
	public boolean havePermissionsBeenChecked()
	{
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return true;
			} else {
				return storage.getBoolean(KEY_PERMISSIONS_CHECKED, false);
			}
		}
	}

	public void setPermissionsChecked(boolean checked) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_PERMISSIONS_CHECKED, checked);
			}
		}
	}
	
	private static final String KEY_APPLICATION_ALERT_STATE = "application_alert_state";
	private static final String KEY_ALERT_SERVICE_ACTIVE = "KEY_ALERT_SERVICE_ACTIVE";

	/**
	 * Reads the application alert state flag written by setAlertState. The method returns false
	 * when the flag is unset or the storage fails to load.
	 */
	public boolean getAlertState() {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return false;
			} else {
				return storage.getBoolean(KEY_APPLICATION_ALERT_STATE, false);
			}
		}
	}

	
	/**
	 * Writes a flag stored apart from the application alert state. The two keys are independent,
	 * and neither setter changes the other.
	 */
	public void setAlertServiceActive(boolean active) {
		synchronized(prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_ALERT_SERVICE_ACTIVE, active);
			}
		}
	}

	/**
	 * The fallbacks differ here too. A failed load returns false, but an unset key on a loaded
	 * storage returns true.
	 */
	public boolean isAlertServiceActive( ){
		synchronized(prefsStorageLock){
			Storage storage = getPrefsStorage();
			if(null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return false;
			} else {
				return storage.getBoolean(KEY_ALERT_SERVICE_ACTIVE, true);
			}
		}
	}
	
	public void setAlertState(boolean active) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_APPLICATION_ALERT_STATE, active);
			}
		}
	}
	
	public static final int ALERT_SETTING_NONE = 0;
	
	public static final int ALERT_SETTING_AUDIO = 1;
	
	public static final int ALERT_SETTING_VISUAL = 2;
	
	/**
	 * The combined value 3 is AUDIO (1) ORed with VISUAL (2), so each part can be tested with a
	 * bitwise AND.
	 */
	public static final int ALERT_SETTING_AUDIO_AND_VISUAL = 3;

	/**
	 * The levels are consecutive from LOW (0) to HIGH (2), which lets setGlobalAlertLevel accept
	 * them with a single range check.
	 */
	public static final int ALERT_LEVEL_LOW = 0;
	
	public static final int ALERT_LEVEL_MED = 1;
	
	public static final int ALERT_LEVEL_HIGH = 2;

	/**
	 * getGlobalAlertLevelAsString returns these display strings for levels 0, 1 and 2.
	 */
	public static final String ALERT_STRING_LOW = "Low";
	public static final String ALERT_STRING_MED = "Medium";
	public static final String ALERT_STRING_HIGH = "High";
	
	/**
	 * Saves the global alert level
	 * <br><br>Only accepts the following integers:</br></br>
	 * <ul>
	 * <li>0 = ALERT_LEVEL_LOW</li>
	 * <li>1 = ALERT_LEVEL_MED</li>
	 * <li>2 = ALERT_LEVEL_HIGH</li>
	 * </ul>
	 * 
	 * @param level The alert level to set
	 */
	public void setGlobalAlertLevel(int level) {
		// Only accept the three constant values
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				// An out-of-range level is dropped without a log entry and without changing
				// storage. For example, a call with 3 or -1 leaves the previously saved level in
				// place.
				if (level >= ALERT_LEVEL_LOW && level <= ALERT_LEVEL_HIGH) {
					storage.putKeyValue(KEY_GLOBAL_ALERTS_LEVEL, Integer.toString(level));
				}
			}
		}
	}
	
	
	/**
	 * Return the global alert level set in the application
	 * <br><br>Will return the following integers:</br></br>
	 * <ul>
	 * <li>0 = ALERT_LEVEL_LOW</li>
	 * <li>1 = ALERT_LEVEL_MED</li>
	 * <li>2 = ALERT_LEVEL_HIGH</li>
	 * </ul>
	 * @return The alert level present in the application
	 */
	public int getGlobalAlertLevel() {
		// An unset level or a failed load reads as ALERT_LEVEL_HIGH (2). A stored value is
		// returned as parsed, without the range check the setter applies, and non-numeric text
		// throws NumberFormatException.
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
				return ALERT_LEVEL_HIGH;
			} else {
				String alertLevel = storage.getString(KEY_GLOBAL_ALERTS_LEVEL);
				if (alertLevel == null) {
					return ALERT_LEVEL_HIGH;
				} else {
					return Integer.parseInt(alertLevel);
				}
			}
		}
	}
	

	/**
	 * Return the global alert level set in the application as a String
	 * <br><br>Will return the following Strings:</br></br>
	 * <ul>
	 * <li>Low = ALERT_LEVEL_LOW</li>
	 * <li>Medium = ALERT_LEVEL_MED</li>
	 * <li>High = ALERT_LEVEL_HIGH</li>
	 * </ul>
	 * @return The alert level present in the application
	 */
	public String getGlobalAlertLevelAsString() {
		// The level is mapped through the switch, and any level outside 0 to 2 leaves the empty
		// string. With nothing saved, the level reads as HIGH, so the result is "High".
		int alertLevel = this.getGlobalAlertLevel();
		String toReturn = "";
		
		switch(alertLevel) {
		case ALERT_LEVEL_LOW:
			toReturn = ALERT_STRING_LOW;
			break;
		case ALERT_LEVEL_MED:
			toReturn = ALERT_STRING_MED;
			break;
		case ALERT_LEVEL_HIGH:
			toReturn = ALERT_STRING_HIGH;
			break;
		}
		
		return toReturn;
	}
	

	/**
	 * Sets whether units are English or metric
	 * @param standard True if Units are to be set in English
	 */
	public void setUnits(boolean standard) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				// Writes "0" for standard and "1" for metric under the units key. isStandard reads
				// "0" as standard, and isMetric treats every other value as metric.
				if (standard) {
					storage.putKeyValue(KEY_UNITS, UNITS_VALUE_STANDARD);
				} else {
					storage.putKeyValue(KEY_UNITS, UNITS_VALUE_METRIC);
				}
			}
		}
	}

	/**
	 * Sets whether wind units are standard or metric.
	 * 
	 * @param standard True if wind units are to be set to standard
	 */
	public void setWindUnits(boolean standard) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				// Maps true to "0" (PARAM_WIND_UNITS_VAL_ENGLISH) and false to "1"
				// (PARAM_WIND_UNITS_VAL_METRIC), so this overload cannot select knots.
				if (standard) {
					storage.putKeyValue(KEY_UNITS_WIND, UNITS_VALUE_STANDARD);
				} else {
					storage.putKeyValue(KEY_UNITS_WIND, UNITS_VALUE_METRIC);
				}
			}
		}
	}

	/**
	 * Sets the wind unit type.
	 * 
	 * @param unitType One of the PARAM_WIND_UNITS_VAL_* values
	 */
	public void setWindUnits(int unitType) {
		synchronized (prefsStorageLock) {
			Storage storage = getPrefsStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				// Any int is stored as text without a range check. A value outside the
				// PARAM_WIND_UNITS_VAL_* codes makes all three isWind* checks return false, while
				// getWindType returns the value unchanged.
				storage.putKeyValue(KEY_UNITS_WIND, String.valueOf(unitType));
			}
		}
	}

	public Hashtable getAlertNames() {
		// Builds a new table on every call that maps Integer alert codes to English display names;
		// nothing is cached or read from storage. Several codes share a name: 27, 408 and 409 all
		// map to "Tsunami Watch / Warning", and 35, 38 and 40 all map to "Severe Local Storm
		// Watch". Lookups must use Integer keys, because keys of another boxed type never match.
		Hashtable english = new Hashtable();

		english.put(new Integer(34), "Marine Weather Statement");
		english.put(new Integer(22), "Lakeshore Warning Statement");
		english.put(new Integer(31), "Flash Flood Statement");
		english.put(new Integer(27), "Tsunami Watch / Warning");
		english.put(new Integer(81), "Winter Storm Warning");
		english.put(new Integer(2), "Coastal Flood Warning");
		english.put(new Integer(32), "Flood Statement");
		english.put(new Integer(39), "Watch by County Outline");
		english.put(new Integer(28), "Coastal Flood Watch");
		english.put(new Integer(104), "Air Quality Alert");
		english.put(new Integer(37), "Severe Weather Statement");
		english.put(new Integer(408), "Tsunami Watch / Warning");
		english.put(new Integer(312), "Nuclear Power Plant Warning");
		english.put(new Integer(402), "Tropical Cyclone Update");
		english.put(new Integer(29), "Coastal Flood Statement");
		english.put(new Integer(313), "Radiological Hazard Warning");
		english.put(new Integer(286), "Tropical Storm Warning");
		english.put(new Integer(230), "Hazardous Weather Outlook");
		english.put(new Integer(407), "Wind Speed Probabilities");
		english.put(new Integer(30), "Flash Flood Watch");
		english.put(new Integer(262), "Local Storm Report");
		english.put(new Integer(161), "High Surf Warning");
		english.put(new Integer(406), "Tropical Weather Discussion");
		english.put(new Integer(103), "Dust Storm Warning");
		english.put(new Integer(300), "Administrative Message");
		english.put(new Integer(201), "NBC StormCenter Update");
		english.put(new Integer(21), "Flood Warning");
		english.put(new Integer(38), "Severe Local Storm Watch");
		english.put(new Integer(122), "Winter Storm Watch");
		english.put(new Integer(308), "Hazardous Materials Warning");
		english.put(new Integer(181), "Tornado Watch");
		english
				.put(new Integer(222), "Tropical Cyclone Watches and Warnings");
		english.put(new Integer(221), "Local Forecast");
		english.put(new Integer(403), "Tropical Disturbance Statement");
		english.put(new Integer(405), "Monthly Tropical Weather Summary");
		english.put(new Integer(314), "Shelter In Place Warning");
		english.put(new Integer(35), "Severe Local Storm Watch");
		english.put(new Integer(303), "Child Abduction Emergency");
		english.put(new Integer(182), "Severe Thunderstorm Watch");
		english.put(new Integer(281), "Extreme Wind Warning");
		english.put(new Integer(36), "Severe Local Storm Watch Area Outline");
		english.put(new Integer(282), "Hurricane Forecast Advisory");
		english.put(new Integer(315), "Volcano Warning");
		english.put(new Integer(283), "Hurricane Public Advisory");
		english.put(new Integer(311), "911 Telephone Outage Emergency");
		english.put(new Integer(310), "Local Area Emergency");
		english.put(new Integer(307), "Fire Warning");
		english.put(new Integer(25), "Severe Thunderstorm Warning");
		english.put(new Integer(26), "Tornado Warning");
		english.put(new Integer(183), "Winter Weather Advisory");
		english.put(new Integer(306), "Evacuation Immediate");
		english.put(new Integer(102), "Storm Warning Outline");
		english.put(new Integer(24), "Special Marine Warning");
		english.put(new Integer(261), "Storm Information");
		english.put(new Integer(202), "NOW Forecast");
		english.put(new Integer(287), "Tropical Storm Watch");
		english.put(new Integer(285), "Hurrican Probabilities");
		english.put(new Integer(23), "Marine Advisory / Warning");
		english.put(new Integer(404), "Tropical Weather Outlook");
		english.put(new Integer(309), "Law Enforcement Warning");
		english.put(new Integer(3), "Flash Flood Warning");
		english.put(new Integer(180), "Civil Emergency Message");
		english.put(new Integer(400), "Tropical Rainfall Estimate");
		english.put(new Integer(241), "Fire Weather Message");
		english.put(new Integer(401), "Tropical Position Estimate");
		english.put(new Integer(304), "Civil Danger Warning");
		english.put(new Integer(33), "Hurricane Local Statement");
		english.put(new Integer(105), "Red Flag Warning");
		english.put(new Integer(301), "Avalanche Watch");
		english.put(new Integer(101), "Non Precipitation Advisory");
		english.put(new Integer(302), "Avalanche Warning");
		english.put(new Integer(40), "Severe Local Storm Watch");
		english.put(new Integer(409), "Tsunami Watch / Warning");
		english.put(new Integer(284), "Hurricane Discussion");
		english.put(new Integer(231), "Surf Zone Forecast");

		return english;
	}

	public void saveAlertSettings(Hashtable alertSettings) {
		synchronized (alertStorageLock) {
			Storage storage = getAlertStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load alert setting storage");
			} else {
				// Writes each entry to alert storage as decimal strings; for example, key 26 with
				// value 3 becomes "26" mapped to "3". Keys and values must both be Integer, or the
				// casts throw ClassCastException. The method only writes the keys it is given and
				// removes none, so settings already stored for other codes remain.
				Enumeration keys = alertSettings.keys();
				Integer key, value;

				while (keys.hasMoreElements()) {
					key = (Integer) keys.nextElement();
					value = (Integer) alertSettings.get(key);
					storage.putKeyValue(String.valueOf(key.intValue()), String
							.valueOf(value.intValue()));
				}
			}
		}
	}

	public Hashtable loadAlertSettings() {
		synchronized (alertStorageLock) {
			Storage storage = getAlertStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load alert setting storage");
			} else {
				// Rebuilds an Integer-to-Integer table from every key in alert storage, reversing
				// saveAlertSettings, so "26" mapped to "3" comes back as 26 mapped to 3. Every
				// stored key and value must be a decimal integer: one that is not makes parseInt
				// throw NumberFormatException out of the loop, and no table is returned.
				Hashtable alertSettings = new Hashtable();
				Enumeration keys = storage.keys();
				String stringKey;
				Integer key, value;

				while (keys.hasMoreElements()) {
					stringKey = (String) keys.nextElement();
					key = new Integer(Integer.parseInt(stringKey));
					value = new Integer(Integer.parseInt(storage
							.getString(stringKey)));
					alertSettings.put(key, value);
				}

				return alertSettings;
			}

			// This null is returned only when the alert storage fails to load. An empty storage
			// instead yields an empty table.
			return null;
		}
	}

	// Constants for ID
	// Partner ID
	private static final String KEY_PARTNER_ID = "partnerId";

	/**
	 * Returns whatever the command storage holds for the partner id, with no default applied.
	 */
	public String getPartnerId() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_PARTNER_ID);
			}
		}
	}

	public void setPartnerId(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the key instead of storing it. Otherwise the id is stored
			// exactly as given.
			if (newId == null) {
				storage.remove(KEY_PARTNER_ID);
			} else {
				storage.putKeyValue(KEY_PARTNER_ID, newId);
			}
		}
	}

	// Layer storage
	public void setPossibleLayers(Layer[] layers) {

		// Each non-null layer is serialized into one ten-field record and stored under its own id.
		// Saving a layer whose id already exists overwrites that record, and layers missing from
		// the array keep their old records. No lock is taken beyond the one inside
		// getLayerStorage.
		Storage storage = getLayerStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			if (layers != null) {
				for (int j = 0; j < layers.length; j++) {
					Layer overlay = layers[j];

					if (overlay != null) {
						// The field order must match what getPossibleLayers reads: id, user name,
						// order, animate flag, legend flag, active flag, max animation index,
						// world-wide flag, frame count and skip count, with flags written as "1"
						// or "0". For example, id "A", name "Radar", order 0, animating, with a
						// legend, active, max index 32, world-wide, 10 frames and skip 2 becomes
						// "A|Radar|0|1|1|1|32|1|10|2". No field may contain '|', or the later
						// fields shift when the record is split.
						String layerData = overlay.getId()
								+ "|"
								+ overlay.getUserName()
								+ "|"
								+ overlay.getOrder()
								+ "|"
								+ (overlay.canAnimate() ? "1" : "0")
								+ "|"
								+ (overlay.supportsLegend() ? "1" : "0")
								+ "|"
								+ (overlay.isActive() ? "1" : "0")
								+ "|"
								+ overlay.getMaxAnimationIndex() + "|"
								+ (overlay.isWorldWide() ? "1" : "0") + "|"
								+ (overlay.getNumAnimationFrames()) + "|"
								+ (overlay.getAnimationSkipCount());
						storage.putKeyValue(overlay.getId(), layerData);
					}
				}
			}
		}
	}

	public Layer[] getPossibleLayers() {

		Storage storage = getLayerStorage();
		Layer[] cleanedLayers;

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
			// A failed load returns null rather than an empty array.
			cleanedLayers = null;
		} else {
			Layer layerForList;
			Vector layerList = new Vector();
			Enumeration keys = storage.keys();
			String key, layerData;
			String[] layerDataSplit;
			String id, userName;
			int order;
			boolean canAnimate, supportsLegend, isActive, isWorldWide;
			int maxAnimationIndex;
			int numAnimationFrames;
			int animationSkipCount;

			// Every key in layer storage is visited, including the satellite map flag and the
			// lightning time span that share this storage. Their values are skipped by the length
			// check below as long as they split into fewer than six fields.
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				layerData = storage.getString(key);

				layerDataSplit = Storage.split(layerData, '|');

				// Six fields are the minimum this parser needs, and shorter records are ignored
				// rather than raising an error.
				if (layerDataSplit.length >= 6) {
					id = layerDataSplit[0];
					userName = layerDataSplit[1];
					try {
						// If the order does not parse, it falls back to 0, which can collide with
						// a layer that really has order 0 during placement below.
						order = Integer.parseInt(layerDataSplit[2]);
					} catch (Exception e) {
						order = 0;
					}
					canAnimate = "1".equals(layerDataSplit[3]);
					supportsLegend = "1".equals(layerDataSplit[4]);
					isActive = "1".equals(layerDataSplit[5]);

					// This 32 is the default when field 6 is missing or not numeric. A six-field
					// record makes layerDataSplit[6] throw ArrayIndexOutOfBoundsException, and the
					// empty catch absorbs it, leaving 32.
					maxAnimationIndex = 32;

					try {
						maxAnimationIndex = Integer
								.parseInt(layerDataSplit[6]);
					} catch (Exception e) {
					}

					// Records with fewer than eight fields default to world-wide.
					isWorldWide = true;

					if (layerDataSplit.length >= 8) {
						isWorldWide = "1".equals(layerDataSplit[7]);
					}

					numAnimationFrames = 0;
					animationSkipCount = 0;

					// Frame count and skip count are read only from records with ten or more
					// fields and otherwise stay 0. Unlike the earlier fields, a non-numeric value
					// here throws NumberFormatException out of getPossibleLayers.
					if (layerDataSplit.length >= 10) {
						numAnimationFrames = Integer
								.parseInt(layerDataSplit[8]);
						animationSkipCount = Integer
								.parseInt(layerDataSplit[9]);
					}

					layerForList = new Layer(id, userName, order, canAnimate,
							supportsLegend, isActive, maxAnimationIndex,
							isWorldWide, numAnimationFrames, animationSkipCount);

					layerList.addElement(layerForList);
				}
			}

			// Places each layer at the index given by its order, in an array as long as the number
			// of parsed layers. Orders outside 0 to size minus 1 are dropped, and when two layers
			// share an order only the later one in enumeration order remains. Example: parsed
			// orders 0, 2 and 5 give an array of length 3, with order 0 at index 0 and order 2 at
			// index 2, while order 5 is dropped.
			Layer[] layers = new Layer[layerList.size()];
			for (int j = 0; j < layerList.size(); j++) {
				Layer l = (Layer) layerList.elementAt(j);

				if (l.getOrder() >= 0 && l.getOrder() < layers.length) {
					layers[l.getOrder()] = l;
				}
			}

			// Drop empty slots left by layers without a valid order
			Vector cleanedLayerList = new Vector();
			for (int j = 0; j < layers.length; j++) {
				Layer layer = layers[j];
				if (layer != null) {
					cleanedLayerList.add(layer);
				}
			}

			// In the orders 0, 2 and 5 example, index 1 is empty, so the result holds two layers
			// sorted by order. A new array is built on every call.
			cleanedLayers = new Layer[cleanedLayerList.size()];
			cleanedLayerList.toArray(cleanedLayers);
		}

		return cleanedLayers;
	}

	/**
	 * Re-reads and re-parses all layer records on every call. It returns the first layer whose id
	 * equals the argument, or null when none matches.
	 */
	public Layer getLayer(String id) {
		Layer[] overlays = getPossibleLayers();
		Layer overlay;

		for (int i = 0; i < overlays.length; i++) {
			overlay = overlays[i];

			if (overlay.getId().equals(id)) {
				return overlay;
			}
		}

		return null;
	}

	/**
	 * Performs the same lookup as getLayer but returns only the layer's user name; an unknown id
	 * returns null.
	 */
	public String getLayerName(String id) {
		Layer[] overlays = getPossibleLayers();
		Layer overlay;

		for (int i = 0; i < overlays.length; i++) {
			overlay = overlays[i];

			if (overlay.getId().equals(id)) {
				return overlay.getUserName();
			}
		}

		return null;
	}

	/**
	 * The layer user storage is only checked to see that it loads. The result comes from
	 * getPossibleLayers: the lowest-order layer whose id is "52" or "Streamer_1_20000", or null
	 * when neither id is present.
	 */
	public Layer getRadarLayer() {
		Storage storage = getLayerUserStorage();
		Layer activeLayer;

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
			activeLayer = null;
		} else {
			Layer[] layers = getPossibleLayers();

			if (layers != null) {
				for (int i = 0; i < layers.length; i++) {
					if ("52".equals(layers[i].getId()) || "Streamer_1_20000".equals(layers[i].getId())) {
						return layers[i];
					}
				}
			}

			return null;
		}
		
		return activeLayer;
	}
	
	private static final String KEY_ACTIVE_LAYER_ID = "ActiveLayerID";
	private static final String KEY_ACTIVE_LAYER_NAME = "ActiveLayerName";

	/**
	 * The stored id decides among three cases. No stored id picks a default layer, the
	 * VALUE_NO_OVERLAY sentinel means the user chose none, and any other id is looked up among the
	 * possible layers.
	 */
	public Layer getActiveLayer() {
		Storage storage = getLayerUserStorage();
		Layer activeLayer;

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
			activeLayer = null;
		} else {
			String layerId = storage.getString(KEY_ACTIVE_LAYER_ID);

			if (layerId == null) {
				LogImpl.getLog().debug("No Layer Set - FIRST RUN");
				activeLayer = null;

				// FIRST RUN OF APP - So set layer to the correct type
				Layer[] layers = getPossibleLayers();
				// When there is no location manager or no current location, the location is
				// treated as US.
				boolean usLocation = true;

				if (LocationManager.getManager() == null || LocationManager.getManager().getCurrentLocation() == null) {

				} else {
					if (!LocationManager.getManager().getCurrentLocation().isUs()) {
						usLocation = false;
					}
				}

				// The default picked here is returned but never written back. Every call made
				// before setActiveLayer stores an id therefore repeats this selection, and an
				// empty or null layer list leaves the result null.
				if (layers != null && layers.length > 0) {
					// The loop does not stop at a match, so when several layers qualify, the one
					// with the highest order wins. Non-US locations look for "47" instead of "52",
					// and "Streamer_1_20000" qualifies in both cases.
					for (int i = 0; i < layers.length; i++) {
						if (usLocation) {
							if ("52".equals(layers[i].getId()) || "Streamer_1_20000".equals(layers[i].getId())) {
								activeLayer = layers[i];
							}
						} else {
							if ("47".equals(layers[i].getId()) || "Streamer_1_20000".equals(layers[i].getId())) {
								activeLayer = layers[i];
							}
						}
					}

					// No preferred layer found - fall back to the first one
					if (activeLayer == null) {
						// layers[0] is the lowest-order layer because getPossibleLayers returns
						// the layers sorted by order.
						activeLayer = layers[0];
					}
				}
			} else if (VALUE_NO_OVERLAY.equals(layerId)) {
				LogImpl.getLog().debug("No Layer Set - USER");
				// A layer the user explicitly cleared returns null, just as an unknown id does,
				// but the first-run default is not applied.
				activeLayer = null;
			} else {
				// USER SET THIS VALUE - Return it
				LogImpl.getLog().debug("Layer set - " + layerId);
				// A stored id that matches no current layer returns null rather than triggering
				// the first-run default.
				Layer[] layers = getPossibleLayers();

				if (layers != null) {
					for (int i = 0; i < layers.length; i++) {
						if (layerId.equals(layers[i].getId())) {
							return layers[i];
						}
					}
				}

				activeLayer = null;
			}
		}
		
		return activeLayer;
	}

	/**
	 * Looks the id up among the possible layers and passes the match to setActiveLayer(Layer). An
	 * id that matches no layer, including null, writes nothing, so the previous choice stays in
	 * place.
	 */
	public void setActiveLayer(String id) {
		Layer[] overlays = getPossibleLayers();
		Layer overlay;

		for (int i = 0; i < overlays.length; i++) {
			overlay = overlays[i];

			if (overlay.getId().equals(id)) {
				setActiveLayer(overlay);
				break;
			}
		}
	}

	/**
	 * Writes both the id and the user name. A null layer stores the VALUE_NO_OVERLAY sentinel with
	 * an empty name, which getActiveLayer reports as null without running the first-run default.
	 */
	public void setActiveLayer(Layer activeLayer) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load active layer storage");
		} else {
			if (activeLayer != null) {
				storage.putKeyValue(KEY_ACTIVE_LAYER_ID, activeLayer.getId());
				storage.putKeyValue(KEY_ACTIVE_LAYER_NAME, activeLayer.getUserName());
			} else {
				storage.putKeyValue(KEY_ACTIVE_LAYER_ID, VALUE_NO_OVERLAY);
				storage.putKeyValue(KEY_ACTIVE_LAYER_NAME, "");
			}
		}
	}

	// Map Settings

	private static final String KEY_MAP_ZOOM_LEVEL = "MapZoomLevel";

	/**
	 * Writes under the literal "KEY_MAP_TYPE", which has the same text as the KEY_MAP_TYPE
	 * constant that getMapType reads, so the two methods pair up only while the literal and the
	 * constant stay equal. No lock is held.
	 */
	public void setMapType(int mapType) {
		Storage storage = getPrefsStorage();

		if (storage != null) {
			storage.putKeyValue("KEY_MAP_TYPE", String.valueOf(mapType));
		}
	}
	
	private static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
	
	/**
	 * When nothing is stored, Integer.parseInt receives null and throws NumberFormatException. The
	 * catch turns that case, and any non-numeric text, into 0.
	 */
	public int getMapType() {
		int result = 0;
		try {
			Storage storage = getPrefsStorage();
			
			if (storage != null) {
				result = Integer.parseInt(storage.getString(KEY_MAP_TYPE));
			} 
		} catch (Exception e) {
		}
		return result;
	}
	
	private static final String KEY_MAP_SHOW_SATELLITE = "KEY_MAP_SHOW_SATELLITE";
	
	/**
	 * Stored in layer storage alongside the layer records rather than in layer user storage.
	 * getPossibleLayers sees this key too and skips it as long as its value splits into fewer than
	 * six fields.
	 */
	public void enableSatelliteMap(boolean enabled) {
		Storage storage = getLayerStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_SHOW_SATELLITE, enabled);
		}
	}
	
	/**
	 * Returns false when the flag is unset or the layer storage fails to load.
	 */
	public boolean isSatelliteMapEnabled() {
		boolean enabled = false;
		Storage storage = getLayerStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_SHOW_SATELLITE, false);
		}

		return enabled;
	}
	
	
	private static final String KEY_MAP_RADAR_LAYER = "RadarLayerState";
	/**
	 * The radar flag lives in layer user storage, which refresh() reloads.
	 */
	public void enableRadarLayer(boolean enabled) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_RADAR_LAYER, enabled);
		}
	}
	
	/**
	 * Radar is the only layer flag here that defaults to true, both when unset and when the
	 * storage fails to load. The satellite, station, alert and lightning layer flags all default
	 * to false.
	 */
	public boolean isRadarLayerEnabled() {
		boolean enabled = true;
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_RADAR_LAYER, true);
		}

		return enabled;
	}
	
	private static final String KEY_MAP_SATELLITE_LAYER = "SatelliteLayerState";
	
	/**
	 * Each enable/is pair from here on uses its own key in layer user storage. The setter writes
	 * the boolean overload, and the getter reads it back with a false default.
	 */
	public void enableSatelliteLayer(boolean enabled) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_SATELLITE_LAYER, enabled);
		}
	}
	
	public boolean isSatelliteLayerEnabled() {
		boolean enabled = false;
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_SATELLITE_LAYER, false);
		}

		return enabled;
	}
	
	private static final String KEY_MAP_STATION_LAYER = "StationLayerState";
	
	public void enableStationLayer(boolean enabled) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_STATION_LAYER, enabled);
		}
	}
	
	public boolean isStationLayerEnabled() {
		boolean enabled = false;
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_STATION_LAYER, false);
		}

		return enabled;
	}
	
	private static final String KEY_MAP_VECTOR_LAYER_ALERTS = "AlertsVectorLayerState";

	public void enableAlertVectorLayer(boolean enabled) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_VECTOR_LAYER_ALERTS, enabled);
		}
	}
	
	public boolean isAlertVectorLayerEnabled() {
		boolean enabled = false;
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_VECTOR_LAYER_ALERTS, false);
		}

		return enabled;
	}
	
	private static final String KEY_MAP_VECTOR_LAYER_LIGHTNING = "LightningVectorLayerState";
	
	public void enableLightningVectorLayer(boolean enabled) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_VECTOR_LAYER_LIGHTNING, enabled);
		}
	}
	
	public boolean isLightningVectorLayerEnabled() {
		boolean enabled = false;
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			enabled = storage.getBoolean(KEY_MAP_VECTOR_LAYER_LIGHTNING, false);
		}

		return enabled;
	}
	
	/**
	 * The zoom level is stored as text. A stored -1 cannot be told apart from the -1 that
	 * getMapZoomLevel returns for an unset value, text that will not parse or a failed load.
	 */
	public void setMapZoomLevel(int zoomLevel) {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load active layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_ZOOM_LEVEL, String.valueOf(zoomLevel));
		}
	}

	public int getMapZoomLevel() {
		Storage storage = getLayerUserStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load active layer storage");
			return -1;
		} else {
			String mapZoomLevel = storage.getString(KEY_MAP_ZOOM_LEVEL);

			if (mapZoomLevel != null) {
				try {
					return Integer.parseInt(mapZoomLevel);
				} catch (Exception e) {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

	private static final String KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN = "LightningTimeSpan";

	/**
	 * The time span is kept as a string and defaults to "1" when unset or when the storage fails
	 * to load. Nothing is parsed here, so whatever text setLightningTimeSpan stored comes back
	 * unchanged.
	 */
	public String getLightningTimeSpan()
	{
		Storage storage = getLayerStorage();
		String timespan;

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
			timespan = "1";
		} else {
			timespan = storage.getString(KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN);
			
			if (timespan == null) {
				timespan = "1";
			}
		}
		
		return timespan;
	}
	
	public void setLightningTimeSpan(String timespan)
	{
		// Written to layer storage, so getPossibleLayers also visits this key and skips it because
		// a value without '|' splits into one field.
		Storage storage = getLayerStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to load layer storage");
		} else {
			storage.putKeyValue(KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN, timespan);
		}
	}
	
	private static final String KEY_NUMBER_OF_SAVED_STATIONS = "numberOfSavedStations";
	private static final int DEFAULT_NUMBER_OF_SAVED_STATIONS = 10;

	/**
	 * Returns 10 when the value is unset, will not parse or the storage fails to load. A stored
	 * value is returned without any range check.
	 */
	public int getNumberOfSavedStationsAllowed() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return DEFAULT_NUMBER_OF_SAVED_STATIONS;
			} else {
				String numberOfSavedStationString = storage.getString(KEY_NUMBER_OF_SAVED_STATIONS);
				if (numberOfSavedStationString != null) {
					try {
						return Integer.parseInt(numberOfSavedStationString);
					} catch (Exception e) {
						return DEFAULT_NUMBER_OF_SAVED_STATIONS;
					}
				} else {
					return DEFAULT_NUMBER_OF_SAVED_STATIONS;
				}
			}
		}
	}

	public void setNumberOfSavedStationsAllowed(int newCount) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Any int is stored, including 0 or negative counts, and
			// getNumberOfSavedStationsAllowed returns it unchanged.
			storage.putKeyValue(KEY_NUMBER_OF_SAVED_STATIONS, String.valueOf(newCount));
		}
	}

	private static final String KEY_MAP_LAYER_OPACITY = "map_layer_opacity";
	private static final int DEFAULT_MAP_LAYER_OPACITY = 150;

	/**
	 * The fallbacks differ: a failed load returns 0, but an unset or non-numeric value returns
	 * DEFAULT_MAP_LAYER_OPACITY (150). No lock is held, unlike most preference accessors.
	 */
	public int getMapLayerOpacity() {
		Storage storage = getPrefsStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to preferences storage");
			return 0;
		} else {
			String opacityString = storage.getString(KEY_MAP_LAYER_OPACITY);
			if (opacityString != null) {
				try {
					return Integer.parseInt(opacityString);
				} catch (Exception e) {
					return DEFAULT_MAP_LAYER_OPACITY;
				}
			} else {
				return DEFAULT_MAP_LAYER_OPACITY;
			}
		}
	}

	public void setMapLayerOpacity(int opacity) {
		Storage storage = getPrefsStorage();

		if (null == storage) {
			LogImpl.getLog().error("Failed to preferences storage");
		}

		// The opacity is stored as text without a range check, so a value such as 300 reads back
		// as 300.
		storage.putKeyValue(KEY_MAP_LAYER_OPACITY, String.valueOf(opacity));
	}

	// Log level
	private static final String KEY_LOG_LEVEL = "logLevel";

	/**
	 * Gets the current log level for the application
	 * @return The log level for the ME application
	 */
	public int getLogLevel() {
		// Returns -1 when the value is unset, will not parse or the storage fails to load. The
		// local variable's name mentions saved stations, but it holds the log level text.
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return -1;
			} else {
				String numberOfSavedStationString = storage.getString(KEY_LOG_LEVEL);
				if (numberOfSavedStationString != null) {
					try {
						return Integer.parseInt(numberOfSavedStationString);
					} catch (Exception e) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
	}

	/**
	 * Sets the current log level to use for the ME application
	 * @param newLogLevel The log level to store
	 */
	public void setLogLevel(int newLogLevel) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Any int is stored, including -1, which then reads back the same as an unset level.
			storage.putKeyValue(KEY_LOG_LEVEL, String.valueOf(newLogLevel));
		}
	}
	
	// Links
	private static final String KEY_EMAIL_FEEDBACK = "emailFeedback";
	
	/**
	 * Gets the email address to use for feedback
	 * @return The stored email address or the default one
	 */
	public String getEmailFeedback() {
		// An unset address returns a built-in default, while a failed load returns null.
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				String toReturn = storage.getString(KEY_EMAIL_FEEDBACK);
				
				if (toReturn == null) {
					return "feedback@mail.example";
				} else {
					return toReturn;
				}
			}
		}
	}

	/**
	 * Sets the email address to use for feedback
	 * @param newId The new email address to set for feedback
	 */
	public void setEmailFeedback(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the key, so the next getEmailFeedback call returns the built-in
			// default again.
			if (newId == null) {
				storage.remove(KEY_EMAIL_FEEDBACK);
			} else {
				storage.putKeyValue(KEY_EMAIL_FEEDBACK, newId);
			}
		}
	}
	
	private static final String KEY_FORUM_LINK = "forumLink";

	/**
	 * Get the link to the forum
	 * @return The link to the forum
	 */
	public String getForumLink() {
		// No default is applied here: an unset link returns the storage's missing value, and a
		// failed load returns null.
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_FORUM_LINK);
			}
		}
	}
	
	/**
	 * Sets the URL link to the forum
	 * @param newId The new URL link for the forum
	 */
	public void setForumLink(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the forum link key rather than storing null.
			if (newId == null) {
				storage.remove(KEY_FORUM_LINK);
			} else {
				storage.putKeyValue(KEY_FORUM_LINK, newId);
			}
		}
	}
	
	private static final String KEY_FAQ_LINK = "faqLink";

	/**
	 * Gets the link to the FAQ
	 * @return The URL link to the FAQ
	 */
	public String getFaqLink() {
		// Like getForumLink, this returns the stored text or the storage's missing value, with
		// null on a failed load.
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_FAQ_LINK);
			}
		}
	}

	/**
	 * Sets a new link to the FAQ
	 * @param newId The new FAQ link to set
	 */
	public void setFaqLink(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the FAQ link key.
			if (newId == null) {
				storage.remove(KEY_FAQ_LINK);
			} else {
				storage.putKeyValue(KEY_FAQ_LINK, newId);
			}
		}
	}


	private static final String KEY_ADS_LINK = "adsLink";

	/**
	 * Gets the link for ads
	 * @return The URL link for ads to use
	 */
	public String getAdsLink() {
		// The ads link has no default, so an unset key passes through as the storage's missing
		// value.
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_ADS_LINK);
			}
		}
	}

	/**
	 * Sets a new URL link for ads
	 * @param newId The new URL link for ads
	 */
	public void setAdsLink(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the ads link key.
			if (newId == null) {
				storage.remove(KEY_ADS_LINK);
			} else {
				storage.putKeyValue(KEY_ADS_LINK, newId);
			}
		}
	}

	private static final String KEY_LAYER_ID = "layerId";

	/**
	 * Reads the "layerId" key from command storage. An unset key returns a fixed placeholder
	 * string, and a failed load returns null.
	 */
	public String getExodusClientId() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				String toReturn = storage.getString(KEY_LAYER_ID);
				
				if (toReturn == null) {
					return "YOUR_CLIENT_ID";
				} else {
					return toReturn;
				}
			}
		}
	}

	public void setExodusClientId(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the key, so the next read returns the placeholder again.
			if (newId == null) {
				storage.remove(KEY_LAYER_ID);
			} else {
				storage.putKeyValue(KEY_LAYER_ID, newId);
			}
		}
	}

	private static final String KEY_VIDEO_LINK = "videoLink";

	/**
	 * The video link has no default, and a failed load returns null.
	 */
	public String getVideoLink() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_VIDEO_LINK);
			}
		}
	}

	public void setVideoLink(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the video link key.
			if (newId == null) {
				storage.remove(KEY_VIDEO_LINK);
			} else {
				storage.putKeyValue(KEY_VIDEO_LINK, newId);
			}
		}
	}

	private static final String KEY_TILE_LINK = "tileLink";
	private static final String KEY_TILE_ANIMATION = "TileLinkAnimation";

	/**
	 * An unset tile link returns a built-in default URL, and null comes back only when the storage
	 * fails to load.
	 */
	public String getTileLink() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				String link = storage.getString(KEY_TILE_LINK);
				
				if (link == null) {
					return "http://tiles.example/DataService/GetTile_v2.aspx";
				} else {
					return link;
				}
			}
		}
	}

	/**
	 * The animation link has no default, so an unset key passes through as the storage's missing
	 * value.
	 */
	public String getTileAnimationLink() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_TILE_ANIMATION);
			}
		}
	}

	public void setTileLink(String newId) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the tile link key, so getTileLink falls back to its built-in
			// default. This setter does not touch the animation link key.
			if (newId == null) {
				storage.remove(KEY_TILE_LINK);
			} else {
				storage.putKeyValue(KEY_TILE_LINK, newId);
			}
		}
	}

	private static final String KEY_LATEST_VERSION = "LatestVersion";

	/**
	 * An unset value returns "1.0.0", and a failed load returns null. The version is handled only
	 * as text here and is never compared.
	 */
	public String getLatestVersion() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				String version = storage.getString(KEY_LATEST_VERSION);
				
				if (version == null) {
					return "1.0.0";
				} else {
					return version;
				}
			}
		}
	}
	
	public void setLatestVersion(String version) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (version == null) {
				storage.remove(KEY_LATEST_VERSION);
			} else {
				storage.putKeyValue(KEY_LATEST_VERSION, version);
			}
		}
	}

	private static final String KEY_APP_UPDATE_FILE_URL = "AppUpdateFileURL";
	
	/**
	 * An unset value returns the empty string, and a failed load returns null, so the two cases
	 * can be told apart.
	 */
	public String getAppUpdateFileURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				String updateLink = storage.getString(KEY_APP_UPDATE_FILE_URL);
				
				if (updateLink == null) {
					return "";
				} else {
					return updateLink;
				}
			}
		}
	}
	
	public void setAppUpdateFileURL(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the key, and the next read returns the empty string.
			if (link == null) {
				storage.remove(KEY_APP_UPDATE_FILE_URL);
			} else {
				storage.putKeyValue(KEY_APP_UPDATE_FILE_URL, link);
			}
		}
	}

	private static final String KEY_CONFIGURATION_URL = "ConfigurationURL";

	/**
	 * The configuration URL has no default, and a failed load returns null.
	 */
	public String getConfigurationURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_CONFIGURATION_URL);
			}
		}
	}
	
	public void setConfigurationURL(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_CONFIGURATION_URL);
			} else {
				storage.putKeyValue(KEY_CONFIGURATION_URL, link);
			}
		}
	}

	private static final String KEY_UPGRADE_LINK = "KEY_UPGRADE_LINK";

	/**
	 * This URL also has no default: the stored text, the storage's missing value, or null on a
	 * failed load.
	 */
	public String getUpgradeToEliteURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return null;
			} else {
				return storage.getString(KEY_UPGRADE_LINK);
			}
		}
	}
	
	public void setUpgradeToEliteURL(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_UPGRADE_LINK);
			} else {
				storage.putKeyValue(KEY_UPGRADE_LINK, link);
			}
		}
	} 

	// Command Last Update Time

	private static final String KEY_COMMAND_UPDATE_TIME = "commandUpdateTime";

	/**
	 * The time is stored as a decimal long. An unset value, text that will not parse and a failed
	 * load all return 0, so 0 cannot be told apart from an unset time.
	 */
	public long getCommandUpdateTime() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return 0;
			} else {
				String stringTime = storage.getString(KEY_COMMAND_UPDATE_TIME);

				if (stringTime == null) {
					return 0;
				} else {
					try {
						return Long.parseLong(stringTime);
					} catch (Exception e) {
						return 0;
					}
				}
			}
		}
	}

	/**
	 * The time is stored with String.valueOf(long), so 1500 becomes "1500", which
	 * getCommandUpdateTime parses back with Long.parseLong.
	 */
	public void setCommandUpdateTime(long time) {
		
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			} else {
				storage.putKeyValue(KEY_COMMAND_UPDATE_TIME, String.valueOf(time));
			}
		}
	}
	
	private static final String KEY_SPLASH = "SplashURL";
	
	/**
	 * Both an unset key and a failed load return the text "none" rather than null, so callers test
	 * for that string. setSplashUrl(null) removes the key, which brings "none" back.
	 */
	public String getSplashURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "none";
			} else {
				String updateLink = storage.getString(KEY_SPLASH);
				
				if (updateLink == null) {
					return "none";
				} else {
					return updateLink;
				}
			}
		}
	}
	
	public void setSplashUrl(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_SPLASH);
			} else {
				storage.putKeyValue(KEY_SPLASH, link);
			}
		}
	}
	
	private static final String KEY_BASE_TILE_TOKEN = "KEY_BASE_TILE_TOKEN";
	
	
	/**
	 * Uses the same "none" fallback as getSplashURL, for both an unset key and a failed load.
	 */
	public String getBaseTileTokenURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "none";
			} else {
				String updateLink = storage.getString(KEY_BASE_TILE_TOKEN);
				
				if (updateLink == null) {
					return "none";
				} else {
					return updateLink;
				}
			}
		}
	}
	
	
	public void setBaseTileTokenUrl(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_BASE_TILE_TOKEN);
			} else {
				storage.putKeyValue(KEY_BASE_TILE_TOKEN, link);
			}
		}
	}
	
	private static final String KEY_BASE_TILE_LINK = "KEY_BASE_TILE_LINK";
	
	
	/**
	 * Also returns "none" when the base tile link is unset or the storage cannot be loaded.
	 */
	public String getBaseTileLinkURL() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "none";
			} else {
				String updateLink = storage.getString(KEY_BASE_TILE_LINK);
				
				if (updateLink == null) {
					return "none";
				} else {
					return updateLink;
				}
			}
		}
	}
	
	
	public void setBaseTileLinkUrl(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_BASE_TILE_LINK);
			} else {
				storage.putKeyValue(KEY_BASE_TILE_LINK, link);
			}
		}
	}
	
	private static final String KEY_COMPOSED_IMAGE_LINK = "KEY_COMPOSED_IMAGE_LINK";
	
	/**
	 * Returns "none" for both an unset key and a failed load, following the splash and base tile
	 * getters.
	 */
	public String getComposedImageLink() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "none";
			} else {
				String imageLink = storage.getString(KEY_COMPOSED_IMAGE_LINK);
				
				if (imageLink == null) {
					return "none";
				} else {
					return imageLink;
				}
			}
		}
	}
	
	
	public void setComposedImageLink(String link) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_COMPOSED_IMAGE_LINK);
			} else {
				storage.putKeyValue(KEY_COMPOSED_IMAGE_LINK, link);
			}
		}
	}
	
	private static final String KEY_LOCATOR_DOWNLOAD_LINK = "KEY_LOCATOR_DOWNLOAD_LINK";

	/**
	 * Returns the empty string both when the URL is unset and when the storage fails to load.
	 */
	public String getLocatorDownloadURL()
	{
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "";
			} else {
				String url = storage.getString(KEY_LOCATOR_DOWNLOAD_LINK);
				if (url == null) {
					return "";
				} else {
					return url;
				}
			}
		}
	}
	
	public void setLocatorDownloadURL(String link)
	{
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (link == null) {
				storage.remove(KEY_LOCATOR_DOWNLOAD_LINK);
			} else {
				storage.putKeyValue(KEY_LOCATOR_DOWNLOAD_LINK, link);
			}
		}
	}
	
	private static final String KEY_OMNITURE_SUITE = "KEY_OMNITURE_SUITE";
	
	/**
	 * A failed load returns the empty string, while an unset suite returns a fixed placeholder
	 * name.
	 */
	public String getOmnitureSuite()
	{
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "";
			} else {
				String suite = storage.getString(KEY_OMNITURE_SUITE);
				
				if (suite == null) {
					return "YOUR_OMNITURE_SUITE";
				} else {
					return suite;
				}
			}
		}
	}
	
	public void setOmnitureSuite(String suite)
	{
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			if (suite == null) {
				storage.remove(KEY_OMNITURE_SUITE);
			} else {
				storage.putKeyValue(KEY_OMNITURE_SUITE, suite);
			}
		}
	}

	private static final String KEY_CREATIVE_LINK = "KEY_CREATIVE_LINK";

	/**
	 * A failed load returns the empty string, but an unset key passes through as the storage's
	 * missing value, which the other getters here check against null.
	 */
	public String getCreativeLink() {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
				return "";
			} else {
				return storage.getString(KEY_CREATIVE_LINK);
			}
		}
	}

	public void setCreativeLink(String url) {
		synchronized (commandStorageLock) {
			Storage storage = getCommandStorage();

			if (null == storage) {
				LogImpl.getLog().error("Failed to load command storage");
			}

			// Passing null removes the creative link key, so the next read returns the storage's
			// missing value.
			if (url == null) {
				storage.remove(KEY_CREATIVE_LINK);
			} else {
				storage.putKeyValue(KEY_CREATIVE_LINK, url);
			}
		}
	}


}
