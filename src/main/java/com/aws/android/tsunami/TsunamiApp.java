package com.aws.android.tsunami;

import android.app.Application;
import android.content.Intent;

import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.tsunami.log.LogImpl;

/**
 * Application class; registers itself as an event receiver while the
 * application runs.
 */
public class TsunamiApp extends Application implements EventReceiver {

	/**
	 * Called when application is first created. Sets the log label, registers
	 * for events and requests a clock update.
	 */
	public void onCreate() {
		super.onCreate();
		
		LogImpl.setLogLabel("Tsunami");
		// This registration is paired with the removal in onTerminate.
		EventGenerator.getGenerator().addEventReceiver(this);
        
		// Reset clock 
		sendBroadcast(new Intent("com.aws.action.prefix.CLOCK_UPDATE").setPackage(getPackageName()));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		EventGenerator.getGenerator().removeEventReceiver(this);
	}

	/**
	 * Events are accepted but ignored; registration has no effect beyond receiving them.
	 */
	public void handleEvent(Event e) {
	}	
}
