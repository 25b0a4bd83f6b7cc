/*
 * Wraps one PulseLocation as a search-result row in a renderer-driven RecyclerView and reports
 * taps on it. The renderer inflates the layout passed as viewType into a
 * LocationSearchMatchViewHolder. On bind, the holder shows the location's toString text, and a
 * click publishes a location-selected event with the location and its adapter position to the
 * subject handed in by whoever built the renderable.
 */
package com.aws.android.tsunami.views.renderables;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.events.LocationEvent;

import me.velronia.recyclerviewrenderers.interfaces.Renderable;
import me.velronia.recyclerviewrenderers.renderer.Renderer;
import me.velronia.recyclerviewrenderers.viewholder.RenderViewHolder;

import rx.subjects.PublishSubject;

public final class LocationSearchMatchRenderable implements Renderable {

    @LayoutRes
    @Override public int getRenderableId() {
        return R.layout.layout_location_search_match;
    }

    @NonNull private final PulseLocation mLocation;
    /**
     * Several renderables can share one subject, and each click emits to all of its current
     * subscribers.
     */
    @NonNull private final PublishSubject<LocationEvent> mLocationSubject;

    public LocationSearchMatchRenderable(@NonNull PulseLocation location,
                                         @NonNull PublishSubject<LocationEvent> locationSubject) {
        mLocation = location;
        mLocationSubject = locationSubject;
    }

    @NonNull public PulseLocation getLocation() {
        return mLocation;
    }

    @NonNull public PublishSubject<LocationEvent> getLocationSubject() {
        return mLocationSubject;
    }

    public static class LocationSearchMatchRenderer extends Renderer {

        public LocationSearchMatchRenderer(@LayoutRes int layoutId) {
            super(layoutId);
        }

        @Override public RenderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is used directly as a layout resource id. Passing false for attachToRoot
            // leaves attaching the row to the RecyclerView.
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            return new LocationSearchMatchViewHolder(itemView);
        }

    }

    public static final class LocationSearchMatchViewHolder extends RenderViewHolder<LocationSearchMatchRenderable> {

        @BindView(R.id.search_match_text_view) TextView mMatchTextView;

        public LocationSearchMatchViewHolder(View itemView) {
            super(itemView);
            // The bind call must run in the constructor so that mMatchTextView is set before
            // onBindView first uses it.
            ButterKnife.bind(this, itemView);
        }

        @Override public void onBindView(@NonNull final LocationSearchMatchRenderable renderable) {
            mMatchTextView.setText(renderable.getLocation().toString());
            // Each bind replaces the previous listener, so a recycled holder reports the
            // renderable it currently shows.
            mMatchTextView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read at click time, not bind time, so it reflects later
                    // moves; it is RecyclerView.NO_POSITION (-1) if the row is being removed.
                    final int adapterPosition = getAdapterPosition();
                    final PulseLocation location = renderable.getLocation();
                    renderable.getLocationSubject().onNext(
                            LocationEvent.createLocationSelectedEvent(location, adapterPosition));
                }
            });
        }
    }
}
