/*
 * Startup activity that registers itself as the shared context while it lives, broadcasts a
 * startup data update request on creation, and makes a command request only when the data manager
 * has none pending; destruction clears the registered context.
 */
package com.aws.android.tsunami;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aws.android.lib.AndroidCommand;
import com.aws.me.lib.device.AndroidContext;
import com.aws.me.lib.request.data.DataManager;

public class Tsunami 
extends Activity {
	public static String zCode = "Z6775";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AndroidContext.setTsunamiContext(this);

		// request the startup data update
    	sendBroadcast(new Intent("com.aws.action.prefix.TSUNAMI_STARTUP_DATA_UPDATE"));

		DataManager dm = DataManager.getManager();

		// Skipping when a request already exists keeps each new creation from issuing a duplicate
		// command request.
		if(!dm.hasCommandRequest()){
			AndroidCommand.makeCommandRequest();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clearing stops the shared context from pointing at a destroyed activity.
		AndroidContext.setTsunamiContext(null);
	}
	
}
