/*
 * Displays terms text from a raw resource in a scrollable view, with a close button that finishes
 * the activity. onCreate starts LoadTNCTextTask. The task shows the switcher's progress child,
 * reads the whole resource off the main thread, then fills the text view with either that text or
 * a fallback message and switches to the text child. onDestroy cancels the task unless it is
 * already cancelled.
 */
package com.aws.android.tsunami.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.views.WeatherBugTextView;
import com.google.common.base.Optional;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class GoogleTNCActivity extends AppCompatActivity {

    private static final String TAG = "GoogleTNCActivity";
    /**
     * The loading view
     */
    private static final int PROGRESS_VIEW = 0;
    /**
     * The TNC text view.
     */
    private static final int TNC_TEXT_VIEW = 1;

    private Button closeButton;
    private WeatherBugTextView tncTextView;
    private ViewSwitcher viewSwitcher;
    private LoadTNCTextTask loadTNCTextTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_tnc);

        if (getSupportActionBar() != null) {
            // Opaque ARGB colour for the action bar: alpha 255, red 17, green 60, blue 98.
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.argb(255, 17, 60, 98)));
        }

        // hookup views
        tncTextView = (WeatherBugTextView) findViewById(R.id.google_tnc_text);
        closeButton = (Button) findViewById(R.id.close_button);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitch_google_tnc_activity);

        // Lets the TextView scroll long content within its own bounds.
        tncTextView.setMovementMethod(new ScrollingMovementMethod());

        loadTNCTextTask = new LoadTNCTextTask();
        loadTNCTextTask.execute();

        // Set click listener
        closeButton.setOnClickListener((view) -> finish());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (loadTNCTextTask != null) {
            if (!loadTNCTextTask.isCancelled()) {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a
                // destroyed activity's views are not updated; true also allows the background
                // thread to be interrupted.
                loadTNCTextTask.cancel(true);
            }
        }
    }

    /**
     * Task that loads the Google TNC text.
     */
    private class LoadTNCTextTask extends AsyncTask<Void, Void, Optional<String>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            viewSwitcher.setDisplayedChild(PROGRESS_VIEW);
        }

        @Override
        protected Optional<String> doInBackground(Void... voids)
        {
            // Stays absent if the resource is missing, unreadable or empty, and onPostExecute then
            // shows unable_to_display_google_tnc.
            Optional<String> tncText = Optional.absent();
            try
            {
                InputStream inputStream = getResources().openRawResource(R.raw.google_api_tnc);
                // try-with-resources closes the Scanner, and closing it also closes the underlying
                // resource stream.
                try (Scanner scanner = new Scanner(inputStream))
                {
                    // The \A delimiter matches only the start of input, so next() returns the
                    // whole stream as one token. An empty resource makes next() throw
                    // NoSuchElementException, which is caught below.
                    String string = scanner.useDelimiter("\\A").next();
                    tncText = Optional.fromNullable(string);
                }
            }
            catch (Resources.NotFoundException e)
            {
                if (LogImpl.getLog().isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }
            catch (IllegalStateException e)
            {
                if (LogImpl.getLog().isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }
            catch (NoSuchElementException e)
            {
                if (LogImpl.getLog().isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }
            return tncText;
        }

        @Override
        protected void onPostExecute(Optional<String> optionalString) {
            super.onPostExecute(optionalString);

            if (optionalString.isPresent()) {
                tncTextView.setText(optionalString.get());
            } else {
                tncTextView.setText(getString(R.string.unable_to_display_google_tnc));
            }
            // The text child is shown in both outcomes, so the progress view never stays up after
            // the task completes.
            viewSwitcher.setDisplayedChild(TNC_TEXT_VIEW);
        }
    }
}
