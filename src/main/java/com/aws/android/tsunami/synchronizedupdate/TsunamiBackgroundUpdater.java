package com.aws.android.tsunami.synchronizedupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.clock.ClockUpdateEvent;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.synchronizedupdate.GlobalWakeLock;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.me.lib.device.AndroidContext;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.loc.LocationManager;

/**
 * This class provides the receiver for syncrhonized update messages.
 *
 *
 */
public class TsunamiBackgroundUpdater extends BroadcastReceiver {
	
	/** CLOCK_UPDATE_TIME_VAL : constant int value for how often we should update the clock. Every minute*/
	final static public int CLOCK_UPDATE_TIME_VAL = 59850;
	final static public int DEFAULT_UPDATE_TIME_VAL = 60 * 60 * 1000;
	final static public String DEFAULT_UPDATE_TIME = Integer.toString(DEFAULT_UPDATE_TIME_VAL);
	
    /** OMNITURE_UPDATE_TIME : long value for 24 hours in millisecond - daily update interval */
    final static public long OMNITURE_UPDATE_TIME = 24 * 60 * 60 * 1000;
    
    /** MY_LOCATION_FIX_TIME : long value for half an hour in millisecond - my location update interval */
    final static long MY_LOCATION_FIX_TIME = 30 * 60 * 1000;

    
	// The starter receiver receives the intents from the Alarm Manager and starts the background service
	@Override
	public void onReceive(Context context, Intent intent) {

    	boolean clockUpdate = false;	
		boolean startService = false;

		if (null==intent || null==intent.getAction())
			return;

		Intent backgroundUpdateService = new Intent(context, TsunamiBackgroundUpdaterService.class);

    	boolean backgroundUpdate = intent.getAction().equals("com.aws.action.prefix.BACKGROUND_DATA_UPDATE");
        clockUpdate = intent.getAction().equals("com.aws.action.prefix.CLOCK_UPDATE");

    	boolean bootUp = intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
    	boolean preferenceUpdate = intent.getAction().equals("com.aws.action.prefix.BACKGROUND_PREFERENCE_UPDATE");

	   	if (preferenceUpdate || bootUp || backgroundUpdate){
            startService = true;
        }  
    	//Update the widget once a minute to get the time changed. No service call here.
        //Do this only if NOT disabled during screen off
        
	   	if (clockUpdate) {
	    	startService = true;
	        EventGenerator.getGenerator().notifyReceivers(new ClockUpdateEvent(this));	        
	    }	   
         
        backgroundUpdateService.setAction(intent.getAction());
        if (startService)
        	context.startService(backgroundUpdateService);
        
    }
        
    /**
     * This is the background update service class for the clock widget
     * 
     * 
     */
    public static class TsunamiBackgroundUpdaterService extends Service {

        Handler handler = new Handler();
        private PendingIntent alarmSender;
        private PendingIntent clockAlarmSender;
        /** Whether this service has set the background alarm, which a clock update leaves in place. */
        private boolean backgroundAlarmSet = false;
        
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {

        	super.onCreate();
        	
        	// Set the background service context in our global object
        	AndroidContext.setBackgroundUpdateServiceContext(this);
        	
        	// Register for intent to turn Screen ON/OFF
        	// Create the broadcast receiver and register
    		IntentFilter filterON = new IntentFilter(Intent.ACTION_SCREEN_ON);
    		filterON.addAction(Intent.ACTION_SCREEN_OFF);
			
    		BroadcastReceiver mReceiver = new TsunamiScreenReceiver();
			registerReceiver(mReceiver, filterON);
			
			GlobalWakeLock.acquire();
        }
  
        @Override
        public void onDestroy() {
            super.onDestroy();
            GlobalWakeLock.release();
            
        	AndroidContext.setBackgroundUpdateServiceContext(null);
        }

        @Override        	
        public void onStart(Intent intent, int startId) {
        	
            super.onStart(intent, startId);        	
            LogImpl.getLog().info("BackgroundUpdaterService - onStart");

            // Create the repeating alarms
    		Intent timedIntent = new Intent().setPackage(getPackageName());
    		timedIntent.setAction("com.aws.action.prefix.BACKGROUND_DATA_UPDATE");
    		alarmSender = PendingIntent.getBroadcast(this, 0, timedIntent, 0);	
    		
    		Intent clockIntent = new Intent().setPackage(getPackageName());
    		clockIntent.setAction("com.aws.action.prefix.CLOCK_UPDATE");
    		clockAlarmSender = PendingIntent.getBroadcast(this, 0, clockIntent, 0);	
    		    		
    		// A sticky restart after the process was killed passes no intent; the alarms set
    		// before it are still in place and bring the next updates.
    		if (intent == null)
    			return;
	        if (intent.getAction().equals("com.aws.action.prefix.DISABLE_CLOCK")) {
	        	LogImpl.getLog().info("com.aws.action.prefix.DISABLE_CLOCK");
	        	disableAlarm(true);
	        } else {
	            	    
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        		
	            long tsOmnitureCall=prefs.getLong(getString(R.string.last_daily_omniture_call_timestamp), 0);
	            
	            long nowTime = System.currentTimeMillis();	            
	            long totalTransactionTime = nowTime - tsOmnitureCall;
	            
	            if (totalTransactionTime >= OMNITURE_UPDATE_TIME) {

	            	SharedPreferences.Editor editor = prefs.edit();
	            	editor.putLong(getString(R.string.last_daily_omniture_call_timestamp), System.currentTimeMillis());
	            	editor.commit();
	            	
	            	boolean bDownloadedFirstSkin = prefs.getBoolean(getString(R.string.first_skin_loaded), false);
	            	if (bDownloadedFirstSkin){
		            	if (TsunamiSkinManager.checkNeedSkin(this))            			
		            		TsunamiSkinManager.getManager(this).initSkin();
	            	}
	            }
	    		
		        //Get location update for myLocation every 30 min given
	        	long locationFixTime = prefs.getLong(getString(R.string.location_fix_timestamp), 0);
	        	
                long totalLocTime = System.currentTimeMillis() - locationFixTime;
                if(LocationManager.getManager().isMyLocationEnabled() == LocationManager.MY_LOCATION_ENABLED && totalLocTime >= MY_LOCATION_FIX_TIME){
                	Intent locationFixService = new Intent(this, LocatorService.class);
                	startService(locationFixService);
                }

	        	//Update the widget. We do have service system in place for widget
		        Intent clockWidgetUpdateService = new Intent(this, Tsunami4x3ClockWidget.Tsunami4x3ClockWidgetUpdateService.class);
		        clockWidgetUpdateService.setAction(intent.getAction());
		        startService(clockWidgetUpdateService);
		        scheduleAlarm(intent.getAction().equals("com.aws.action.prefix.CLOCK_UPDATE"));
	        }            
        }
        
        /**
         * This function returns the background update interval, in milliseconds.
         */
        public static int getUpdateInterval(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                      
            int updateInterval;
            try {
            	
                String name = context.getString(R.string.prefs_widget_update_key);
                String updateIntervalStr = prefs.getString(name, DEFAULT_UPDATE_TIME);
                if ((updateIntervalStr != null) && (updateIntervalStr.length() > 0)) {
                	updateInterval = Integer.parseInt(updateIntervalStr);
                    return updateInterval;
                }
            } 
            catch (NumberFormatException e) {
                LogImpl.getLog().info(                                
                        "BackgroundUpdaterService - NumberFormatException");
            }
            
            return DEFAULT_UPDATE_TIME_VAL;
        }
      
        /**
         * Sets the clock alarm to the next minute, and the background alarm a full update interval
         * from now. A clock update, which comes every minute, leaves a background alarm already
         * set in place, so that it still fires.
         */
        private void scheduleAlarm(boolean clockUpdate) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {            	
                long firstTime = SystemClock.elapsedRealtime();
                
                long intervalMs = getClockUpdateInterval();
                LogImpl.getLog().info("TsunamiBackgroundUpdaterService - setting repeating clock alarm to " +
                        intervalMs + " ms");
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 
                        firstTime + intervalMs, intervalMs, 
                        clockAlarmSender);
                                        
                if (clockUpdate && backgroundAlarmSet)
                    return;
                intervalMs = getUpdateInterval(this);
                LogImpl.getLog().info("TsunamiBackgroundUpdaterService - setting repeating background alarm to " +
                        intervalMs + " ms");
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        firstTime + intervalMs, intervalMs, 
                        alarmSender);
                backgroundAlarmSet = true;
            }
        }
        
        
        /**
         * Returns the update interval for the clock face, in milliseconds.
         * 
         * @return update interval in milliseconds.
         */
        public static long getClockUpdateInterval() {
        	long msSystemTime = System.currentTimeMillis();
        	
        	// This calculates the number of milliseconds to the next minute.   This will make sure
        	// the clock update is sent out right at the start of the next minute.
            int nClockUpdateInterval = (int) (60 * 1000 - (msSystemTime % (60 * 1000)));
            LogImpl.getLog().info("getClockUpdateInterval - Seconds to next minute: " + nClockUpdateInterval);
            return (nClockUpdateInterval < (CLOCK_UPDATE_TIME_VAL +50) ? nClockUpdateInterval+1 : CLOCK_UPDATE_TIME_VAL);
        }

        /**
         * Disables the clock alarm or the background update alarm.
         * @param clockAlarm true to cancel the clock alarm, false to cancel the background update alarm
         */
        public void disableAlarm(boolean clockAlarm) {            	
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
            	if (clockAlarm) {
                    LogImpl.getLog().info("BackgroundUpdaterService - cancelling clock alarm");
                    alarmManager.cancel(clockAlarmSender);
            	}
            	else {
                    LogImpl.getLog().info("BackgroundUpdaterService - cancelling alarm");
                    alarmManager.cancel(alarmSender);
            	}
            }
        }
    }

}
