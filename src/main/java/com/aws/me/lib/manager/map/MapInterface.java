package com.aws.me.lib.manager.map;

/**
 * The map the overlays draw on, as they see it.
 */
public interface MapInterface {

    /** Lays the map out again, e.g. after a legend changed size. */
    void relayout();

    /** Redraws the map at once. */
    void invalidateMap();

    /** Asks the map to redraw when it next can; callable from any thread. */
    void setRepaintRequired();

    int getZoom();

    int getWidth();

    int getHeight();

    /** The height of the title band drawn across the top of the map. */
    int getTitleHeight();

    /** The height of the legend drawn below the title band. */
    int getLegendHeight();
}
