package com.aws.android.lib.maps.layer;

import java.util.ArrayList;
import java.util.List;

/**
 * A map layer set up by the user: a title and the layers it shows (vector layers and overlays by
 * name, the map's satellite and traffic views) at an opacity. LayerManager keeps them.
 */
public class UserDefinedLayer {

    private int id;
    private String title = "My layer";
    private int opacity = 150;
    private final List<String> vectors = new ArrayList<String>();
    private final List<String> overlays = new ArrayList<String>();
    private boolean satelliteEnabled;
    private boolean trafficEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** From 0 (clear) to 255 (opaque). */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /** The vector layers shown, comma-separated. */
    public String getVectors() {
        return join(vectors);
    }

    public void setVectorLayerEnabled(String name) {
        if (!vectors.contains(name)) {
            vectors.add(name);
        }
    }

    /** The overlays shown, comma-separated. */
    public String getOverlays() {
        return join(overlays);
    }

    public void setOverlayLayerEnabled(String name) {
        if (!overlays.contains(name)) {
            overlays.add(name);
        }
    }

    /** Contour layers are kept with the overlays (LayerManager reads them back as overlays), so none apart. */
    public String getContours() {
        return "";
    }

    public boolean isSatelliteEnabled() {
        return satelliteEnabled;
    }

    public void setSatelliteEnabled(boolean enabled) {
        satelliteEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    private static String join(List<String> names) {
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            joined.append(joined.length() == 0 ? "" : ",").append(name);
        }
        return joined.toString();
    }
}
