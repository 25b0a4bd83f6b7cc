/*
 * Registers this app install with a registration endpoint and stores the app instance id it
 * returns. processInputData builds an AppInstanceInfo from the input Data and device details,
 * serializes it with Gson and posts it signed. parseResponse then checks for code "200" and an
 * "aid" value, saves the id and a completion flag in ConfigManager, and starts client logging.
 * Every non-empty reply, successful or not, is also reported as an AppInstanceIdRegistrationEvent.
 * The nested classes define the JSON shapes of the request and the reply.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.AppInstanceIdRegistrationEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.aws.android.tsunami.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;

/**
 * App registration worker to get instance id from EM endpoint
 */
public class EMRegistrationWorker extends BaseWorker {

    public static final String TAG = "EMRegistrationWorker";
    public static final String KEY_EXTRA_INSTALL_GUID = "installGuid";
    public static final String KEY_EXTRA_PUSH_TOKEN = "pushToken";
    public static final String KEY_EXTRA_INSTALL_COUNTRY = "installCountry";
    /**
     * Vendor id paired with the stored "adid" value in the request.
     */
    private static final String KEY_VENDOR_GOOGLE = "Google";

    /**
     * Assigned in doWork before processInputData; parseResponse and getAppInstanceInfo rely on
     * that.
     */
    private ConfigManager configManager;
    /**
     * Request body of the current run, kept so that a failed registration can be logged with it.
     */
    private String json;

    public EMRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        configManager = ConfigManager.getInstance(mContext);
        try {
            final Data data = getInputData();
            if (data != null){
                processInputData(data);
            }
        } catch (Exception ex) {

            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        // Success is returned whether or not registration worked, so WorkManager never reruns this
        // job on failure.
        return Result.success();
    }


    @Override
    protected void processInputData(Data data) {

        LogImpl.getLog().debug(TAG + " processInputData()");

        // Offline, nothing is sent and nothing is logged.
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            AppInstanceInfo appInstanceInfo = getAppInstanceInfo(data);
            json = new Gson().toJson(appInstanceInfo);
            final String urlString = configManager.getString("key_base_url_app_registration", "");
            // The URL is the configured base plus a bare '?', with no query parameters of its own
            // before signing.
            final StringBuilder urlBuilder = new StringBuilder(urlString).append('?');
            try {
                // A network or signing exception is caught here before parseResponse runs, so such
                // a failure leaves no registration event.
                final String response = Http.postDataOKHTTP(UrlUtils.addAuthenticationParameters("POST", json,new URL(urlBuilder.toString())).toString(), json, "application/json");
                parseResponse(response);
            } catch (Exception ex) {
                LogImpl.getLog().debug(TAG + " processInputData() " + ex.getMessage());
            }

        }
    }


    @Override
    protected void parseResponse(String response) {
        // A null or empty reply also skips the event log.
        if (!TextUtils.isEmpty(response)) {
            final Gson gson = new Gson();
            // Malformed JSON makes Gson throw. The exception reaches the catch in
            // processInputData, so no event is logged.
            final Response appRegistration = gson.fromJson(response, Response.class);
            if (appRegistration != null && appRegistration.result != null && appRegistration.code.equals(String.valueOf(200)) && appRegistration.result.appInstanceId != null) {
                LogImpl.getLog().debug(TAG + " parseResponse app registration success: " + appRegistration.result.appInstanceId);
                // ClientLoggingWorker reads this key into the metadata of every event it sends.
                configManager.putString("key_app_instance_id", appRegistration.result.appInstanceId);
                configManager.putBoolean("key_app_registration_complete", true);
                // Started only after the id and the completion flag are stored.
                startClientLogging();
            } else {
                LogImpl.getLog().debug(TAG + " parseResponse app registration failed ");
            }

            //log event
            logEvent(appRegistration, json);
        }
    }

    /**
     * Repeats parseResponse's success test. Success logs status "true" only. Failure logs status
     * "false", error type "application", the reply's code (null when Gson produced no object) and
     * the request body.
     */
    private void logEvent(Response appRegistration, String payload) {
        if (appRegistration != null && appRegistration.result != null && appRegistration.code.equals("200") && appRegistration.result.appInstanceId != null) {
            final AppInstanceIdRegistrationEvent event = new AppInstanceIdRegistrationEvent();
            event.setStatus("true");
            ClientLoggingHelper.logEvent(getApplicationContext(), event);
        } else {
            final AppInstanceIdRegistrationEvent event = new AppInstanceIdRegistrationEvent();
            event.setErrorType("application");
            event.setHttpCode(appRegistration != null ? appRegistration.code : null);
            event.setPayload(payload);
            event.setStatus("false");
            ClientLoggingHelper.logEvent(getApplicationContext(), event);
        }
    }

    private void startClientLogging() {
        ClientLoggingHelper.startClientLogging(mContext);
    }

    /**
     * Input strings absent from the Data come back null. Gson leaves null fields out by default,
     * so they are simply missing from the request.
     */
    private AppInstanceInfo getAppInstanceInfo(Data data) {

        final String installGuid = data.getString(KEY_EXTRA_INSTALL_GUID);
        final String pushToken = data.getString(KEY_EXTRA_PUSH_TOKEN);
        final String installCountry = data.getString(KEY_EXTRA_INSTALL_COUNTRY);
        final boolean isTablet = DeviceInfo.isTablet(mContext);
        final String formFactor = isTablet ? "tablet" : "phone";
        //App info
        final AppInfo appInfo = new AppInfo();
        // Fixed app id sent in every registration, independent of the installed package name.
        appInfo.Id = "com.aws.android";
        appInfo.version = Utils.getVersionName(mContext);
        //App instance info
        final AppInstanceInfo appInstanceInfo = new AppInstanceInfo();
        appInstanceInfo.app = appInfo;
        appInstanceInfo.cultureInfo = Utils.getCultureCode(mContext);
        appInstanceInfo.installGuid = installGuid;
        appInstanceInfo.os = new OsInfo();
        appInstanceInfo.pushToken = pushToken;
        appInstanceInfo.installCountry = installCountry;
        appInstanceInfo.formFactor = formFactor;
        final String adid = configManager.getString("adid", null);
        //Vendors
        if(!TextUtils.isEmpty(adid)){
            appInstanceInfo.vendors.add(new Vendor(KEY_VENDOR_GOOGLE, adid));
        }
        return appInstanceInfo;
    }

    /**
     * App instance info sent as the registration payload
     */
    public class AppInstanceInfo {
        @SerializedName("app")
        public AppInfo app;
        @SerializedName("cultureInfo")
        public String cultureInfo;
        @SerializedName("installGuid")
        public String installGuid;
        @SerializedName("os")
        public OsInfo os;
        @SerializedName("pushToken")
        public String pushToken;
        @SerializedName("installCountry")
        public String installCountry;
        @SerializedName("formFactor")
        public String formFactor;
        /**
         * Nothing in this worker adds to this list, so it is always sent as "attribution": [].
         */
        @SerializedName("attribution")
        public ArrayList<Attribute> attributes = new ArrayList<>();
        @SerializedName("vendors")
        public ArrayList<Vendor> vendors = new ArrayList<>();
    }

    public class AppInfo {
        @SerializedName("id")
        String Id;
        @SerializedName("version")
        String version;
    }

    public class OsInfo {
        @SerializedName("type")
        String type = "android";
        /**
         * The SDK level as a string, for example "30" on SDK 30, read when the object is created.
         */
        @SerializedName("version")
        String version = Integer.toString(Build.VERSION.SDK_INT);
    }

    public class Attribute {
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;

        public Attribute(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public class Vendor {

        @SerializedName("id")
        String Id;
        @SerializedName("name")
        String name;

        /**
         * The first argument becomes "id" and the second "name", so new Vendor("Google", x)
         * serializes as {"id":"Google","name":x}.
         */
        public Vendor(String key, String value) {
            this.Id = key;
            this.name = value;
        }


    }
    /**
     * app registration response class
     */
    public class Response {
        /**
         * The reply uses one- and two-letter keys. Only the code and the result are read here, and
         * the code is compared as the string "200".
         */
        @SerializedName("c")
        String code;
        @SerializedName("sc")
        String subCode;
        @SerializedName("e")
        String errorMessage;
        @SerializedName("r")
        RegistrationResult result;
    }

    /**
     * result object
     */
    public class RegistrationResult {
        /**
         * Stored as is under key_app_instance_id when present.
         */
        @SerializedName("aid")
        public String appInstanceId;
    }

}
