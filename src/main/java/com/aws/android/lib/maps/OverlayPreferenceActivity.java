/*
 * Builds a map-overlay settings screen entirely in code: a raster weather-layer list, Google
 * satellite and traffic checkboxes, alert and lightning vector checkboxes when AppType.isElite()
 * is true, and opacity and animation-frame settings. Edits reach the app in two ways.
 * onPreferenceChange runs before a value is stored and pushes the choice into PreferencesManager
 * and EventGenerator. onSharedPreferenceChanged runs after the value is stored and refreshes the
 * raster summary or shows help dialogs. The shared-preference listener is registered in onCreate
 * and removed in onDestroy, which also announces a map redraw.
 */
package com.aws.android.lib.maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.overlay.LayerSelectedEvent;
import com.aws.android.lib.event.overlay.MapRedrawEvent;
import com.aws.android.lib.event.overlay.VectorLayerEnabled;
import com.aws.android.lib.maps.overlay.LayerOverlay;
import com.aws.me.lib.data.Layer;
import com.aws.me.lib.manager.prefs.PreferencesManager;

import java.util.ArrayList;

public class OverlayPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Kept as a field because setRasterOverlaySummary and onPreferenceChange refer to it after
	 * creation; both rely on createRasterList having run during onCreate.
	 */
	private ListPreference rasterOverlayList;

	private OpacityDialog opacityDialogPref;
	
	/**
	 * Stays null unless the app is Elite. In that case preference.equals(null) in
	 * onPreferenceChange is false, so the alert branch never runs.
	 */
	private CheckBoxPreference alertOverlayCheckBox;
	
	private CheckBoxPreference lightningOverlayCheckBox;
	
	private CheckBoxPreference googleSatelliteCheckBox, googleTrafficCheckBox;

	private ListPreference animationFramesListPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// create the hierarchy
		setPreferenceScreen(createPreferenceHierarchy());
		// Registered only after the hierarchy exists, because the callback writes to
		// rasterOverlayList's summary; the matching unregister is in onDestroy.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (prefs != null) {

			prefs.registerOnSharedPreferenceChangeListener(this);

		}
		
	}
	
	/**
	 * Creates preference hierarchy
	 *
	 * @return PreferenceScreen - the preference hierarchy created
	 */
	private PreferenceScreen createPreferenceHierarchy() {

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// Call order fixes the on-screen order of the categories: raster, Google, vector, then
		// layer settings.
		createRasterList(root);
		
		createGoogleLayerList(root);

		// Vector layers
		createVectorCategory(root);

		// Layer settings
		createLayerSettings(root);

		return root;
	}
	
	private void createVectorCategory(PreferenceScreen root) {
		
		// Non-Elite builds get no vector category at all, and both vector checkbox fields stay
		// null.
		if (AppType.isElite()) {
		
			PreferenceCategory vectorLayerCategory = new PreferenceCategory(this);
			vectorLayerCategory.setTitle(getString(R.string.overlay_prefs_vector_layers_title));
			
			root.addPreference(vectorLayerCategory);
	
			alertOverlayCheckBox = new CheckBoxPreference(this);
			alertOverlayCheckBox.setKey(getString(R.string.overlay_prefs_alert_layer));
			alertOverlayCheckBox.setTitle(R.string.overlay_prefs_alert_overlay_title);
			alertOverlayCheckBox.setDefaultValue(false);
			// This listener lets onPreferenceChange see the click before the new checked state is
			// persisted.
			alertOverlayCheckBox.setOnPreferenceChangeListener(this);
			// add to category
			vectorLayerCategory.addPreference(alertOverlayCheckBox);
			
			lightningOverlayCheckBox = new CheckBoxPreference(this);
			lightningOverlayCheckBox.setKey(getString(R.string.overlay_prefs_lightning_layer));
			lightningOverlayCheckBox.setTitle(R.string.overlay_prefs_lightning_overlay_title);
			lightningOverlayCheckBox.setDefaultValue(false);
			lightningOverlayCheckBox.setOnPreferenceChangeListener(this);
			// add to category
			vectorLayerCategory.addPreference(lightningOverlayCheckBox);
		}
	}
	
	private void createGoogleLayerList(PreferenceScreen root) {
		
		PreferenceCategory googleLayerCategory = new PreferenceCategory(this);
		googleLayerCategory.setTitle(getString(R.string.overlay_prefs_google_layers_title));
		
		root.addPreference(googleLayerCategory);
		

		googleSatelliteCheckBox = new CheckBoxPreference(this);
		googleSatelliteCheckBox.setKey(getString(R.string.overlay_prefs_google_satellite_layer));
		googleSatelliteCheckBox.setTitle(R.string.overlay_prefs_google_layers_satellite_title);
		googleSatelliteCheckBox.setDefaultValue(false);
		// The Google checkboxes have no branch in onPreferenceChange, so a change here is only
		// persisted under its key and nothing is sent.
		googleSatelliteCheckBox.setOnPreferenceChangeListener(this);
		// add to category
		googleLayerCategory.addPreference(googleSatelliteCheckBox);
		
		googleTrafficCheckBox = new CheckBoxPreference(this);
		googleTrafficCheckBox.setKey(getString(R.string.overlay_prefs_google_traffic_layer));
		googleTrafficCheckBox.setTitle(R.string.overlay_prefs_google_layers_traffic_title);
		googleTrafficCheckBox.setDefaultValue(false);
		googleTrafficCheckBox.setOnPreferenceChangeListener(this);
		// add to category
		googleLayerCategory.addPreference(googleTrafficCheckBox);
	}
	
	private void createLayerSettings(PreferenceScreen root) {
		PreferenceCategory layerSettingsCategory = new PreferenceCategory(this);
		
		layerSettingsCategory.setTitle(getString(R.string.overlay_prefs_layer_settings));
		
		root.addPreference(layerSettingsCategory);
		//opacity dialog
		opacityDialogPref = new OpacityDialog(this, null);
		opacityDialogPref.setTitle(getString(R.string.opacity_dialog_title));
		opacityDialogPref.setSummary(R.string.prefs_map_opacity_summary);
		// store the listener
		opacityDialogPref.setOnPreferenceChangeListener(this);
		//add to category
		layerSettingsCategory.addPreference(opacityDialogPref);

		// Nested under the layer-settings category; it may add nothing if there is no radar layer
		// or no usable frame count.
		createAnimationFramesListPref(layerSettingsCategory);
		
	}
	
	private void createRasterList(PreferenceScreen root) {
		
		PreferenceCategory rasterListCategory = new PreferenceCategory(this);
		rasterListCategory.setTitle(getString(R.string.overlay_prefs_raster_title));
		
		root.addPreference(rasterListCategory);
	
		
		rasterOverlayList = new ListPreference(this);
		rasterOverlayList.setTitle(R.string.overlay_prefs_raster_list_title);
		rasterOverlayList.setKey(getString(R.string.overlay_prefs_raster_layer));
		rasterOverlayList.setOnPreferenceChangeListener(this);
		
		//add the possible layers to the list
		Layer[] overlays = PreferencesManager.getManager().getPossibleLayers();
		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		for (int i = 0; i < overlays.length; i++) {
			Layer overlay = overlays[i];
			entries.add(overlay.getUserName());
			values.add(overlay.getId());
		}
		
		//add the "none" entry
		entries.add(getString(R.string.no_weather_layer_option));
		// The "-1" value marks "no weather layer" and is matched by the same literal in
		// onPreferenceChange, which sets that layer's name to the none text.
		values.add("-1");
		
		String[] entriesArray = new String[entries.size()];
		entries.toArray(entriesArray);
		rasterOverlayList.setEntries(entriesArray);
		
		String[] valuesArray = new String[values.size()];
		values.toArray(valuesArray);
		rasterOverlayList.setEntryValues(valuesArray);
		
		//set the default selection
		if (valuesArray != null && valuesArray.length > 0) {
			Layer activeLayer = PreferencesManager.getManager().getActiveLayer();
			if (activeLayer != null) {
				// The layer's order is used directly as the list index, so it must match the
				// layer's position in getPossibleLayers; the none entry sits at index
				// overlays.length.
				int selection = activeLayer.getOrder();
				rasterOverlayList.setValueIndex(selection);
			}
		}
		
		setRasterOverlaySummary();
		rasterListCategory.addPreference(rasterOverlayList);
	}
	
	/*
	 * This method creates the animation frames ListPreference, 
	 * also setting the proper possible values into it
	 */
	private void createAnimationFramesListPref(PreferenceCategory layerSettingsCategory) {

		Layer radarLayer = PreferencesManager.getManager().getRadarLayer();

		if (radarLayer != null) {
			// Creating new ListPreference
			animationFramesListPref = new ListPreference(this);

			animationFramesListPref.setTitle(R.string.animation_settings_title);

			animationFramesListPref.setKey(getString(R.string.overlay_prefs_animation_frames));

			// ListPreference stores string values, so the default frame count is turned into text
			// by concatenating it onto an empty string.
			String framesDefaultString = new String();
			framesDefaultString += LayerOverlay.getDefaultAnimationFrames();

			animationFramesListPref.setDefaultValue(framesDefaultString);

			animationFramesListPref.setSummary(R.string.animation_settings_summary);
			
			// add the listener
			animationFramesListPref.setOnPreferenceChangeListener(this);

			// Possible frame settings go from the layer's frame count down to 2
			int maxAnimationFrames = radarLayer.getNumAnimationFrames();

			// Get an interval step, at least 1 so the loop below ends
			int step = Math.max(1, maxAnimationFrames / 4);
			ArrayList<String> frameSettingsList = new ArrayList<String>();

			// Fill the list of possible values for frames
			for (int i = radarLayer.getNumAnimationFrames(); i >= 2; i -= step) {
				frameSettingsList.add(new Integer(i).toString());
			}

			// A layer with fewer than 2 frames yields an empty list, and then the preference is
			// never added to the screen.
			if (frameSettingsList.size() > 0) {
				
				CharSequence[] listEntries = frameSettingsList
						.toArray(new CharSequence[frameSettingsList.size()]);
				
				animationFramesListPref.setEntryValues(listEntries);
				// Set entries from the string array, called "overlay_prefs_frames"
				animationFramesListPref.setEntries(R.array.overlay_prefs_frames);

				layerSettingsCategory.addPreference(animationFramesListPref);
			}
			

		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
		
		// Runs after the new value is saved, so setRasterOverlaySummary can read the active layer
		// already set by onPreferenceChange.
		if (key.equals(getString(R.string.overlay_prefs_raster_layer))) {
			setRasterOverlaySummary();
		} else if (key.equals(getString(R.string.overlay_prefs_alert_layer))) {
			
			boolean alertboxMessageShown = preference
					.getBoolean(getString(R.string.overlay_prefs_alertboxes_message_shown), false);
			
			if (!alertboxMessageShown) {
				SharedPreferences.Editor editor = preference.edit();
				// Committing this flag fires this callback again with the message-shown key; no
				// branch matches it, so there is no loop. The flag makes the alert help appear
				// only once.
				editor.putBoolean(getString(R.string.overlay_prefs_alertboxes_message_shown), true);
				editor.commit();
				showErrorMessage(getString(R.string.overlay_prefs_alert_overlay_title),
						getString(R.string.overlay_prefs_alert_overlay_help));
			}
		
		} else if (key.equals(getString(R.string.overlay_prefs_lightning_layer))) {
			
			boolean lightningLayerEnabled = preference
					.getBoolean(getString(R.string.overlay_prefs_lightning_layer), false); 
			
			// The help dialog shows each time lightning is switched on; the message-shown flag is
			// written but not read here.
			if (lightningLayerEnabled) {
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean(getString(R.string.overlay_prefs_lightning_message_shown), true);
				editor.commit();
				showErrorMessage(getString(R.string.overlay_prefs_lightning_overlay_title),
						getString(R.string.overlay_prefs_alert_lightning_help));
			}
		
		}
		
	}
	
	public void showErrorMessage(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		
		dialogBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Do nothing. The user clicked the OK button on an informational dialog.
						dialog.dismiss();
					}
				});
		
		AlertDialog dialog = dialogBuilder.create();
		if (dialog != null) {
			dialog.show();
		}
	}
	
	private void setRasterOverlaySummary() {
		Layer activeLayer = PreferencesManager.getManager().getActiveLayer();
		if (activeLayer != null) {
			rasterOverlayList.setSummary(getString(R.string.overlay_prefs_layer_active) + activeLayer.getUserName());
		} else {
			rasterOverlayList.setSummary(getString(R.string.overlay_prefs_layer_active) + getString(R.string.no_weather_layer_option));
		}
	}
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		if (preference.equals(alertOverlayCheckBox)) {
			
			// Because the value is not stored yet, the current checked state is negated to get the
			// state the user just chose. Example: unchecked (false) becomes true.
			PreferencesManager.getManager().enableAlertVectorLayer(!alertOverlayCheckBox.isChecked());
			EventGenerator.getGenerator().notifyReceivers(new VectorLayerEnabled(this, null, !alertOverlayCheckBox.isChecked()));
			
		} else if (preference.equals(lightningOverlayCheckBox)) {
			
			PreferencesManager.getManager().enableLightningVectorLayer(!lightningOverlayCheckBox.isChecked());
			EventGenerator.getGenerator().notifyReceivers(new VectorLayerEnabled(this, null, !lightningOverlayCheckBox.isChecked()));
		
		} else if (preference.equals(rasterOverlayList)) {
			String layerId = (String) newValue;
			// Looked up by id, then replaced with the none text when the id is the "-1" sentinel.
			String layerName = PreferencesManager.getManager().getLayerName(layerId);
			
			if ("-1".equals(layerId))
				layerName = getString(R.string.no_weather_layer_option);
			
			// A new Layer built from the id and name becomes the active layer; LayerSelectedEvent
			// then tells receivers to reload.
			Layer layer = new Layer(layerId, layerName, false);
			PreferencesManager.getManager().setActiveLayer(layer);
			
			EventGenerator.getGenerator().notifyReceivers(new LayerSelectedEvent(this));
		}
		
		// Returning true on every path lets each change be persisted, which then triggers
		// onSharedPreferenceChanged.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (prefs != null) {

			prefs.unregisterOnSharedPreferenceChangeListener(this);

		}
		
		// Send notification about map redraw
		EventGenerator.getGenerator().notifyReceivers(new MapRedrawEvent(this));
	}
}
