/*
 * Connects the views of a WidgetConfigureActivity to its fields by resource id and later
 * disconnects them. A constructor looks up each listed view once and writes it into the matching
 * activity field. unbind clears those same fields and drops the activity reference, so it may run
 * only once per binding object. The field lists in the constructor and in unbind must stay in
 * step: a field added to one and not the other is either never assigned or left holding a view
 * after unbinding.
 */
package com.aws.android.tsunami.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aws.android.tsunami.R;

public class WidgetConfigureActivity_ViewBinding implements Unbinder {
  private WidgetConfigureActivity target;

  @UiThread
  public WidgetConfigureActivity_ViewBinding(WidgetConfigureActivity target) {
    // With no view given, lookups start from the window's decor view, so the activity's content
    // view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetConfigureActivity_ViewBinding(WidgetConfigureActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes
    // findRequiredViewAsType throw, with the quoted description naming the field in the message.
    // Binding therefore stops at the first mismatch and later fields stay unassigned.
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'mViewFlipper'", ViewFlipper.class);
    target.mAgreeButton = Utils.findRequiredViewAsType(source, R.id.agreeButton, "field 'mAgreeButton'", Button.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.nextButton, "field 'mNextButton'", Button.class);
    target.mEnableLocation = Utils.findRequiredViewAsType(source, R.id.enableLocation, "field 'mEnableLocation'", Button.class);
    target.mSearchImageView = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchImageView'", ImageView.class);
    target.mShowDateTimeImageView = Utils.findRequiredViewAsType(source, R.id.show_date_time_image, "field 'mShowDateTimeImageView'", ImageView.class);
    target.mShowFiveDaysImageView = Utils.findRequiredViewAsType(source, R.id.show_five_days_forecast_image, "field 'mShowFiveDaysImageView'", ImageView.class);
    target.mFeedbackTextView = Utils.findRequiredViewAsType(source, R.id.send_feedback_text_View, "field 'mFeedbackTextView'", TextView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.version_no_text, "field 'mVersionTextView'", TextView.class);
    target.mTransparencySpinner = Utils.findRequiredViewAsType(source, R.id.transparencySpinner, "field 'mTransparencySpinner'", Spinner.class);
    target.mClockSwitchLayout = Utils.findRequiredViewAsType(source, R.id.show_date_switch_layout, "field 'mClockSwitchLayout'", RelativeLayout.class);
    target.mForecastSwitchLayout = Utils.findRequiredViewAsType(source, R.id.show_forecast_switch_layout, "field 'mForecastSwitchLayout'", RelativeLayout.class);
    target.mClockListSpinnerLayout = Utils.findRequiredViewAsType(source, R.id.clock_list_spinner_layout, "field 'mClockListSpinnerLayout'", RelativeLayout.class);
    target.mClockSpinner = Utils.findRequiredViewAsType(source, R.id.clockListSpinner, "field 'mClockSpinner'", Spinner.class);
    target.mLocationsListSpinnerLayout = Utils.findRequiredViewAsType(source, R.id.locations_list_spinner_layout, "field 'mLocationsListSpinnerLayout'", RelativeLayout.class);
    target.mLocationsListSpinner = Utils.findRequiredViewAsType(source, R.id.locationsListSpinner, "field 'mLocationsListSpinner'", Spinner.class);
    target.mRadioGroupUnits = Utils.findRequiredViewAsType(source, R.id.radioUnits, "field 'mRadioGroupUnits'", RadioGroup.class);
    target.mFooterTextView = Utils.findRequiredViewAsType(source, R.id.footerWelcome, "field 'mFooterTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetConfigureActivity target = this.target;
    // A second call finds target already null and throws, which guards against clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so this binding no longer holds on to the
    // activity.
    this.target = null;

    target.mViewFlipper = null;
    target.mAgreeButton = null;
    target.mNextButton = null;
    target.mEnableLocation = null;
    target.mSearchImageView = null;
    target.mShowDateTimeImageView = null;
    target.mShowFiveDaysImageView = null;
    target.mFeedbackTextView = null;
    target.mVersionTextView = null;
    target.mTransparencySpinner = null;
    target.mClockSwitchLayout = null;
    target.mForecastSwitchLayout = null;
    target.mClockListSpinnerLayout = null;
    target.mClockSpinner = null;
    target.mLocationsListSpinnerLayout = null;
    target.mLocationsListSpinner = null;
    target.mRadioGroupUnits = null;
    target.mFooterTextView = null;
  }
}
