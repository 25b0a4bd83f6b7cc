package com.aws.android.lib.maps;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.aws.me.lib.manager.prefs.PreferencesManager;

/**
 * Map layer opacity setting: a dialog with a slider from clear (0) to opaque (255). OK stores the
 * value in the PreferencesManager, which the layer overlays read, once the change listener
 * accepts it.
 */
public class OpacityDialog extends DialogPreference {

    private SeekBar slider;

    public OpacityDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        slider = new SeekBar(getContext());
        slider.setMax(255);
        slider.setProgress(PreferencesManager.getManager().getMapLayerOpacity());
        return slider;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && callChangeListener(slider.getProgress())) {
            PreferencesManager.getManager().setMapLayerOpacity(slider.getProgress());
        }
    }
}
