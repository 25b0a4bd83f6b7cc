/*
 * Shows the activity_config_url_chooser layout and adds no behavior beyond inflating it.
 */
package com.aws.android.tsunami.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aws.android.tsunami.R;

public class ConfigUrlChooserActivity extends AppCompatActivity {

    private final static String TAG = "ConfigUrlChooserActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_url_chooser);
    }
}
