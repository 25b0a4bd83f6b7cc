/*
 * Lets the user type a location query, searches for matching locations through PulseClient, and
 * returns the chosen one to the caller as a "new_location" extra with RESULT_OK. Every text change
 * goes into mQuerySubject. A 500 ms throttle and a non-blank filter pass only the settled query to
 * handleNewQuery, which starts a Retrofit call only when that text differs, ignoring case, from
 * the last searched query. Each result row is handed mSelectedSubject, and a SELECTED event on it
 * closes the activity with the result. Subscriptions exist only between onStart and onStop, and
 * onStop also cancels any pending search call.
 */
package com.aws.android.tsunami.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.api.PulseClient;
import com.aws.android.tsunami.api.data.LocationSearchResponse;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.events.LocationEvent;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.utils.Utils;
import com.aws.android.tsunami.views.renderables.LocationSearchMatchRenderable;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.velronia.recyclerviewrenderers.adapter.RendererAdapter;
import me.velronia.recyclerviewrenderers.builder.RendererBuilder;
import me.velronia.recyclerviewrenderers.interfaces.Renderable;
import me.velronia.recyclerviewrenderers.interfaces.RendererFactory;
import me.velronia.recyclerviewrenderers.renderer.Renderer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * This is the activity for adding a new location to a specified widget.
 * The location is selected through a search to find locations that
 * match the query.
 *
 * Once selected, the location is returned in the result intent to the
 * parent activity.
 */
public class AddLocationActivity extends AppCompatActivity {

    /**
     * Key of a boolean extra read from the starting intent. When it is true, the back button puts
     * the same key, set to true, into a RESULT_CANCELED result so the caller can tell the search
     * was abandoned.
     */
    static final public String INTENT_EXTRA_ABORT_IF_CANCELLED = "AbortIfCancelled";

    private static final String TAG = "AddLocationActivity";
    /**
     * Quiet period for throttleWithTimeout: a query passes only after 500 ms with no newer text,
     * so typing "Paris" quickly yields one search instead of five.
     */
    private static final long THROTTLE_MILLIS = 500;

    //Extras passed in the started intent
    private int appWidgetId;
    private PulseClient pulseClient;


    /**
     * Created during field initialization, before onCreate. It only touches views when an event
     * arrives, and events are delivered only after setupSubscriptions runs in onStart, when the
     * views are already bound.
     */
    @NonNull
    private final Action1<LocationEvent> mLocationEventHandler = getLocationEventHandler();
    /**
     * Fed every text value by afterTextChanged, including the empty string;
     * createThrottledObservable turns it into settled, non-blank queries.
     */
    @NonNull
    private final PublishSubject<String> mQuerySubject = PublishSubject.create();
    /**
     * Given to every search-match renderable; its events reach mLocationEventHandler only while
     * the onStart–onStop subscription is live.
     */
    @NonNull
    private final PublishSubject<LocationEvent> mSelectedSubject = PublishSubject.create();

    /**
     * Backing list of the adapter below: displaySearchResults replaces its contents and then calls
     * notifyDataSetChanged.
     */
    @NonNull
    private final List<Renderable> mSearchMatchRenderables = Lists.newArrayList();
    /**
     * The in-flight search call, or absent. Holding it lets a newer query, clearing the text, or
     * onStop cancel it, and both callbacks reset it when they finish.
     */
    @NonNull
    private Optional<Call<LocationSearchResponse>> mSearchResponseCallOptional = Optional.absent();

    @NonNull
    private final RendererAdapter mSearchMatchesRendererAdapter = new RendererAdapter(mSearchMatchRenderables, new RendererBuilder(new SearchMatchesRendererFactory()));

    /**
     * Last query sent to the server, or null after the text is cleared or a search fails, so the
     * same text can be searched again.
     */
    @Nullable
    private String mQuery;
    /**
     * Read in onCreate with an empty-string default; triggerSearch still maps null to "".
     */
    @Nullable
    private String mAccessToken;
    @Nullable
    private Subscription mSelectedSubscription;
    @Nullable
    private Subscription mQuerySubscription;

    /**
     * Filled by ButterKnife.bind in onCreate through AddLocationActivity_ViewBinding; these fields
     * are null until then.
     */
    @BindView(R.id.back_image_button)
    ImageButton mBackButton;
    @BindView(R.id.search_edit_text)
    EditText mSearchEditText;
    @BindView(R.id.clear_image_button)
    ImageButton mClearButton;
    @BindView(R.id.matches_background_view)
    View mBackgroundView;
    @BindView(R.id.search_matches_layout)
    FrameLayout mMatchesLayout;
    @BindView(R.id.search_matches_recycler_view)
    RecyclerView mSearchMatchesRecyclerView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_location);

        // Falls back to 0 when the caller sends no "widget_id" extra.
        appWidgetId = getIntent().getIntExtra("widget_id", 0);

        pulseClient = PulseClient.getInstance(AddLocationActivity.this);
        // Must run before the listener setup and init calls below, which dereference the bound
        // view fields.
        ButterKnife.bind(this);

        mAccessToken = ConfigManager.getInstance(this).getString("key_em_access_token", "");


        mBackButton.setOnClickListener(getBackButtonListener());

        initSearchEditText();
        initializeSearchMatchesView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing here means a stopped activity neither searches nor reacts to selections.
        // setupSubscriptions skips any subscription that is still live, so repeated starts don't
        // stack subscribers.
        setupSubscriptions();
    }

    @Override
    protected void onStop() {
        clearSubscriptions();
        // Cancelled so its callback doesn't update a stopped screen; onFailure then sees
        // isCanceled and shows no error.
        if (mSearchResponseCallOptional.isPresent()) {
            mSearchResponseCallOptional.get().cancel();
            mSearchResponseCallOptional = Optional.absent();
        }
        super.onStop();
    }

    /**
     * Initializes the Query EditText and the corresponding "clear" button.
     */
    private void initSearchEditText() {
        // Focuses the field and raises the keyboard at once, so the user can type immediately.
        showSoftKeyboard(mSearchEditText);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Changes visibility only when the state must flip: the clear button is visible
                // for any non-empty text and gone for empty text.
                final int buttonVisibility = mClearButton.getVisibility();
                if (TextUtils.isEmpty(s)) {
                    if (buttonVisibility == View.VISIBLE) {
                        mClearButton.setVisibility(View.GONE);
                    }
                } else if (buttonVisibility != View.VISIBLE) {
                    mClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String query = s.toString();
                if (!TextUtils.isEmpty(query)) {
                    // Non-empty text is searched. Clearing the field hides the matches instead
                    // of searching.
                    mQuerySubject.onNext(query);
                } else {
                    // The empty value replaces any query waiting in the throttle window; notEmpty drops it.
                    mQuerySubject.onNext(query);
                    // Reset so that retyping the same query after clearing searches again instead
                    // of being skipped by handleNewQuery.
                    mQuery = null;
                    // Without this cancel, a late response would call displaySearchResults and
                    // reopen the list that was just hidden.
                    if (mSearchResponseCallOptional.isPresent()) {
                        mSearchResponseCallOptional.get().cancel();
                        mSearchResponseCallOptional = Optional.absent();
                    }
                    mMatchesLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Starts hidden because the field starts empty and onTextChanged runs only on changes.
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                removeSearchMatches();
            }
        });
    }

    /**
     * Shows the soft keyboard on-screen.
     *
     * @param view The EditText to receive soft input.
     */
    public void showSoftKeyboard(final View view) {
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Initializes the Search Matches area.
     */
    private void initializeSearchMatchesView() {
        mSearchMatchesRecyclerView.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mSearchMatchesRecyclerView.setLayoutManager(layoutManager);
        mSearchMatchesRecyclerView.setAdapter(mSearchMatchesRendererAdapter);

        // Matches stay hidden until a search succeeds. Tapping the background outside them clears
        // the query and hides them.
        mMatchesLayout.setVisibility(View.INVISIBLE);
        mBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                removeSearchMatches();
            }
        });
    }


    /**
     * Subscribes to the {@link LocationEvent}s and the query text changes.
     */
    private void setupSubscriptions() {
        if (mSelectedSubscription == null || mSelectedSubscription.isUnsubscribed()) {
            mSelectedSubscription = mSelectedSubject.subscribe(mLocationEventHandler);
        }
        if (mQuerySubscription == null || mQuerySubscription.isUnsubscribed()) {
            // throttleWithTimeout emits on RxJava's computation scheduler by default, so values
            // are moved back to the main thread before views are touched. An error ends this
            // subscription, and because isUnsubscribed is then true, the next onStart creates a
            // new one.
            mQuerySubscription = createThrottledObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(handleNewQuery(), handleError());
        }
    }

    /**
     * Unsubscribes from the {@link LocationEvent}s and the query text changes.
     */
    private void clearSubscriptions() {
        if (mSelectedSubscription != null && !mSelectedSubscription.isUnsubscribed()) {
            mSelectedSubscription.unsubscribe();
        }
        if (mQuerySubscription != null && !mQuerySubscription.isUnsubscribed()) {
            mQuerySubscription.unsubscribe();
        }
    }

    /**
     * Emits a query only after THROTTLE_MILLIS with no newer value on mQuerySubject, and only if
     * it has non-whitespace characters.
     */
    @NonNull
    private Observable<String> createThrottledObservable() {
        return mQuerySubject
                .asObservable()
                .throttleWithTimeout(THROTTLE_MILLIS, TimeUnit.MILLISECONDS)
                .filter(notEmpty());
    }

    @NonNull
    private Func1<String, Boolean> notEmpty() {
        return new Func1<String, Boolean>() {
            @Override
            public Boolean call(final String s) {
                // Trims before checking, so "   " is dropped. A null is passed straight to
                // isEmpty, which treats it as empty, so it is dropped too.
                return !TextUtils.isEmpty(s != null ? s.trim() : s);
            }
        };
    }

    @NonNull
    private Action1<String> handleNewQuery() {
        return new Action1<String>() {
            @Override
            public void call(final String s) {
                // Skips the search when the settled text matches the last query ignoring case, for
                // example "paris" after "Paris". mQuery starts null, and equalsIgnoreCase(null) is
                // false, so the first query is searched.
                if (!s.equalsIgnoreCase(mQuery)) {
                    mQuery = s;
                    triggerSearch(s);
                }
            }
        };
    }

    @NonNull
    private Action1<Throwable> handleError() {
        return new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                displaySearchFailed();
            }
        };
    }

    /**
     * Cancels any pending search and delivers a new search query.
     *
     * @param query The new search query.
     */
    private void triggerSearch(@NonNull final String query) {
        // Cancels the older call so a slow response can't overwrite newer results; its onFailure
        // sees isCanceled and stays silent.
        if (mSearchResponseCallOptional.isPresent()) {
            mSearchResponseCallOptional.get().cancel();
        }

        // get() is called on the returned Optional right below, so this relies on
        // getLocationMatches returning a present call.
        mSearchResponseCallOptional = pulseClient.getLocationMatches(Utils.getCultureCode(this), mAccessToken == null ? "" : mAccessToken, query);
        mSearchResponseCallOptional.get().enqueue(new Callback<LocationSearchResponse>() {
            @Override
            public void onResponse(Call<LocationSearchResponse> call, final Response<LocationSearchResponse> response) {
                // Clears the pending call first. The lifecycle check that follows keeps a
                // finishing or destroyed activity from touching its views.
                mSearchResponseCallOptional = Optional.absent();
                if (!isFinishing() && !isDestroyed()) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        displaySearchResults(response.body());
                    } else {
                        logError(response);
                        displaySearchFailed();
                    }
                }
            }

            @Override
            public void onFailure(final Call<LocationSearchResponse> call, final Throwable throwable) {
                // Clears the field only if it still holds this call; a newer call that replaced it
                // must stay cancellable.
                if (mSearchResponseCallOptional.orNull() == call) {
                    mSearchResponseCallOptional = Optional.absent();
                }
                // Cancellations come from a newer query, from clearing the text or from onStop,
                // and are not reported as failures.
                if (!call.isCanceled()) {
                    displaySearchFailed();
                }
            }
        });
    }

    /**
     * Displays the list of searchMatches.
     *
     * @param searchResponse The search results.
     */
    private void displaySearchResults(@NonNull final LocationSearchResponse searchResponse) {
        LogImpl.getLog().debug(TAG + "displaySearchResults  ");
        for (PulseLocation pulseLocation : searchResponse.getLocations())
            LogImpl.getLog().debug(TAG + "Location " + pulseLocation.toString());
        // The list is shown even when the response has no locations, in which case it is simply
        // empty.
        mMatchesLayout.setVisibility(View.VISIBLE);
        mSearchMatchRenderables.clear();
        mSearchMatchRenderables.addAll(getSearchMatchRenderables(searchResponse.getLocations()));
        mSearchMatchesRendererAdapter.notifyDataSetChanged();
    }

    /**
     * Converts the search matches into renderables.
     *
     * @param searchMatches The search matches to convert to renderables.
     * @return A list of renderables.
     */
    private List<Renderable> getSearchMatchRenderables(@NonNull final List<PulseLocation> searchMatches) {
        final List<Renderable> renderables = Lists.newArrayList();
        for (final PulseLocation searchMatch : searchMatches) {
            // Each row is handed mSelectedSubject, the same subject whose events
            // getLocationEventHandler handles.
            renderables.add(new LocationSearchMatchRenderable(searchMatch, mSelectedSubject));
        }
        return renderables;
    }

    /**
     * Logs the error body present in an unsuccessful response.
     *
     * @param response The unsuccessful response containing a body.
     */
    private void logError(final Response response) {
        if (response != null && response.errorBody() != null) {
            final ResponseBody errorBody = response.errorBody();
            String error;
            try {
                // string() reads the whole error body. If reading fails, a fixed message is logged
                // instead of the error propagating.
                error = errorBody.string();
            } catch (IOException e) {
                error = "Caught IOException";
            }
            LogImpl.getLog().debug(TAG + "error = " + error);
        }
    }

    /**
     * Removes all search matches.
     */
    private void removeSearchMatches() {
        // Clearing the text fires afterTextChanged with an empty string, which hides the matches
        // and starts no search.
        mSearchEditText.setText("");
        mMatchesLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Displays an alert that the search failed.
     */
    private void displaySearchFailed() {
        // Resets mQuery so retrying the same text starts a new search.
        mQuery = null;
        if (!isFinishing() && !isDestroyed()) {
            Snackbar.make(mBackButton, R.string.unexpected_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the click listener for the back button.
     *
     * @return The click listener for the back button.
     */
    private View.OnClickListener getBackButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If the caller asked to abort on cancel, report the cancellation
                // so that the parent activity can decide if it needs to close or not.
                if (getIntent().getBooleanExtra(INTENT_EXTRA_ABORT_IF_CANCELLED, false)) {
                    Intent resultData = new Intent();
                    resultData.putExtra(INTENT_EXTRA_ABORT_IF_CANCELLED, true);
                    setResult(Activity.RESULT_CANCELED, resultData);
                }

                // Without the extra no result is set, so the caller receives the default
                // RESULT_CANCELED with no data.
                onBackPressed();
            }
        };
    }

    /**
     * Returns the handler for location selection events.
     *
     * @return The handler for location selection events.
     */
    @NonNull
    private Action1<LocationEvent> getLocationEventHandler() {
        return new Action1<LocationEvent>() {
            @Override
            public void call(final LocationEvent locationEvent) {
                // Only SELECTED is acted on; other event types are ignored.
                switch (locationEvent.getType()) {
                    case SELECTED:
                        removeSearchMatches();
                        setResult(locationEvent.getLocation());
                        break;
                }
            }
        };
    }

    /**
     * Returns the result and closes the activity.
     *
     * @param location The location that was selected.
     */
    private void setResult(PulseLocation location) {
        // putExtra accepts the location only because PulseLocation is Parcelable or Serializable;
        // the caller reads it back under "new_location".
        final Intent data = new Intent();
        data.putExtra("new_location", location);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Creates renderers for the search match layout ids.
     */
    private final class SearchMatchesRendererFactory implements RendererFactory {
        @Nullable
        @Override
        public Renderer getRenderer(final int id) {
            // Only the search-match row layout is supported. Any other id is logged and gets a
            // null renderer.
            if (id != R.layout.layout_location_search_match) {
                LogImpl.getLog().debug(TAG + "SearchMatchesRendererFactory: unexpected id");
                return null;
            }

            return new LocationSearchMatchRenderable.LocationSearchMatchRenderer(id);
        }
    }
}
