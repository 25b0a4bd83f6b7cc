/*
 * Stores settings in one private SharedPreferences file, keeping a separate copy of each setting
 * for every widget. Each typed get and put passes its key through getFinalKey, which appends "_"
 * and the widgetId when one is set, so two widgets can keep different values under the same
 * logical key. Writes go through apply, which updates memory at once and writes to disk in the
 * background. clear(String) deletes one widget's entries by key suffix, while clear() empties the
 * whole file for all widgets. getInstance builds a new manager on every call, so the widget scope
 * is whatever the caller passes.
 */
package com.aws.android.tsunami.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import android.text.TextUtils;

import java.util.Map;

/**
 * A shared preferences wrapper for easy access to SharedPreferences
 *
 */
public class PreferencesManager {
    /**
     * Logical key names; on disk they carry the widget suffix added by getFinalKey.
     */
    public static final String KEY_DMA = "key_dma";
    public static final String KEY_CONFIGURATION_DONE = "key_configuration_done";
    public static final String KEY_COUNTRY_NAME = "key_country_name";
    public static final String KEY_TERRITORY_NAME = "key_territory_name";
    public static final String KEY_CITY_NAME = "key_city_name";
    public static final String KEY_DISPLAY_COMPOSITE_NAME = "key_dc_name";
    public static final String KEY_LOCATION_ADDED = "key_location_added";
    public static final String KEY_THEME_ID = "key_theme_id";
    public static final String KEY_POSTAL_CODE = "key_postal_code";
    public static final String KEY_TRANSPARENCY_ID = "key_transparency_id";
    public static final String KEY_CLOCK_ID = "key_clock_id";
    public static final String KEY_LOCATION_ID = "key_location_id";
    public static final String KEY_LOCATION_FML = "key_location_fml";
    public static final String KEY_TEMPERATURE_HIGH = "key_temperature_high";
    public static final String KEY_TEMPERATURE_LOW = "key_temperature_low";
    public static final String KEY_CURRENT_TEMPERATURE = "key_current_temperature";
    public static final String KEY_FORECAST_DAY = "key_forecast_day";
    public static final String KEY_FORECAST_DAY_ICON = "key_forecast_day_icon";
    public static final String KEY_FORECAST_DAY_RANGE = "key_forecast_day_range";
    public static final String KEY_TEMPERATURE_DESC = "key_temperature_desc";
    public static final String KEY_TEMPERATURE_ICON_CODE = "key_temperature_icon_code";
    public static final String KEY_F_DEGREE_SELECTED = "key_f_degree_selected";
    public static final String KEY_CLOCK_SELECTED = "key_clock_selected";
    public static final String KEY_TRANSPARENCY_SELECTED = "key_transparency_selected";
    public static final String KEY_LOCATION_LAT = "key_location_lat";
    public static final String KEY_LOCATION_LONG = "key_location_long";
    public static final String KEY_SHOW_FIVE_DAYS_FORECAST = "key_show_five_days_forecast";
    public static final String KEY_SHOW_DATE_TIME_ALARM = "key_show_date_time_alarm";
    public static final String KEY_PULSE_STATION_ID = "key_pulse_station_id";
    public static final String KEY_PULSE_STATION_NAME = "key_pulse_station_name";
    public static final String KEY_PULSE_ALERTS_COUNT = "key_pulse_alerts_count";
    public static final String KEY_PULSE_LAST_UPDATE_TIME = "key_pulse_last_update_time";
    public static final String KEY_PULSE_STATION_PROVIDER_ID = "key_pulse_station_provider_id";
    public static final String KEY_PP_URL = "key_pp_url";
    public static final String KEY_TOU_URL = "key_tou_url";
    public static final String KEY_PP_VERSION = "key_pp_version";
    public static final String KEY_TOU_VERSION = "key_tou_version";
    public static final String KEY_SHOW_PP = "key_show_pp";
    public static final String KEY_SHOW_TOU = "key_show_tou";
    public static final String KEY_PP_ACCEPTED = "key_pp_accepted";
    public static final String KEY_TC_ACCEPTED = "key_tc_accepted";
    private static final String TAG = "PreferencesManager";
    private static final String PREFS_FILE_NAME = "tsunami";
    /**
     * Replaced on every getInstance call and never read back here.
     */
    private static PreferencesManager instance;
    private SharedPreferences sharedPreferences;
    private String widgetId;

    /**
     * No public constructor, Prevents from initializing from outside this class
     */
    private PreferencesManager(Context context, String widgetId) {
        sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        this.widgetId = widgetId;
    }

    public static PreferencesManager getInstance(Context context, String widgetId) {
        // A manager obtained earlier keeps its own widgetId, because each call creates a separate
        // object.
        instance = new PreferencesManager(context, widgetId);
        return instance;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // For example, key_theme_id with widgetId "12" is stored as key_theme_id_12.
        key = getFinalKey(key);
        editor.putInt(key, value);
        // apply returns nothing and reports no failure, but a get right after it already sees the
        // new value.
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        key = getFinalKey(key);
        // Returns defaultValue when the suffixed key is absent; SharedPreferences throws
        // ClassCastException if the stored value has another type.
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        key = getFinalKey(key);
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        key = getFinalKey(key);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        key = getFinalKey(key);
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        key = getFinalKey(key);
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        key = getFinalKey(key);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        key = getFinalKey(key);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in the file, including those of other widgets.
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public void clear(String postFix) {
        //Get all the keys
        Map<String, ?> keys = sharedPreferences.getAll();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //Loop all prefs key and remove prefs which ends with request postFix
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // The match is on raw suffixes: passing "_12" removes key_theme_id_12 but not
            // key_theme_id_112, while passing "12" would remove both.
            if (entry.getKey().endsWith(postFix)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * Keys written through this editor skip getFinalKey, so they are not widget-scoped, and the
     * caller must apply or commit the changes.
     */
    public SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    private String getFinalKey(String key) {
        // TextUtils.isEmpty treats both null and "" as no widget, so the key is left as given.
        return TextUtils.isEmpty(widgetId) ? key : key + "_" + widgetId;
    }
}
