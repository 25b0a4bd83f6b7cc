/*
 * Finds TNCActivity's five views by id, checks their types and stores them in its fields, then
 * clears them on unbind. The one-argument constructor looks inside the activity's decor view, so
 * the layout must already be set for the lookups to find anything.
 */
package com.aws.android.tsunami.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.views.WeatherBugTextView;

public class TNCActivity_ViewBinding implements Unbinder {
  private TNCActivity target;

  @UiThread
  public TNCActivity_ViewBinding(TNCActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TNCActivity_ViewBinding(TNCActivity target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing or the view is of another class, naming the quoted
    // field in the error.
    target.mTnCText = Utils.findRequiredViewAsType(source, R.id.tnc_text, "field 'mTnCText'", WeatherBugTextView.class);
    target.mTnCView = Utils.findRequiredViewAsType(source, R.id.tnc_view_tou, "field 'mTnCView'", WeatherBugTextView.class);
    target.mGoogleText = Utils.findRequiredViewAsType(source, R.id.tnc_google, "field 'mGoogleText'", WeatherBugTextView.class);
    target.mAcceptButton = Utils.findRequiredViewAsType(source, R.id.accept, "field 'mAcceptButton'", Button.class);
    target.mDeclineButton = Utils.findRequiredViewAsType(source, R.id.decline, "field 'mDeclineButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TNCActivity target = this.target;
    // A second unbind throws, because the target was detached by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTnCText = null;
    target.mTnCView = null;
    target.mGoogleText = null;
    target.mAcceptButton = null;
    target.mDeclineButton = null;
  }
}
