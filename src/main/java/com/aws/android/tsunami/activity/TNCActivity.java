/*
 * Shows terms text with a clickable link phrase and accept or decline buttons, storing acceptance
 * in preferences and returning RESULT_OK or RESULT_CANCELED to the caller. onCreate reads the URL
 * and mode extras and turns the phrase into a ClickableSpan whose tap opens a browser. onStart
 * binds a Custom Tabs service whose connect callback warms the client and hints a fixed page.
 * onStop and finishActivity unbind it and null the connection, so only one of them unbinds.
 */
package com.aws.android.tsunami.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.aws.android.tsunami.views.WeatherBugTextView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class TNCActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TNCActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onCreate; the mode extra takes one of the two values below.
     */
    public static final String INTENT_EXTRA_TNC_URL = "tncurl";
    public static final String INTENT_EXTRA_TNC_MODE = "tncMode";
    public static final String MODE_ACCEPT_DECLINE = "acceptDecline";
    public static final String MODE_CLOSE = "close";

    /**
     * Page hinted to the Custom Tabs session right after the service connects, so it may load
     * faster later.
     */
    private static final String TRUST_E_LINK_URL = "http://privacy-policy.truste.com/certified-policy/mobile/app/en/WeatherBug.com/validation.html";

    @BindView(R.id.tnc_text)
    WeatherBugTextView mTnCText;

    @BindView(R.id.tnc_view_tou)
    WeatherBugTextView mTnCView;

    @BindView(R.id.tnc_google)
    WeatherBugTextView mGoogleText;

    @BindView(R.id.accept)
    Button mAcceptButton;

    @BindView(R.id.decline)
    Button mDeclineButton;

    private String mTncUrl;

    /**
     * Package whose Custom Tabs service onStart binds to.
     */
    public static final String CHROME_PACKAGE_NAME = "com.android.chrome";

    /**
     * Replaced in every onStart and set to null after unbinding; the null checks in onStop and
     * finishActivity rely on this so the connection is unbound once.
     */
    @NonNull
    private CustomTabsServiceConnection mChromeConnection;
    /**
     * Set by the connection callback and cleared on disconnect or unbind; isChromeServiceConnected
     * only reports whether it is non-null.
     */
    @Nullable
    private CustomTabsClient mChromeClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tc);
        ButterKnife.bind(this);


        // May be null; onClickableSpanClick then falls back to a URL stored in preferences.
        mTncUrl = getIntent().getStringExtra(INTENT_EXTRA_TNC_URL);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 17, 60, 98)));
        }

        // Only when DeviceInfo.isGoogle() is true is the HTML string rendered into this view;
        // otherwise the layout's own text stays, though its click listener is still set below.
        if(DeviceInfo.isGoogle()){
            mGoogleText.setText(Html.fromHtml(getResources().getString(R.string.tnc_google)));
        }

        mAcceptButton.setOnClickListener(this);
        mDeclineButton.setOnClickListener(this);
        mGoogleText.setOnClickListener(this);

        // Must run after binding so mTnCView holds the view whose text is scanned for the link
        // phrase.
        setClickifier(mTnCView);

        //see which mode is called in, and set views up accordingly
        final String mode = getIntent().getStringExtra(INTENT_EXTRA_TNC_MODE);
        // A missing or unknown mode changes no visibility, leaving the buttons as the layout
        // defines them; close mode reuses the decline button with a close label, so it still
        // returns RESULT_CANCELED.
        if (mode != null) {
            if (mode.equals(MODE_ACCEPT_DECLINE)) {
                mAcceptButton.setVisibility(View.VISIBLE);
                mDeclineButton.setVisibility(View.VISIBLE);
            } else if (mode.equals(MODE_CLOSE)) {
                mDeclineButton.setText(R.string.btn_close);
                mDeclineButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().debug(TAG + " onStart");
        }
        // A fresh connection object per start, paired with the unbind in onStop.
        mChromeConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name,
                                                     CustomTabsClient client) {
                mChromeClient = client;
                // Prefetching runs only once a client has actually been handed over.
                if (mChromeClient != null) {
                    prefetchContent(mChromeClient);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mChromeClient = null;
            }
        };

        // The boolean result is not checked; if binding does not happen the callback never runs
        // and mChromeClient stays null.
        CustomTabsClient.bindCustomTabsService(this, CHROME_PACKAGE_NAME, mChromeConnection);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().debug(TAG + " onStop");
        }
        // unbindService throws when the connection is not bound; the catch keeps that from
        // crashing onStop.
        try {
            if (LogImpl.getLog().isDebugEnabled()) {
                LogImpl.getLog().debug(TAG + " onDestroy");
            }
            if (mChromeConnection != null) {
                mChromeClient = null;
                unbindService(mChromeConnection);
                mChromeConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phrases that setClickifier turns into links; each must appear in the view's text to get a
     * span.
     */
    public List<String> getClickableTexts() {
        List<String> clickableTexts = new ArrayList<>();
        clickableTexts.add(getString(R.string.tnc_view_tou));
        return clickableTexts;
    }

    /**
     * Reacts only to the terms phrase. The URL extra wins; if it is empty, key_tou_url from
     * preferences is used; if both are empty nothing opens. Any parse or launch exception is
     * caught and printed.
     */
    public void onClickableSpanClick(TextView view, String spanText) {

        if (spanText.equals(getString(R.string.tnc_view_tou))) {

            try {
                if (!TextUtils.isEmpty(mTncUrl)) {
                    startBrowser(Uri.parse(mTncUrl));
                } else {
                    PreferencesManager preferencesManager = PreferencesManager.getInstance(TNCActivity.this, "");
                    String url = preferencesManager.getString("key_tou_url", "");
                    if (!TextUtils.isEmpty(url)) {
                        startBrowser(Uri.parse(url));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * NEW_TASK lets the browser open in its own task. If no app can handle the view intent, a
     * short Snackbar anchored on the accept button reports it instead of crashing.
     */
    private void startBrowser(@NonNull Uri uri) {
        try {
            if (LogImpl.getLog().isDebugEnabled()) {
                LogImpl.getLog().debug(TAG + " startBrowser");
            }
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            Snackbar.make(mAcceptButton, R.string.browser_failed_to_load, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tnc_google:
                startActivity(new Intent(this, GoogleTNCActivity.class));
                break;
            case R.id.accept:
                // Both acceptance flags are set together before the OK result is returned.
                PreferencesManager preferencesManager = PreferencesManager.getInstance(TNCActivity.this, "");
                preferencesManager.putBoolean("key_tc_accepted", true);
                preferencesManager.putBoolean("key_pp_accepted", true);
                setResult(RESULT_OK);
                // finishActivity unbinds the Custom Tabs connection before finishing.
                finishActivity();
                break;
            case R.id.decline:
                setResult(RESULT_CANCELED);
                finishActivity();
                break;
        }
    }

    /**
     * Warms up the provider with flags 0L, then opens a session and hints the fixed page; if
     * newSession returns null the hint is skipped.
     */
    private void prefetchContent(@NonNull CustomTabsClient lChromeClient) {
        lChromeClient.warmup(0L);
        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().debug(TAG + " prefetchContent");
        }
        CustomTabsSession chromeSession = getChromeSession(lChromeClient);
        if (chromeSession != null) {
            chromeSession.mayLaunchUrl(Uri.parse(TRUST_E_LINK_URL), null, null);
        }
    }

    private boolean isChromeServiceConnected() {
        return mChromeClient != null;
    }

    @Nullable
    private CustomTabsSession getChromeSession(@NonNull CustomTabsClient lChromeClient) {
        // The callback only forwards navigation events to the base class.
        return lChromeClient.newSession(new CustomTabsCallback() {
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                super.onNavigationEvent(navigationEvent, extras);
            }
        });
    }

    /**
     * Returns early once the activity is destroyed or finishing; otherwise it opens the page in a
     * Custom Tab when a client is bound, or falls back to a plain browser intent.
     */
    private void navigateTo(@NonNull Uri featureUri) {


        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().debug(TAG + " navigateTo");
        }

        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (isChromeServiceConnected()) {
            displayInChrome(this, featureUri, mChromeClient);
        } else {
            startBrowser(featureUri);
        }
    }

    /**
     * Builds a Custom Tabs intent on a new session with the primary toolbar color, a back-arrow
     * close icon, and slide and fade animations for entering and leaving.
     */
    private void displayInChrome(
            @NonNull Activity activity,
            @NonNull Uri uri,
            @NonNull CustomTabsClient lChromeClient) {

        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().debug(TAG + " displayInChrome");
        }

        final CustomTabsSession session = getChromeSession(lChromeClient);

        final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(session);
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        intentBuilder.setCloseButtonIcon(
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        intentBuilder.setStartAnimations(
                activity, android.R.anim.slide_in_left, android.R.anim.fade_out);
        intentBuilder.setExitAnimations(
                activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // The intent is launched from the application context, which is not an activity, so
        // NEW_TASK is needed for the start to succeed.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(getApplicationContext(), uri);
    }

    /**
     * Unbinds the connection if it is still held, then finishes; any exception from unbinding is
     * printed, and finish is then skipped.
     */
    private void finishActivity() {
        try {
            if (LogImpl.getLog().isDebugEnabled()) {
                LogImpl.getLog().debug(TAG + " finishActivity");
            }
            if (mChromeConnection != null) {
                mChromeClient = null;
                unbindService(mChromeConnection);
                mChromeConnection = null;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method takes a text view and checks whether there are any portions to be
     * clickified. If so, the intended spans are clickified.
     *
     * @param textView the view whose text gets clickable spans
     */
    public void setClickifier(TextView textView) {

        CharSequence text = textView.getText();

        SpannableString spannable;
        // Reusing an existing SpannableString keeps any spans already on it; other text is copied
        // into a new SpannableString.
        if (text instanceof SpannableString) {
            //if was already clickable
            spannable = (SpannableString) text;
        } else {
            spannable = SpannableString.valueOf(text);
        }

        final List<String> clickableTexts = getClickableTexts();
        for (final String clickableText : clickableTexts) {
            clickify(spannable, clickableText);
        }

        textView.setText(spannable);

        // ClickableSpan only receives taps when the view uses LinkMovementMethod, so it is
        // installed unless already present.
        final MovementMethod m = textView.getMovementMethod();
        if (!(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * This method takes a spannable and a text which occurs as a portion of it
     * to be clickified. This method will apply a click listener to that text portion.
     *
     * @param spannable the text holding the portion
     * @param clickableText the portion to make clickable
     */
    private void clickify(SpannableString spannable, String clickableText) {
        // Only the first occurrence gets a span: for phrase "Terms" in "Read Terms and Terms",
        // start is 5 and end is 10, and the second match stays plain.
        final int start = spannable.toString().indexOf(clickableText);
        final int end = start + clickableText.length();
        if (start == -1)
            return;

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase outside the span.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickableSpanClick((TextView) widget, clickableText);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
