/*
 * Connects MainActivity's two view fields to views found by id, and clears them again. The
 * one-argument constructor searches the activity's decor view. unbind nulls both fields and
 * detaches the target, so a second unbind throws IllegalStateException.
 */
package com.aws.android.tsunami.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aws.android.tsunami.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Fails if the id is missing or the view is of another class; the quoted field name goes into
    // that error message.
    target.mFinishButton = Utils.findRequiredViewAsType(source, R.id.finish_button, "field 'mFinishButton'", Button.class);
    target.mBuildVersion = Utils.findRequiredViewAsType(source, R.id.build_version_text, "field 'mBuildVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFinishButton = null;
    target.mBuildVersion = null;
  }
}
