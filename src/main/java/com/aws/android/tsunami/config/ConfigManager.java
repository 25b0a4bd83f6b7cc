/*
 * Wraps one private SharedPreferences file in a lazily created, process-wide singleton, built from
 * the first Context passed to getInstance. The typed get and put methods read and write single
 * keys. The public KEY_ constants name the stored entries. saveConfigData fills the URL and
 * server-setting entries from a downloaded configuration JSON, storing every value as a string.
 * The remaining entries are left alone by saveConfigData.
 */
package com.aws.android.tsunami.config;

import android.content.Context;
import android.content.SharedPreferences;

import android.text.TextUtils;
import com.aws.android.tsunami.log.LogImpl;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class ConfigManager {

    private static final String TAG = ConfigManager.class.getSimpleName();
    private static final String PREFS_FILE_NAME = "tsunami_config";

    // Constant keys
    public static final String KEY_BASE_URL_PULSE_ALERTS = "key_base_url_pulse_alerts";
    /**
     * The stored string, not the constant name, identifies an entry. For example,
     * KEY_BASE_URL_LOCATIONS is saved as key_base_url, so changing a value loses access to
     * anything already saved under the old one.
     */
    public static final String KEY_BASE_URL_APP_REGISTRATION = "key_base_url_app_registration";
    public static final String KEY_BASE_URL_PULSE_FORECAST_DATA = "key_base_url_pulse_forecast_data";
    public static final String KEY_BASE_URL_PULSE_LIVE_DATA = "key_base_url_pulse_live_data";
    public static final String KEY_BASE_URL_PULSE_LOCATIONS = "key_base_url_pulse_locations";
    public static final String KEY_BASE_URL_PULSE_STATIONS_DATA = "key_base_url_pulse_stations_data";
    public static final String KEY_BASE_URL_LOCATIONS = "key_base_url";
    public static final String KEY_PATH_SEARCH_LOCATION = "key_search_path";
    public static final String KEY_FEEDBACK_EMAIL_ADDRESS = "key_feedback_email_address";
    public static final String KEY_FEEDBACK_EMAIL_SUBJECT = "key_feedback_email_subject";
    public static final String KEY_SYNC_DATA_INTERVAL = "key_sync_data_interval";
    public static final String KEY_LOCATION_UPDATES_ACCURACY = "key_location_updates_accuracy";
    public static final String KEY_DOWNLOAD_CONFIG_INTERVAL = "key_download_config_interval";
    public static final String KEY_LOCATION_UPDATE_DISPLACEMENT ="key_location_update_displacement";
    public static final String KEY_LOCATION_UPDATES_FASTEST_INTERVAL = "key_location_updates_fastest_interval";
    public static final String KEY_LOCATION_UPDATES_INTERVAL = "key_location_updates_interval";
    public static final String KEY_BASE_URL_LEGAL = "key_base_url_legal";
    public static final String KEY_BASE_URL_TC = "key_base_url_tc";
    public static final String KEY_LEGAL_AUDIT_PATH = "key_legal_audit_path";
    public static final String KEY_TOU_PATH = "key_tou_path";


    /**
     * saveConfigData never fills the keys from here on; they are written only through the put
     * methods or getEditor.
     */
    public static final String KEY_APP_REGISTRATION_COMPLETE = "key_app_registration_complete";
    public static final String KEY_APPINSTANCE_ID = "key_app_instance_id";
    public static final String KEY_EM_ACCESS_TOKEN = "key_em_access_token";
    public static final String KEY_ON_BOARDING_COMPLETE = "key_on_boarding_complete";

    public static final String KEY_FML_ENABLED = "key_fml_enabled";
    public static final String KEY_GDPR_ENABLED_FROM_API = "key_gdpr_compliance_enabled";

    public static final String KEY_FML_LOCATION_LAT = "key_fml_location_lat";
    public static final String KEY_FML_LOCATION_LONG = "key_fml_location_long";

    public static final String KEY_ACCEPTED_TOU_VERSION = "key_tou_version";
    public static final String KEY_ACCEPTED_PP_VERSION = "key_pp_version";
    public static final String KEY_CLIENT_LOGGING_URL = "key_clog_url";

    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_LAST_SYNC_TIME = "key_last_sync_time";

    private SharedPreferences sharedPreferences;
    private static ConfigManager instance;

    /**
     * The Context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static ConfigManager getInstance(Context appContext) {
        if(instance == null) {
            instance = new ConfigManager(appContext);
        }
        return instance;
    }

    private ConfigManager(Context appContext) {
        // MODE_PRIVATE limits the file to this app's own user ID.
        sharedPreferences = appContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putInt(final String key, final int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread. The other put methods use
        // apply, which updates memory at once and writes in the background.
        editor.commit();
    }

    /**
     * The second argument is returned when key is missing. A key holding another type, such as an
     * interval string saved by saveConfigData, makes getInt throw ClassCastException.
     */
    public int getInt(final String key, final int value) {
        return sharedPreferences.getInt(key, value);
    }

    public void putString(final String key, final String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(final String key, final String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(final String key, final boolean defaultValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // defaultValue is the value written under key here, not a fallback.
        editor.putBoolean(key, defaultValue);
        editor.apply();
    }

    public long getLong(final String key, final long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putLong(final String key, final long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * Clear all preferences which was stored
     */
    public void clear() {
        // Empties the whole tsunami_config file, including registration, onboarding and device
        // entries, not only the server configuration.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, and its changes stay invisible until the caller runs
        // apply or commit on it.
        return sharedPreferences.edit();
    }

    public void saveConfigData(String response) {
        LogImpl.getLog().debug(TAG + " saveConfigData() ");
        // TextUtils.isEmpty is true for both null and the empty string, so either leaves the
        // stored values untouched.
        if (!TextUtils.isEmpty(response)) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                // Malformed JSON or a type mismatch makes Jackson throw, and the catch below logs
                // it with nothing saved.
                ServerConfig configData = mapper.readValue(response, ServerConfig.class);
                if (configData != null) {
                    // If getUrls() or getKeys() returns null, these calls throw
                    // NullPointerException, which also ends in the catch without saving.
                    List<ServerUrls> mUrlsList = configData.getUrls().getServerUrls();
                    List<ServerKeys> mKeysList = configData.getKeys().getServerKeys();
                    SharedPreferences.Editor editor = getEditor();
                    if (mUrlsList != null) {
                        LogImpl.getLog().debug(TAG + " saveConfigData Urls Size " + mUrlsList.size());
                        // Only the first element is read. An empty list makes get(0) throw
                        // IndexOutOfBoundsException, and because apply comes last, no entry from
                        // either list is saved then.
                        ServerUrls item = mUrlsList.get(0);
                        // putString with a null value removes the key, so a field missing from the
                        // response clears any earlier value instead of keeping it.
                        editor.putString(KEY_BASE_URL_PULSE_ALERTS, item.getPulseNwsAlertsParser());
                        editor.putString(KEY_BASE_URL_APP_REGISTRATION, item.getRegisterAppInstance());
                        editor.putString(KEY_BASE_URL_PULSE_FORECAST_DATA, item.getPulseTenDayForecastParser());
                        editor.putString(KEY_BASE_URL_PULSE_LIVE_DATA, item.getPulseLiveParser());
                        editor.putString(KEY_BASE_URL_PULSE_LOCATIONS, item.getPulseLocationDataParser());
                        editor.putString(KEY_BASE_URL_PULSE_STATIONS_DATA, item.getWeatherStationPulseRequest());
                        editor.putString(KEY_BASE_URL_LOCATIONS, item.getBaseURLLocations());
                        editor.putString(KEY_PATH_SEARCH_LOCATION, item.getSearchPath());
                        editor.putString(KEY_BASE_URL_LEGAL, item.getLegalBaseURL());
                        editor.putString(KEY_BASE_URL_TC, item.getTCURL());
                        editor.putString(KEY_LEGAL_AUDIT_PATH, item.getLegalAuditPath());
                        editor.putString(KEY_TOU_PATH, item.getTouPath());
                        editor.putString(KEY_CLIENT_LOGGING_URL, item.getClientLoggingURL());
                    }
                    if (mKeysList != null) {
                        LogImpl.getLog().debug(TAG + " saveConfigData Keys Size " + mKeysList.size());
                        ServerKeys item = mKeysList.get(0);
                        editor.putString(KEY_FEEDBACK_EMAIL_ADDRESS, item.getFeedbackEmailAddress());
                        editor.putString(KEY_FEEDBACK_EMAIL_SUBJECT, item.getFeedbackEmailSubject());
                        // Intervals, displacement and accuracy are kept as the server's strings.
                        // Read them with getString, because getInt or getLong on these keys throws
                        // ClassCastException.
                        editor.putString(KEY_SYNC_DATA_INTERVAL, item.getSyncDataInterval());
                        editor.putString(KEY_DOWNLOAD_CONFIG_INTERVAL, item.getDownloadConfigInterval());
                        editor.putString(KEY_LOCATION_UPDATE_DISPLACEMENT, item.getLocationUpdateDisplacement());
                        editor.putString(KEY_LOCATION_UPDATES_ACCURACY, item.getLocationUpdatesAccuracy());
                        editor.putString(KEY_LOCATION_UPDATES_INTERVAL, item.getLocationUpdateInterval());
                        editor.putString(KEY_LOCATION_UPDATES_FASTEST_INTERVAL, item.getLocationUpdateFastestInterval());
                    }
                    // A single apply writes every staged URL and key together, so an exception
                    // anywhere above leaves the file unchanged.
                    editor.apply();
                    LogImpl.getLog().debug(TAG + " saveConfigData() Success");
                }
            } catch (Exception e) {
                // Failures are logged only at debug level and the method returns normally, so
                // callers cannot tell whether the save succeeded.
                LogImpl.getLog().debug(TAG + " saveConfigData()Exception "+ e.getMessage());
            }
        }
    }
}
