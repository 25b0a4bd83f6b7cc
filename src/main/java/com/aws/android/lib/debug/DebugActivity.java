/*
 * Debug screen with two controls: one button opens LogFileActivity, and one toggle turns writing
 * the log to a file on or off. The toggle's state is stored in the default shared preferences
 * under the prefs_enable_file_log key and applied to the live LogImpl log.
 */
package com.aws.android.lib.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.aws.android.lib.R;
import com.aws.android.tsunami.log.LogImpl;

/**
 * * This activity allows client app developers to manage debug
 */
public class DebugActivity extends Activity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        final Button showLogButton = (Button) findViewById(R.id.button_show_log);
        showLogButton.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View view) {
        		Intent logIntent = new Intent(DebugActivity.this, LogFileActivity.class);
        		// The log viewer is started with the NEW_TASK flag, so it opens in a new task.
        		logIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(logIntent);
        	}
        });

        // Create new button for enabling write of log to file
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final ToggleButton enableLogFileButton = (ToggleButton) findViewById(R.id.button_enable_log_file);
        // The toggle starts from the stored preference, or unchecked when the key has never been
        // written.
        enableLogFileButton.setChecked(preferences.getBoolean(getString(R.string.prefs_enable_file_log), false));
        
        // Add handler for changing FileLog
        enableLogFileButton.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View view) {
        		// By the time the click listener runs, the toggle has already flipped, so
        		// isChecked gives the new state.
        		boolean enableFileLog = enableLogFileButton.isChecked();
         		SharedPreferences.Editor editor = preferences.edit();
        		editor.putBoolean(getString(R.string.prefs_enable_file_log), enableFileLog);
        		// commit writes the preference synchronously before the live log is switched, so
        		// the stored setting and the running log agree.
        		editor.commit();
        		LogImpl.getLog().enableFileLog(enableFileLog);
        	}
        });
    }
}
