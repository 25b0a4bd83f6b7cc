/*
 * Connects a LocationSearchMatchViewHolder to its layout: the constructor looks up the
 * search-match TextView in the source view and stores it in the holder's field, and unbind clears
 * that field again.
 */
package com.aws.android.tsunami.views.renderables;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aws.android.tsunami.R;

public final class LocationSearchMatchRenderable$LocationSearchMatchViewHolder_ViewBinding implements Unbinder {
  private LocationSearchMatchRenderable.LocationSearchMatchViewHolder target;

  @UiThread
  public LocationSearchMatchRenderable$LocationSearchMatchViewHolder_ViewBinding(LocationSearchMatchRenderable.LocationSearchMatchViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the inflated layout or the view is
    // not a TextView, so a layout mismatch fails when the holder is built.
    target.mMatchTextView = Utils.findRequiredViewAsType(source, R.id.search_match_text_view, "field 'mMatchTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationSearchMatchRenderable.LocationSearchMatchViewHolder target = this.target;
    // Clearing target before the field makes the binding single-use, so a second unbind call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMatchTextView = null;
  }
}
