package com.aws.android.lib.maps.overlay;

import android.content.Context;

import com.aws.me.lib.manager.map.MapInterface;
import com.google.android.maps.Overlay;

/**
 * Base for map overlays, holding the context and the owning map. After onDestroy, both getters
 * return null.
 */
public abstract class BaseOverlay extends Overlay
{
    private Context context;
    private MapInterface owner;
    
    public BaseOverlay(Context context, MapInterface owner)
    {
        this.context = context;
        this.owner = owner;
    }
    
    protected void onDestroy()
    {
        context = null;
        owner = null;
    }
    
    protected MapInterface getMapView()
    {
        return owner;
    }
    
    protected Context getContext()
    {
        return context;
    }

    /**
     * Lays out the overlay; does nothing by default.
     */
    public void relayout()
    {
        
    }
    
    
    /**
     * Called when the size of the map window changes; does nothing by default.
     */
    public void onSizeChanged(int w, int h)
    {
        
    }
}
