package com.aws.android.tsunami.activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.adapters.LocationsAdapter;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.AddWidgetEvent;
import com.aws.android.tsunami.clog.events.OnBoardingEndEvent;
import com.aws.android.tsunami.clog.events.OnBoardingStartEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.constants.Constants;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.em.EntityManager;
import com.aws.android.tsunami.location.LocationManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.utils.Utils;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.WidgetManager;
import com.aws.android.tsunami.workers.EMRegistrationWorker;
import com.aws.android.tsunami.workers.WorkerManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration and onboarding screen for one widget. It is started by the launcher when a widget
 * is added (APPWIDGET_CONFIGURE) and by the widget's settings icon with "is_configure" set. The
 * ViewFlipper pages are the welcome/terms page, the location page and the settings page. The
 * choices are kept in fields and written to the widget's preferences only when Done is pressed,
 * so leaving the screen early changes nothing.
 */
public class WidgetConfigureActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = WidgetConfigureActivity.class.getSimpleName();

    /**
     * Child indexes of the ViewFlipper, in the order of the layout.
     */
    private static final int PAGE_WELCOME = 0;
    private static final int PAGE_LOCATION = 1;
    private static final int PAGE_SETTINGS = 2;

    private static final int REQUEST_CODE_TNC = 100;
    private static final int REQUEST_CODE_ADD_LOCATION = 101;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 102;

    @BindView(R.id.viewFlipper)
    ViewFlipper mViewFlipper;

    @BindView(R.id.agreeButton)
    Button mAgreeButton;

    @BindView(R.id.nextButton)
    Button mNextButton;

    @BindView(R.id.enableLocation)
    Button mEnableLocation;

    @BindView(R.id.search)
    ImageView mSearchImageView;

    @BindView(R.id.show_date_time_image)
    ImageView mShowDateTimeImageView;

    @BindView(R.id.show_five_days_forecast_image)
    ImageView mShowFiveDaysImageView;

    @BindView(R.id.send_feedback_text_View)
    TextView mFeedbackTextView;

    @BindView(R.id.version_no_text)
    TextView mVersionTextView;

    @BindView(R.id.transparencySpinner)
    Spinner mTransparencySpinner;

    @BindView(R.id.show_date_switch_layout)
    RelativeLayout mClockSwitchLayout;

    @BindView(R.id.show_forecast_switch_layout)
    RelativeLayout mForecastSwitchLayout;

    @BindView(R.id.clock_list_spinner_layout)
    RelativeLayout mClockListSpinnerLayout;

    @BindView(R.id.clockListSpinner)
    Spinner mClockSpinner;

    @BindView(R.id.locations_list_spinner_layout)
    RelativeLayout mLocationsListSpinnerLayout;

    @BindView(R.id.locationsListSpinner)
    Spinner mLocationsListSpinner;

    @BindView(R.id.radioUnits)
    RadioGroup mRadioGroupUnits;

    /**
     * Bound for the welcome page; its text comes from the layout.
     */
    @BindView(R.id.footerWelcome)
    TextView mFooterTextView;

    private int mAppWidgetId;
    /**
     * True when started from the widget's settings icon, false when the launcher adds a widget.
     */
    private boolean mIsConfigure;
    /**
     * Only the clock widget reads the clock app and the date/time and 5-day switches.
     */
    private boolean mIsClockWidget;

    /**
     * The chosen location, in the formats the widgets and workers read back: coordinates as
     * String.valueOf(double), where "0.0" for both means no location yet.
     */
    private String mLocationId;
    private String mLocationLat;
    private String mLocationLong;
    private boolean mIsFMLLocation;
    /**
     * Null keeps the stored city name; the first sync writes it in any case.
     */
    @Nullable
    private String mCityName;

    private boolean mShowDateTime;
    private boolean mShowFiveDays;

    /**
     * Package names in the same order as the clock spinner's labels.
     */
    @NonNull
    private List<String> mClockPackages = new ArrayList<>();

    private PreferencesManager mPreferencesManager;
    private ConfigManager mConfigManager;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until Done is pressed the result is CANCELED, so a widget added by the launcher is
        // removed again when the user leaves this screen.
        mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        setResult(RESULT_CANCELED, getResultIntent());
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            LogImpl.getLog().debug(TAG + " onCreate: no widget id");
            finish();
            return;
        }
        mIsConfigure = getIntent().getBooleanExtra(Constants.IS_CONFIGURE, false);
        LogImpl.getLog().debug(TAG + " onCreate: widgetId " + mAppWidgetId + " isConfigure " + mIsConfigure);

        setContentView(R.layout.activity_widget_configure);
        // Must run before the bound fields are used below, since they are null until then.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 17, 60, 98)));
        }

        // The singletons keep the first context they get, so they are given the application
        // context rather than this activity.
        mConfigManager = ConfigManager.getInstance(getApplicationContext());
        mPreferencesManager = PreferencesManager.getInstance(this, String.valueOf(mAppWidgetId));
        mIsClockWidget = Tsunami4x3ClockWidget.class.getName()
                .equals(WidgetManager.getInstance(getApplicationContext()).getWidgetProvider(mAppWidgetId));

        ClientLoggingHelper.logEvent(getApplicationContext(), new OnBoardingStartEvent());

        mAgreeButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mEnableLocation.setOnClickListener(this);
        mSearchImageView.setOnClickListener(this);
        mShowDateTimeImageView.setOnClickListener(this);
        mShowFiveDaysImageView.setOnClickListener(this);
        mFeedbackTextView.setOnClickListener(this);

        initLocation();
        initSettings();

        // The terms page is shown until onboarding is complete, also when the settings icon of an
        // unconfigured widget opens this screen.
        if (mConfigManager.getBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, false)) {
            showPage(PAGE_LOCATION);
        } else {
            showPage(PAGE_WELCOME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agreeButton:
                startTermsActivity();
                break;
            case R.id.nextButton:
                if (mViewFlipper.getDisplayedChild() == PAGE_LOCATION) {
                    showPage(PAGE_SETTINGS);
                } else if (mViewFlipper.getDisplayedChild() == PAGE_SETTINGS) {
                    completeConfiguration();
                }
                break;
            case R.id.enableLocation:
                enableFollowMeLocation();
                break;
            case R.id.search:
                Intent searchIntent = new Intent(this, AddLocationActivity.class);
                // AddLocationActivity reads the widget id under "widget_id".
                searchIntent.putExtra("widget_id", mAppWidgetId);
                startActivityForResult(searchIntent, REQUEST_CODE_ADD_LOCATION);
                break;
            case R.id.show_date_time_image:
                mShowDateTime = !mShowDateTime;
                setSwitchImage(mShowDateTimeImageView, mShowDateTime);
                break;
            case R.id.show_five_days_forecast_image:
                mShowFiveDays = !mShowFiveDays;
                setSwitchImage(mShowFiveDaysImageView, mShowFiveDays);
                break;
            case R.id.send_feedback_text_View:
                sendFeedback();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogImpl.getLog().debug(TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_TNC:
                // Declining keeps the welcome page, and the widget stays unconfigured.
                if (resultCode == RESULT_OK) {
                    showPage(PAGE_LOCATION);
                }
                break;
            case REQUEST_CODE_ADD_LOCATION:
                if (resultCode == RESULT_OK && data != null) {
                    PulseLocation pulseLocation = data.getParcelableExtra("new_location");
                    if (pulseLocation != null) {
                        LogImpl.getLog().debug(TAG + " onActivityResult new location " + pulseLocation.toString());
                        // A search match usually has no id yet; the first sync assigns one.
                        setLocation(pulseLocation.getLocationID(), String.valueOf(pulseLocation.getLa()),
                                String.valueOf(pulseLocation.getLo()), false, pulseLocation.getCityName());
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                useFollowMeLocation();
            } else {
                LogImpl.getLog().debug(TAG + " onRequestPermissionsResult location permission denied");
            }
        }
    }

    /**
     * Shows the page and sets up the next button for it: hidden on the welcome page, where the
     * agree button leads on, "Next" once a location is set, and "Done" on the settings page.
     */
    private void showPage(int page) {
        mViewFlipper.setDisplayedChild(page);
        switch (page) {
            case PAGE_WELCOME:
                mNextButton.setVisibility(View.GONE);
                break;
            case PAGE_LOCATION:
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setText(R.string.configure_next);
                mNextButton.setEnabled(isLocationSet());
                break;
            case PAGE_SETTINGS:
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setText(R.string.configure_done);
                mNextButton.setEnabled(true);
                break;
        }
    }

    /**
     * TNCActivity shows accept and decline in this mode and opens the given terms URL, or its
     * stored "key_tou_url" when the URL is empty.
     */
    private void startTermsActivity() {
        Intent intent = new Intent(this, TNCActivity.class);
        intent.putExtra(TNCActivity.INTENT_EXTRA_TNC_URL, mConfigManager.getString(ConfigManager.KEY_BASE_URL_TC, Constants.DEFAULT_TOU_URL));
        intent.putExtra(TNCActivity.INTENT_EXTRA_TNC_MODE, TNCActivity.MODE_ACCEPT_DECLINE);
        startActivityForResult(intent, REQUEST_CODE_TNC);
    }

    // ====== Location page ======

    /**
     * Starts from the widget's stored location, so reconfiguring keeps it unless another one is
     * chosen, and loads the saved locations into the spinner.
     */
    private void initLocation() {
        mLocationId = mPreferencesManager.getString(PreferencesManager.KEY_LOCATION_ID, "");
        mLocationLat = mPreferencesManager.getString(PreferencesManager.KEY_LOCATION_LAT, String.valueOf(Constants.DEFAULT_LOCATION_LATITUDE));
        mLocationLong = mPreferencesManager.getString(PreferencesManager.KEY_LOCATION_LONG, String.valueOf(Constants.DEFAULT_LOCATION_LONGITUDE));
        mIsFMLLocation = mPreferencesManager.getBoolean(PreferencesManager.KEY_LOCATION_FML, false);

        DisposableSingleObserver<List<Location>> locationsObserver = DatabaseManager.getInstance(getApplicationContext())
                .getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Location>>() {
                    @Override
                    public void onSuccess(List<Location> locations) {
                        setSavedLocations(locations);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + " initLocation " + e.getMessage());
                        mLocationsListSpinnerLayout.setVisibility(View.GONE);
                    }
                });
        mCompositeDisposable.add(locationsObserver);
    }

    /**
     * The spinner starts on the widget's own location when it is saved, otherwise on the first
     * one, which a widget without a location takes at once: the user cannot pick the row already
     * shown.
     */
    private void setSavedLocations(List<Location> locations) {
        if (locations == null || locations.isEmpty()) {
            mLocationsListSpinnerLayout.setVisibility(View.GONE);
            return;
        }
        mLocationsListSpinnerLayout.setVisibility(View.VISIBLE);
        mLocationsListSpinner.setAdapter(new LocationsAdapter(this, locations));
        int selection = 0;
        for (int i = 0; i < locations.size(); i++) {
            if (TextUtils.equals(locations.get(i).getLocationId(), mLocationId)) {
                selection = i;
                break;
            }
        }
        // Selecting without animation lays the spinner out at once, before the listener is set,
        // so this first selection does not replace a stored location that is not in the list.
        mLocationsListSpinner.setSelection(selection, false);
        if (!isLocationSet()) {
            setSavedLocation(locations.get(selection));
        }
        mLocationsListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSavedLocation(locations.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setSavedLocation(Location location) {
        LogImpl.getLog().debug(TAG + " setSavedLocation " + location.getLocationId());
        setLocation(location.getLocationId(), String.valueOf(location.getLa()),
                String.valueOf(location.getLo()), location.isFML(), location.getCityName());
    }

    /**
     * Asks for the fine location permission first when it is not granted yet.
     */
    private void enableFollowMeLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            useFollowMeLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    /**
     * Turns follow-me on for the app and takes the device's last known location. When there is
     * none, the follow-me coordinates stored from earlier updates are used. getLastKnownLocation
     * also requests location updates, which store new coordinates as they arrive, so a later tap
     * can succeed where this one found "0.0".
     */
    private void useFollowMeLocation() {
        mConfigManager.putBoolean(ConfigManager.KEY_FML_ENABLED, true);
        LocationManager.getInstance(getApplicationContext()).getLastKnownLocation(task -> {
            String latitude = mConfigManager.getString(ConfigManager.KEY_FML_LOCATION_LAT, String.valueOf(Constants.DEFAULT_LOCATION_LATITUDE));
            String longitude = mConfigManager.getString(ConfigManager.KEY_FML_LOCATION_LONG, String.valueOf(Constants.DEFAULT_LOCATION_LONGITUDE));
            if (task.isSuccessful() && task.getResult() != null) {
                android.location.Location lastLocation = task.getResult();
                latitude = String.valueOf(lastLocation.getLatitude());
                longitude = String.valueOf(lastLocation.getLongitude());
            }
            LogImpl.getLog().debug(TAG + " useFollowMeLocation lat " + latitude + " long " + longitude);
            setLocation(Constants.FML_LOCATION_ID, latitude, longitude, true, null);
        });
    }

    private void setLocation(String locationId, String latitude, String longitude, boolean isFML, @Nullable String cityName) {
        mLocationId = locationId;
        mLocationLat = latitude;
        mLocationLong = longitude;
        mIsFMLLocation = isFML;
        mCityName = cityName;
        if (mViewFlipper.getDisplayedChild() == PAGE_LOCATION) {
            mNextButton.setEnabled(isLocationSet());
        }
    }

    /**
     * The same test the widgets use: a location is set unless both coordinates are "0.0".
     */
    private boolean isLocationSet() {
        return !String.valueOf(0.0).equalsIgnoreCase(mLocationLat) || !String.valueOf(0.0).equalsIgnoreCase(mLocationLong);
    }

    // ====== Settings page ======

    /**
     * Fills the settings page from the widget's stored values, with the defaults the widgets use
     * when a value is missing.
     */
    private void initSettings() {
        boolean isFahrenheit = mPreferencesManager.getBoolean(PreferencesManager.KEY_F_DEGREE_SELECTED, true);
        mRadioGroupUnits.check(isFahrenheit ? R.id.radioFahrenheit : R.id.radioCelsius);

        // Spinner item i stands for the stored value i + 1, so the default 6 is item 5.
        int transparency = mPreferencesManager.getInt(PreferencesManager.KEY_TRANSPARENCY_SELECTED, Constants.TRANSPARENCY_DEFAULT);
        mTransparencySpinner.setSelection(transparency - 1);

        int clockVisibility = mIsClockWidget ? View.VISIBLE : View.GONE;
        mClockListSpinnerLayout.setVisibility(clockVisibility);
        mClockSwitchLayout.setVisibility(clockVisibility);
        mForecastSwitchLayout.setVisibility(clockVisibility);
        if (mIsClockWidget) {
            initClockList();
        }

        mShowDateTime = mPreferencesManager.getBoolean(PreferencesManager.KEY_SHOW_DATE_TIME_ALARM, Constants.TO_SHOW_CLOCK_DEFAULT);
        mShowFiveDays = mPreferencesManager.getBoolean(PreferencesManager.KEY_SHOW_FIVE_DAYS_FORECAST, Constants.TO_SHOW_FORECAST_DEFAULT);
        setSwitchImage(mShowDateTimeImageView, mShowDateTime);
        setSwitchImage(mShowFiveDaysImageView, mShowFiveDays);

        mVersionTextView.setText(getString(R.string.configure_version, Utils.getVersionName(this)));
    }

    /**
     * Lists the installed clock apps by label. The widget launches the stored package, or the
     * first clock app when none is stored, so the spinner starts on the same one.
     */
    private void initClockList() {
        List<String> clockNames = WeatherBugWidgetApplication.getClockList(getApplicationContext(), false);
        List<String> clockPackages = WeatherBugWidgetApplication.getClockList(getApplicationContext(), true);
        if (clockNames == null || clockPackages == null) {
            return;
        }
        mClockPackages = new ArrayList<>(clockPackages);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<>(clockNames));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mClockSpinner.setAdapter(adapter);
        int selected = mClockPackages.indexOf(mPreferencesManager.getString(PreferencesManager.KEY_CLOCK_SELECTED, ""));
        if (selected >= 0) {
            mClockSpinner.setSelection(selected);
        }
    }

    private void setSwitchImage(ImageView imageView, boolean isOn) {
        imageView.setImageResource(isOn ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    /**
     * Opens a mail app addressed to the feedback address from the config.
     */
    private void sendFeedback() {
        String address = mConfigManager.getString(ConfigManager.KEY_FEEDBACK_EMAIL_ADDRESS, Constants.WEATHER_BUG_FEEDBACK_MAIL);
        String subject = mConfigManager.getString(ConfigManager.KEY_FEEDBACK_EMAIL_SUBJECT, getString(R.string.app_name));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser reports by itself when no mail app is installed.
        startActivity(Intent.createChooser(intent, getString(R.string.configure_send_feedback)));
    }

    // ====== Done ======

    /**
     * Stores the choices for the widget, marks onboarding and this widget's configuration as
     * done, starts registration and the first sync, redraws the widget and returns RESULT_OK.
     */
    private void completeConfiguration() {
        LogImpl.getLog().debug(TAG + " completeConfiguration widgetId " + mAppWidgetId);

        // A null id (a search match) removes any id stored for an earlier location.
        mPreferencesManager.putString(PreferencesManager.KEY_LOCATION_ID, mLocationId);
        mPreferencesManager.putString(PreferencesManager.KEY_LOCATION_LAT, mLocationLat);
        mPreferencesManager.putString(PreferencesManager.KEY_LOCATION_LONG, mLocationLong);
        mPreferencesManager.putBoolean(PreferencesManager.KEY_LOCATION_FML, mIsFMLLocation);
        if (mCityName != null) {
            mPreferencesManager.putString(PreferencesManager.KEY_CITY_NAME, mCityName);
        }

        mPreferencesManager.putBoolean(PreferencesManager.KEY_F_DEGREE_SELECTED, mRadioGroupUnits.getCheckedRadioButtonId() == R.id.radioFahrenheit);
        mPreferencesManager.putInt(PreferencesManager.KEY_TRANSPARENCY_SELECTED, mTransparencySpinner.getSelectedItemPosition() + 1);
        // Theme 0 is the only theme the widgets draw backgrounds and colours for.
        mPreferencesManager.putInt(PreferencesManager.KEY_THEME_ID, Constants.DARK_THEME_ID);
        if (mIsClockWidget) {
            // With no clock app found nothing is stored, and the widget keeps its default.
            if (!mClockPackages.isEmpty()) {
                mPreferencesManager.putString(PreferencesManager.KEY_CLOCK_SELECTED, mClockPackages.get(mClockSpinner.getSelectedItemPosition()));
            }
            mPreferencesManager.putBoolean(PreferencesManager.KEY_SHOW_DATE_TIME_ALARM, mShowDateTime);
            mPreferencesManager.putBoolean(PreferencesManager.KEY_SHOW_FIVE_DAYS_FORECAST, mShowFiveDays);
        }
        mPreferencesManager.putBoolean(PreferencesManager.KEY_CONFIGURATION_DONE, true);
        mConfigManager.putBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, true);

        ClientLoggingHelper.logEvent(getApplicationContext(), new OnBoardingEndEvent());
        if (!mIsConfigure) {
            AddWidgetEvent addWidgetEvent = new AddWidgetEvent();
            addWidgetEvent.setWidgetSize(WidgetManager.getInstance(getApplicationContext()).getWidgetSize(mAppWidgetId));
            ClientLoggingHelper.logEvent(getApplicationContext(), addWidgetEvent);
        }

        WorkerManager workerManager = WorkerManager.getInstance(getApplicationContext());
        // register does nothing once "key_app_registration_complete" is set.
        String installCountry = Utils.getCountry(this);
        Data registration = new Data.Builder()
                .putString(EMRegistrationWorker.KEY_EXTRA_INSTALL_GUID, EntityManager.getDeviceId(getApplicationContext()))
                .putString(EMRegistrationWorker.KEY_EXTRA_PUSH_TOKEN, Constants.PUSH_TOKEN)
                .putString(EMRegistrationWorker.KEY_EXTRA_INSTALL_COUNTRY, TextUtils.isEmpty(installCountry) ? Constants.DEFAULT_INSTALL_COUNTRY : installCountry)
                .build();
        workerManager.register(registration);

        Data sync = new Data.Builder()
                .putString("lid", mLocationId)
                .putDouble("lat", Double.parseDouble(mLocationLat))
                .putDouble("long", Double.parseDouble(mLocationLong))
                .putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
                .build();
        workerManager.syncAll(sync);

        // Redraws the widget from the stored values; the workers redraw it again with the data.
        WidgetManager.getInstance(getApplicationContext()).sendBroadcast(mAppWidgetId);

        setResult(RESULT_OK, getResultIntent());
        finish();
    }

    private Intent getResultIntent() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        return resultValue;
    }
}
