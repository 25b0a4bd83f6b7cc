/*
 * Shows a screen with a finish button and a label made of the app name and version, and on
 * creation runs three read queries through the shared DatabaseManager, logging every row returned.
 * Each query subscribes on the io scheduler and delivers on the main thread. Each query's
 * disposable goes into one CompositeDisposable that onDestroy disposes, so results stop arriving
 * once the activity is torn down. Both onCreate and onNewIntent pass their intent to
 * launchWBAppIfRequired, which may start another app and finish this activity.
 */
package com.aws.android.tsunami.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.ClogEvent;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix for every log line written by this activity.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.finish_button)
    Button mFinishButton;

    @BindView(R.id.build_version_text)
    TextView mBuildVersion;

    /**
     * Created with the activity so the three query methods can add to it before onDestroy disposes
     * it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private DatabaseManager mDatabaseManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must precede the next two lines, which use mFinishButton and mBuildVersion;
        // without it both would still be null.
        ButterKnife.bind(this);
        mFinishButton.setOnClickListener(this);
        mBuildVersion.setText(getVersion());

        // Must be set before the three query calls below, which all read through it.
        mDatabaseManager = DatabaseManager.getInstance(this);

        if (getSupportActionBar() != null) {
            // Opaque dark blue: alpha 255, red 17, green 60, blue 98.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 17, 60, 98)));
        }
        // The queries run asynchronously, so if the launch check below finishes the activity,
        // pending results are dropped when onDestroy disposes them.
        testLocationsTable();
        testWidgetsTable();
        testEventsTable();
        launchWBAppIfRequired(getIntent());
    }

    @Override
    public void onClick(View view) {
        // Only the finish button is handled; clicks from any other view fall through the switch.
        switch (view.getId()) {
            case R.id.finish_button:
                finish();
                break;
        }
    }

    /**
     * Returns the app name, a space and versionName, e.g. name "App" with versionName "2.3" gives
     * "App 2.3"; if the own-package lookup throws NameNotFoundException, only the app name is
     * returned.
     */
    private String getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 request no extra package details; versionName is still filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return getString(R.string.app_name) + " " + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return getString(R.string.app_name);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance; onCreate checks the launch intent.
        launchWBAppIfRequired(intent);
    }

    /**
     * Does nothing unless the boolean extra launch_wb_app is true. Then it asks for the other
     * package's launch intent; a null result sends a view intent for its web store page instead,
     * and any exception along the way falls back to that same page. The finally block finishes
     * this activity on every one of these paths.
     */
    private void launchWBAppIfRequired(Intent intent) {
        if (intent.getBooleanExtra("launch_wb_app", false)) {
            try {
                Intent wbAppIntent = getPackageManager().getLaunchIntentForPackage("com.aws.android");
                if (wbAppIntent != null) {
                    startActivity(wbAppIntent);
                } else {
                    wbAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aws.android"));
                    startActivity(wbAppIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aws.android"));
                startActivity(marketIntent);
            } finally {
                finish();
            }
        }
    }

    private void testLocationsTable() {
        // onNext runs for each list the stream emits; a null or empty list logs a single notice
        // instead of rows.
        DisposableSubscriber<List<Location>> locationSubscriber = mDatabaseManager.getAllLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<Location>>() {

                    @Override
                    public void onNext(List<Location> locations) {
                        if (locations != null && locations.size() > 0) {

                            for (Location location : locations) {
                                LogImpl.getLog().debug(TAG + " testLocationsTable Id " + location.getId());
                                LogImpl.getLog().debug(TAG + " testLocationsTable Loc ID " + location.getLocationId());
                                LogImpl.getLog().debug(TAG + " testLocationsTable DCN " + location.getCityName());
                                LogImpl.getLog().debug(TAG + " testLocationsTable DCN " + location.getDisplayCompositeName());
                            }
                        } else {
                            LogImpl.getLog().debug(TAG + " No Stored Locations ");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogImpl.getLog().debug(TAG + "testLocationsTable " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogImpl.getLog().debug(TAG + "onComplete ");
                    }
                });

        // Tracking the subscriber lets onDestroy stop it, so it cannot keep calling back into a
        // destroyed activity.
        mCompositeDisposable.add(locationSubscriber);
    }

    private void testWidgetsTable() {
        // A Single delivers exactly one of onSuccess or onError, so this observer runs at most
        // once.
        DisposableSingleObserver<List<Widget>> widgetListener = mDatabaseManager.getAllWidgets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Widget>>() {
                    @Override
                    public void onSuccess(List<Widget> widgets) {
                        LogImpl.getLog().debug(TAG + " testWidgetsTable onSuccess ");
                        if (widgets != null && widgets.size() > 0) {

                            for (Widget widget : widgets) {
                                LogImpl.getLog().debug(TAG + " testWidgetsTable  Id " + widget.getId());
                                LogImpl.getLog().debug(TAG + " testWidgetsTable Widget Id " + widget.getWidgetId());
                                LogImpl.getLog().debug(TAG + " testWidgetsTable Location Id " + widget.getLocationId());
                                LogImpl.getLog().debug(TAG + " testWidgetsTable isFML " + widget.isFML());
                            }
                        } else {
                            LogImpl.getLog().debug(TAG + " No Widgets ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + "testWidgetsTable " + e.getMessage());
                    }
                });

        mCompositeDisposable.add(widgetListener);
    }

    private void testEventsTable() {
        // An empty list logs a count of 0 and no event lines.
        DisposableSingleObserver<List<ClogEvent>> clogListener = mDatabaseManager.getAllEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<ClogEvent>>() {
                    @Override
                    public void onSuccess(List<ClogEvent> clogEventList) {
                        LogImpl.getLog().debug(TAG + " testEventsTable getAllEvents " + clogEventList.size());
                        for (ClogEvent clogEvent : clogEventList) {
                            LogImpl.getLog().debug(TAG + " testEventsTable " + clogEvent.getEvent());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + " testEventsTable getAllEvents " + e.getMessage());
                    }
                });

        mCompositeDisposable.add(clogListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isDisposed check skips a second dispose; once disposed, the container would also
        // dispose anything added to it afterwards right away.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

}
