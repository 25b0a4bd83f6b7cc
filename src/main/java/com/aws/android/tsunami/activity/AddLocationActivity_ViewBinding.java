/*
 * Links AddLocationActivity's six view fields to views from its layout by id, and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, so it must run
 * after setContentView. Each lookup goes through ButterKnife's findRequired helpers, which throw
 * if a view is missing or has the wrong type. unbind works once: it nulls the target and its
 * fields, and a second call throws IllegalStateException.
 */
package com.aws.android.tsunami.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aws.android.tsunami.R;

public class AddLocationActivity_ViewBinding implements Unbinder {
  private AddLocationActivity target;

  @UiThread
  public AddLocationActivity_ViewBinding(AddLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddLocationActivity_ViewBinding(AddLocationActivity target, View source) {
    this.target = target;

    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_image_button, "field 'mBackButton'", ImageButton.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSearchEditText'", EditText.class);
    target.mClearButton = Utils.findRequiredViewAsType(source, R.id.clear_image_button, "field 'mClearButton'", ImageButton.class);
    target.mBackgroundView = Utils.findRequiredView(source, R.id.matches_background_view, "field 'mBackgroundView'");
    target.mMatchesLayout = Utils.findRequiredViewAsType(source, R.id.search_matches_layout, "field 'mMatchesLayout'", FrameLayout.class);
    target.mSearchMatchesRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_matches_recycler_view, "field 'mSearchMatchesRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddLocationActivity target = this.target;
    // target doubles as the bound flag, and null means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mSearchEditText = null;
    target.mClearButton = null;
    target.mBackgroundView = null;
    target.mMatchesLayout = null;
    target.mSearchMatchesRecyclerView = null;
  }
}
