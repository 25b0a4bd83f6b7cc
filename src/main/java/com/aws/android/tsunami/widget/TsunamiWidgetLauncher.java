package com.aws.android.tsunami.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.aws.android.lib.widget.WidgetEditActivity;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.log.LogImpl;

/**
 *         Displays a progress dialog, so user know something is happening
 *         while skins are loaded.
 */
public class TsunamiWidgetLauncher extends Activity {

    // app widget id
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ProgressDialog loadingDialog = null;

    /**
     * Result is set to OK before any loading so the widget host keeps the widget even though this
     * activity finishes in both branches below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the app widget id from the intent.
        Intent intent = getIntent();

        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Set the result to OK so the widget host keeps the widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        // Load a new skin for this widget before we show the edit dialog to the user.
 		if (TsunamiSkinManager.checkNeedSkin(this)) {
 			LogImpl.getLog().debug("Need a new skin!");

            // onCreate already runs on the UI thread, so the dialog is shown before the loader
            // thread is started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = ProgressDialog.show(TsunamiWidgetLauncher.this, "", getString(R.string.loading_skin), true);
                }
            });

            // Skin loading can take a while, so it runs off the UI thread while the progress
            // dialog stays up.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Load the skin for this activity. May take awhile...
                    TsunamiSkinManager.getManager(TsunamiWidgetLauncher.this);

                    // Checked again after the manager is created, because creating it may already
                    // supply the skin.
                    if (TsunamiSkinManager.checkNeedSkin(TsunamiWidgetLauncher.this)) {
                        TsunamiSkinManager.getManager(TsunamiWidgetLauncher.this).initSkin();
                    }

                    // Dismissing, saving the flag and finishing all touch the UI, so they go back
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards the case where the dialog was never assigned.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TsunamiWidgetLauncher.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(TsunamiWidgetLauncher.this.getString(R.string.first_skin_loaded), true);
                            editor.commit();

                            // finish this activity.
                            TsunamiWidgetLauncher.this.finish();
                        }});
                }});

            t.start();
 		} else {
            finish();
 		}
    }

    /**
     * The edit activity is started when this activity finishes, so it opens in both branches of
     * onCreate: right away when no skin is needed, or after the skin has loaded. A destroy for a
     * configuration change opens none, as the new instance goes on loading.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog's window goes with this activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isFinishing()) {
            Intent serviceIntent = new Intent(this, WidgetEditActivity.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            startActivity(serviceIntent);
        }
    }
}
