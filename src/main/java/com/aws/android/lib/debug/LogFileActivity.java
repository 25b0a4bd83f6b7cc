/*
 * Reads the current log file from LogImpl once, when the screen is created, and puts its lines
 * into one padded TextView with a newline after each. When there is no log file, it shows a fixed
 * message instead. The text is not refreshed while the screen stays open.
 */
package com.aws.android.lib.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aws.android.tsunami.log.LogImpl;

/**
 * Debug screen, built in code, that shows the text of the current log file.
 */
public class LogFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView logText = new TextView(this);
        logText.setPadding(10, 10, 10, 10);
        String[] lines = LogImpl.getLog().getCurrentLogFile();
        if (lines == null) {
            logText.setText("No log file is being written.");
        } else {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append('\n');
            }
            logText.setText(text);
        }
        // The ScrollView lets a log taller than the screen scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(logText);
        setContentView(scroll);
    }
}
