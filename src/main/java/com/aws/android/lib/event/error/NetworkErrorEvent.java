/*
 * Event with a command-failed flag that starts false; it is set and read only through the
 * accessors.
 */
package com.aws.android.lib.event.error;

import com.aws.android.lib.event.Event;

/**
 * * <code>NetworkErrorEvent</code>.
 */
public class NetworkErrorEvent extends Event {
	private boolean commandFailed = false;
	
	public NetworkErrorEvent(Object source) {
		super(source);
	}

	public boolean isCommandFailed() {
		return commandFailed;
	}

	public void setCommandFailed(boolean commandFailed) {
		this.commandFailed = commandFailed;
	}
}
