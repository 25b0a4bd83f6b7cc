package com.aws.android.lib.event.main;

import com.aws.android.lib.event.Event;

/**
 * <code>UpdateEvent</code> Used as a hint that we need to refresh the screen.
 * <p />
 * This is necessary after events like Locations being added, deleted, starred,
 * changed, or other events which may need to force an update.
 * 
 */
public class UpdateEvent extends Event {

    /** The reset ui. */
    private boolean resetUI = false;
    
    /**
     * Instantiates a new update event.
     * 
     * @param source the source
     */
    public UpdateEvent(Object source) {
        super(source);
    }
    
    /**
     * resetUI is false by default. Only this constructor sets it, and no setter changes it later.
     */
    public UpdateEvent(Object source, boolean resetUI) {
        this(source);
        this.resetUI = resetUI;
    }
    
    public boolean resetUI() {
        return resetUI;
    }
}
