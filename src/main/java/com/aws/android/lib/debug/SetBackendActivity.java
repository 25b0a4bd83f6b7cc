package com.aws.android.lib.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.me.lib.manager.prefs.PreferencesManager;

import java.io.File;

/**
 * Debug screen built in code rather than from XML. It lets a developer replace the command URL.
 */
public class SetBackendActivity extends Activity {
	private LinearLayout layout;
    private ScrollView scroll;
	private EditText urlEditField;
    private Button saveButton;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // generate the layout here
        
        // create scrollview and make it scroll
        scroll = new ScrollView(this);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setPadding(10, 10, 10, 10);
        layout.setLayoutParams(params);
        scroll.addView(layout);
        
        
		TextView prompt = new TextView(this);
		prompt.setText("Please enter a command URL to use:");
		layout.addView(prompt);
		urlEditField = new EditText(this);
		urlEditField.setSingleLine();
		// Prefilled so the entry starts with a scheme. Whatever is typed is saved as it stands.
		urlEditField.setText("http://");
		layout.addView(urlEditField);

		TextView current = new TextView(this);
		current.setText("Current value: " + AndroidCommand.getConfigURL());
		layout.addView(current);
		saveButton = new Button(this);
		saveButton.setText("Save");
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save the new command URL
				PreferencesManager.getManager().setConfigurationURL(urlEditField.getText() + "?");

				// Remove the cached command file
				File file = new File(getFilesDir(), "command.txt");
				// delete() returns false when no cached file exists. The result is ignored, so a
				// missing file is fine.
				file.delete();
				// The command in memory is stale now, so the next request fetches it from the new URL.
				PreferencesManager.getManager().setCommandUpdateTime(0);

				// Tell the entire app to reload the command URL
				EventGenerator.getGenerator().notifyReceivers(new UpdateEvent(null));

				// And we're done with this activity
				finish();
			}
			
		});
		// Added last, so the button sits below the current value.
		layout.addView(saveButton);

        // now set content view at the end
        setContentView(scroll);

    }

}
