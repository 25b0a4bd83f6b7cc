/*
 * Shows and edits the settings of one home-screen widget: refresh interval, location, temperature
 * and wind units, and the clock app the widget opens. onCreate looks up the widget descriptor by
 * the id in the launching intent and builds the preference screen, and each preference keeps its
 * value in the default SharedPreferences under a resource key. Summaries are rebuilt from those
 * stored values and the descriptor after preference changes, shared-preference changes, a
 * LocationSelectedEvent, or a location-list or other result that sets a location. onPause copies
 * the unit choices into the library PreferencesManager and, when they differ or
 * updateGlobalService is set, clears the data cache and sends a background-update broadcast to
 * this app's own package.
 */
package com.aws.android.tsunami.preferences;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationSelectedEvent;
import com.aws.android.lib.location.LocationListActivity;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.clock.ClockPackageFinderActivity;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.Debug;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.data.DataManager;

public class TsunamiPreferencesActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener,
		OnSharedPreferenceChangeListener, EventReceiver {

	/**
	 * Kept as fields because setPreferenceSummaries reads their entries and sets their summaries
	 * on every refresh.
	 */
	private ListPreference widgetUpdateTimePref;
	private ListPreference widgetUnitsPref;
	private ListPreference widgetWindUnitsPref;
	private Preference widgetLocationPref;
	private Preference widgetClockApplicationPref;
	/**
	 * Descriptor of the widget being configured. It can be null when the manager has no widget for
	 * the id; the location and clock summaries then fall back to plain text.
	 */
	private WidgetDescriptor widget;
	/**
	 * Taken from the launching intent, 0 when the extra is absent, and passed on to the location
	 * list and the clock chooser.
	 */
	private int appWidgetId;
	/**
	 * Set by onPreferenceChange and setWidgetLocation and read in onPause, where it forces the
	 * cache clear and broadcast even if no unit changed.
	 */
	private boolean updateGlobalService = false;
	private CheckBoxPreference worldClockPreference;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets handleEvent receive location selections. onDestroy removes it again.
		EventGenerator eg = EventGenerator.getGenerator();
		if (eg != null) {
			eg.addEventReceiver(this);
		}
		appWidgetId = getIntent().getIntExtra(
				getString(R.string.intent_extra_widget_id), 0);
		widget = WidgetManager.getManager().getWidget(appWidgetId);

		// The widget must already be looked up here, since the location default value and the
		// first summaries read it.
		setPreferenceScreen(createPreferenceHierarchy());

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Looked up again because the location list or clock chooser may have saved changes to the
		// widget while this activity was paused.
		widget = WidgetManager.getManager().getWidget(appWidgetId);

		SharedPreferences androidPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (androidPrefs != null) {
			// onPause unregisters this listener, so it is registered again on every resume.
			androidPrefs.registerOnSharedPreferenceChangeListener(this);
		}
		setPreferenceSummaries();

	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// setPreferenceSummaries uses all four preference fields, so it must run only after every
		// create method has set them.
		createUpdateTimePrefs(root);
		createLocationPrefs(root);
		createUnitsPrefs(root);
		createClockApplicationPrefs(root);
		setPreferenceSummaries();

		SharedPreferences androidPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (androidPrefs != null) {
			androidPrefs.registerOnSharedPreferenceChangeListener(this);
		}

		return root;
	}

	private void createUpdateTimePrefs(PreferenceScreen root) {

		// Create a category for background preferences.
		PreferenceCategory mapUpdatesCategory = new PreferenceCategory(this);
		mapUpdatesCategory.setTitle(getString(R.string.prefs_bgupdate_title));
		root.addPreference(mapUpdatesCategory);

		// update time.
		widgetUpdateTimePref = new ListPreference(this);

		// Debug mode uses a separate entries array; setPreferenceSummaries picks the same array,
		// so a stored value's index points to the matching label.
		if (Debug.getInstance().isDebug()) {
			widgetUpdateTimePref
					.setEntries(R.array.prefs_debug_update_time_list);
			widgetUpdateTimePref
					.setEntryValues(R.array.prefs_debug_update_time_list_values);
		} else {
			widgetUpdateTimePref.setEntries(R.array.prefs_update_time_list);
			widgetUpdateTimePref
					.setEntryValues(R.array.prefs_update_time_list_values);
		}
		widgetUpdateTimePref.setKey(getString(R.string.prefs_widget_update_key));
		widgetUpdateTimePref.setTitle(R.string.prefs_ongoing_update_title);
		// The same default string is used when setPreferenceSummaries reads this key, so an unset
		// value still resolves to a list entry.
		widgetUpdateTimePref.setDefaultValue("3600000");
		widgetUpdateTimePref.setOnPreferenceChangeListener(this);
		mapUpdatesCategory.addPreference(widgetUpdateTimePref);

	}

	private void createLocationPrefs(PreferenceScreen root) {
		// Create a category for location preferences.
		PreferenceCategory locationCategory = new PreferenceCategory(this);
		locationCategory.setTitle(R.string.prefs_widget_location_title);
		root.addPreference(locationCategory);
		widgetLocationPref = new Preference(this);
		widgetLocationPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference arg0) {
						Intent widgetLocationIntent = new Intent(
								TsunamiPreferencesActivity.this,
								LocationListActivity.class);
						widgetLocationIntent.putExtra(
								getString(R.string.intent_extra_widget_id),
								appWidgetId);
						widgetLocationIntent.putExtra(
								getString(R.string.called_from_app), false);
						// Request code 456 is the one onActivityResult checks for.
						startActivityForResult(widgetLocationIntent, 456);
						return true;
					}
				});
		widgetLocationPref.setTitle(R.string.location);
		widgetLocationPref.setOnPreferenceChangeListener(this);
		widgetLocationPref.setKey(getString(R.string.prefs_widget_location_key));
		// The default is the username of the widget's current location, or empty when there is no
		// widget or no location.
		if (widget == null || widget.getLocation() == null) {
			widgetLocationPref.setDefaultValue("");
		} else {
			widgetLocationPref.setDefaultValue(widget.getLocation()
					.getUsername());
		}
		locationCategory.addPreference(widgetLocationPref);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever the result code is. If saved locations exist and the widget has no
		// location, or its location id no longer resolves, the widget falls back to the location
		// at index 0. For example, a widget on a deleted location with two locations left gets
		// index 0.
		if (requestCode == 456 && widget != null) {
			if (LocationManager.getManager().getNumOfSavedLocations() > 0) {
				if (widget.getLocation() == null
						|| LocationManager.getManager().getLocation(
								widget.getLocation().getId()) == null) {
					Location loc = LocationManager
							.getManager().getLocationByIndex(0);
					if (loc != null) {
						setWidgetLocation(widget.getWidgetId(),
								loc.getIndex());
					}
				}
			}
		}
	}

	private void createUnitsPrefs(PreferenceScreen root) {

		// Create a category for units preferences.
		PreferenceCategory unitsCategory = new PreferenceCategory(this);
		unitsCategory.setTitle(getString(R.string.prefs_units));
		root.addPreference(unitsCategory);

		widgetUnitsPref = new ListPreference(this);

		// Entries and values share one array, so the stored value is the shown text itself.
		// getUnits puts it straight into the summary, and onPause compares it with
		// prefs_units_english.
		widgetUnitsPref.setEntries(R.array.prefs_units_list);
		widgetUnitsPref.setEntryValues(R.array.prefs_units_list);
		widgetUnitsPref.setDialogTitle(R.string.prefs_units_title);
		widgetUnitsPref.setKey(getString(R.string.prefs_units_key));
		widgetUnitsPref.setTitle(R.string.prefs_temp_units);
		widgetUnitsPref
				.setDefaultValue(getString(R.string.prefs_units_english));
		widgetUnitsPref.setOnPreferenceChangeListener(this);
		unitsCategory.addPreference(widgetUnitsPref);

		widgetWindUnitsPref = new ListPreference(this);

		widgetWindUnitsPref.setEntries(R.array.prefs_wind_units_list);
		widgetWindUnitsPref.setEntryValues(R.array.prefs_wind_units_list);
		widgetWindUnitsPref.setDialogTitle(R.string.prefs_units_title);
		widgetWindUnitsPref.setKey(getString(R.string.prefs_units_wind_key));
		widgetWindUnitsPref.setTitle(R.string.prefs_units_wind_units);
		widgetWindUnitsPref.setDefaultValue(getString(R.string.prefs_units_mph));
		// No change listener is set on the wind preference; its summary is refreshed through the
		// shared-preference listener instead.
		unitsCategory.addPreference(widgetWindUnitsPref);
	}

	private void createClockApplicationPrefs(PreferenceScreen root) {
		PreferenceCategory clockCategory = new PreferenceCategory(this);
		clockCategory.setTitle(R.string.prefs_widget_clock_title);
		root.addPreference(clockCategory);

		widgetClockApplicationPref = new Preference(this);
		widgetClockApplicationPref.setTitle(getString(R.string.clock));
		widgetClockApplicationPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference arg0) {
						Intent alarmChooserIntent = new Intent(
								TsunamiPreferencesActivity.this,
								ClockPackageFinderActivity.class);
						// This intent carries the id under the standard AppWidgetManager extra
						// instead of intent_extra_widget_id.
						alarmChooserIntent.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetId);
						alarmChooserIntent
								.putExtra(
										getString(R.string.intent_extra_launch_clock),
										false);
						// Started without a result; onResume re-reads the widget so the summary
						// shows the chosen clock.
						startActivity(alarmChooserIntent);
						return true;
					}
				});
		widgetClockApplicationPref.setOnPreferenceChangeListener(this);
		widgetClockApplicationPref
				.setKey(getString(R.string.prefs_widget_clock_key));
		clockCategory.addPreference(widgetClockApplicationPref);
	}

	private void setPreferenceSummaries() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// set the location summary.
		String prefsSummary = "";
		String summary = "";

		// With no widget the location summary is a single space; otherwise it is the label
		// followed by the location's string form.
		prefsSummary = " ";
		if (widget != null) {
			prefsSummary = getString(R.string.prefs_ongoing_location_summary)
					+ " " + widget.getLocation();
		}
		widgetLocationPref.setSummary(prefsSummary);

		prefsSummary = "";
		String key = preferences.getString(
				getString(R.string.prefs_widget_update_key),
				"3600000");
		// findIndexOfValue gives -1 for a value not in the entry values, and the bounds check
		// below then leaves the summary empty.
		int index = widgetUpdateTimePref.findIndexOfValue(key);
		String[] options = getResources().getStringArray(
				R.array.prefs_update_time_list);
		if (Debug.getInstance().isDebug()) {
			options = getResources().getStringArray(
					R.array.prefs_debug_update_time_list);
		}
		if (index >= 0 && index < options.length) {
			prefsSummary += getString(R.string.prefs_ongoing_update_summary)
					+ " " + options[index];
		}
		widgetUpdateTimePref.setSummary(prefsSummary);

		summary = getString(R.string.prefs_units_summary) + " " + this.getUnits();
		widgetUnitsPref.setSummary(summary);

		summary = getString(R.string.prefs_units_wind_summary) + " " + this.getWindUnits();
		widgetWindUnitsPref.setSummary(summary);

		summary = getString(R.string.prefs_ongoing_location_summary);

		// With no package name the clock summary is just the prefix. If the package cannot be
		// resolved, app stays null and the summary shows no_application_selected.
		if (widget != null && widget.getClockPackageName() != null
				&& widget.getClockPackageName() != "") {
			ApplicationInfo app = null;
			try {
				app = getPackageManager().getApplicationInfo(
						widget.getClockPackageName(), 0);
			} catch (NameNotFoundException e) {
				// not found.
			}
			if (app != null) {
				summary += " " + getPackageManager().getApplicationLabel(app);
			} else {
				summary += " " + getString(R.string.no_application_selected);
			}
		}
		widgetClockApplicationPref.setSummary(summary);
	}

	/**
	 * Always returns true, so every change is stored. This callback runs before the new value is
	 * saved, so the summaries built here still read the old value; the shared-preference listener
	 * refreshes them again after the save.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference.equals(widgetUnitsPref)) {
			updateGlobalService = true;
		} else if (preference.equals(widgetUpdateTimePref)) {
			updateGlobalService = true;
		} else if (preference.equals(widgetLocationPref)) {
			updateGlobalService = true;
		}

		// Refresh the summaries.
		setPreferenceSummaries();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventGenerator eg = EventGenerator.getGenerator();
		if (eg != null) {
			eg.removeEventReceiver(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences androidPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		PreferencesManager jmfPrefs = PreferencesManager.getManager();
		boolean needToClearCache = false;

		// Any stored value other than the English string counts as metric.
		String val = androidPrefs.getString(
				getString(R.string.prefs_units_key),
				getString(R.string.prefs_units_english));
		// The cache is flagged only when the manager's current setting differs. For example, if
		// English is stored while the manager is metric, isMetric is true, so the cache is cleared
		// and standard units are set.
		if (val != null) {
			if (val.equalsIgnoreCase(getString(R.string.prefs_units_english))) {
				needToClearCache |= jmfPrefs.isMetric();
				jmfPrefs.setUnits(true);
			} else {
				needToClearCache |= jmfPrefs.isStandard();
				jmfPrefs.setUnits(false);
			}
		}

		String windVal = androidPrefs.getString(
				getString(R.string.prefs_units_wind_key),
				getString(R.string.prefs_units_mph));
		// This is a three-way choice: mph maps to English, kph to metric, and anything else to
		// knots. The cache is flagged when the manager currently holds either of the other two.
		if (windVal != null) {
			if (windVal.equalsIgnoreCase(getString(R.string.prefs_units_mph))) {
				needToClearCache |= jmfPrefs.isWindMetric()
						|| jmfPrefs.isWindKnots();
				jmfPrefs.setWindUnits(PreferencesManager.PARAM_WIND_UNITS_VAL_ENGLISH);
			} else if (windVal
					.equalsIgnoreCase(getString(R.string.prefs_units_kph))) {
				needToClearCache |= jmfPrefs.isWindStandard()
						|| jmfPrefs.isWindKnots();
				jmfPrefs.setWindUnits(PreferencesManager.PARAM_WIND_UNITS_VAL_METRIC);
			} else {
				needToClearCache |= jmfPrefs.isWindStandard()
						|| jmfPrefs.isWindMetric();
				jmfPrefs.setWindUnits(PreferencesManager.PARAM_WIND_UNITS_VAL_KNOTS);
			}
		}

		if (needToClearCache || updateGlobalService) {
			DataManager.getManager().clearCache();
			LogImpl.getLog().error(
					"Sending broadcast com.aws.action.prefix.BACKGROUND_PREFERENCE_UPDATE");
			// setPackage keeps the broadcast within this app's own package.
			sendBroadcast(new Intent(
					"com.aws.action.prefix.BACKGROUND_PREFERENCE_UPDATE").setPackage(getPackageName()));
		}
		// This pairs with the registration in onResume, so summaries are not refreshed while the
		// activity is paused.
		androidPrefs.unregisterOnSharedPreferenceChangeListener(this);

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any key change rebuilds all summaries, since they are cheap to recompute.
		setPreferenceSummaries();
	}

	public void handleEvent(Event event) {
		if (event instanceof LocationSelectedEvent) {
			// The event's location id is passed as the index argument.
			setWidgetLocation(
					((LocationSelectedEvent) event).getWidgetId(),
					((LocationSelectedEvent) event).getLocationId());
		}

	}

	/**
	 * Marks the service for update and creates a descriptor when none exists. An index of -1
	 * leaves the widget's location unchanged. After saving, the field is re-read by widgetID, so
	 * it reflects what the manager stored.
	 */
	public void setWidgetLocation(int widgetID, int locationIndex) {
		LogImpl.getLog().debug("Result widget: " + widgetID);
		updateGlobalService = true;
		if (widget == null) {
			widget = new WidgetDescriptor();
		}

		if (locationIndex != -1) {
			widget.setLocation(LocationManager.getManager().getLocationByIndex(
					locationIndex));
			WidgetManager.getManager().saveWidget(widget);
			widget = WidgetManager.getManager().getWidget(widgetID);
			setPreferenceSummaries();
		}
	}
	
	/**
	 * Returns the stored unit string, or the English string when no preferences are available or
	 * the key is unset.
	 */
	private String getUnits() {
		String summary = getString(R.string.prefs_units_english);
		SharedPreferences androidPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (androidPrefs != null) {
			summary = androidPrefs.getString(
					getString(R.string.prefs_units_key),
					getString(R.string.prefs_units_english));
		}
		return summary;
	}

	/**
	 * Same as getUnits for wind, with mph as the fallback.
	 */
	private String getWindUnits() {
		String summary = getString(R.string.prefs_units_mph);
		SharedPreferences androidPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (androidPrefs != null) {
			summary = androidPrefs.getString(
					getString(R.string.prefs_units_wind_key),
					getString(R.string.prefs_units_mph));
		}
		return summary;
	}

}
