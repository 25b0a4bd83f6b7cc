package com.aws.android.tsunami.synchronizedupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aws.android.tsunami.log.LogImpl;

/**
 * This clas provides the receiver for screen on/off messages.
 * 
 *
 */

public class TsunamiScreenReceiver extends BroadcastReceiver {
		
		// Receives the screen on/off intents and tells the background service to enable or disable the clock
		@Override
		public void onReceive(Context context, Intent intent) {

			Intent timedIntent = new Intent(context, TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class);
			
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				LogImpl.getLog().info(Intent.ACTION_SCREEN_OFF);						
				timedIntent.setAction("com.aws.action.prefix.DISABLE_CLOCK");				
			}
			
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
				timedIntent.setAction("com.aws.action.prefix.CLOCK_UPDATE");
			
			// Start the background tasks
			context.startService(timedIntent);
			
		}
	}
