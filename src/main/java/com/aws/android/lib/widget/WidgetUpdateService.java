package com.aws.android.lib.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.aws.android.lib.R;
import com.aws.android.lib.synchronizedupdate.GlobalWakeLock;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.loc.LocationManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base service that refreshes app widgets. Subclasses supply the provider class and the per-widget
 * update. The service stops itself once every queued request is reported through updateCompleted,
 * or as soon as update returns false.
 */
public abstract class WidgetUpdateService extends Service {
	private final Handler handler = new Handler();
	private Queue<WidgetDescriptor> widgetUpdateRequests = new LinkedList<WidgetDescriptor>();
	/**
	 * All reads and writes of widgetUpdateRequests happen inside this monitor.
	 */
	private Object lock = new Object();

	public WidgetUpdateService() {
	}

	/** callback method used by the service to show on screen messages 
	 * @param message
	 * @param clearData */
	@SuppressWarnings("unused")
	protected void showMessage(WidgetDescriptor widget, String message, boolean clearData) {
	}

	abstract protected Class<?> getWidgetClass();

	/** callback method used by the service to update one particular widget; returns false to stop updating */
	abstract protected boolean update(WidgetDescriptor widget, Intent intent);

	@Override
	public void onStart(final Intent intent, int startId) {		
		super.onStart(intent, startId);

		LogImpl.getLog().info("WidgetUpdateService - onStart");
		// The work is posted to a Handler that was built when the service was constructed, so it
		// runs on that thread's looper after onStart returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogImpl.getLog().info("WidgetUpdateService - starting");

				int widgetIds[] = null;
				
				// use the widget ids passed in the intent, if any
				if (intent != null && intent.getExtras() != null)
					widgetIds = intent.getExtras().getIntArray("appWidgetIds");

				// check if we are updating all widgets
				if ((widgetIds == null) || (widgetIds.length == 0)) {
					Class<?> widgetClass = getWidgetClass();
					LogImpl.getLog().info("Updating all widget of type: " + widgetClass);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetUpdateService.this);
					widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(WidgetUpdateService.this, widgetClass));
				}

				// if we have ids update all ids
				if (widgetIds != null && widgetIds.length != 0) {
					// clear the widgets only if specified
					if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(getString(R.string.intent_clear_widget), false)) {
						// Clearing happens only when the boolean extra named by
						// R.string.intent_clear_widget is true, and it runs before the updates so
						// the loading text shows first.
						clearAll(widgetIds);
					}

					updateAll(widgetIds, intent);

				} else {
					// No widgets are placed, so no updateCompleted call will ever arrive; stop
					// now.
					stopSelf();
				}
			}
		});
	}
	
	/** clear all the widget data */
	private void clearAll(int[] widgetIds) {
		synchronized (lock) {
			if ((widgetIds != null) && (widgetIds.length > 0)) {

				// Requests pending from an earlier start are dropped here.
				widgetUpdateRequests.clear();
				for (int i = 0; i < widgetIds.length; i++) {
					WidgetDescriptor widget = WidgetManager.getManager().getWidget(widgetIds[i]);

					// check if we already have a widget with that id
					if (widget != null) {

						showMessage(widget, getString(R.string.loading_short), true);
					}
				}
			}
		}
	}

	/** queue and start an update for each widget */
	private void updateAll(int[] widgetIds, Intent intent) {
		synchronized (lock) {
			if ((widgetIds != null) && (widgetIds.length > 0)) {
				// create a widget request for each id
				widgetUpdateRequests.clear();
				// Each widget is queued before update() runs. updateCompleted takes the same
				// reentrant monitor, so it finds the entry even if update() reports completion
				// synchronously.
				for (int i = 0; i < widgetIds.length; i++) {

					// find the widget
					WidgetDescriptor widget = WidgetManager.getManager().getWidget(widgetIds[i]);

					// check if we already have a widget with that id
					if (widget == null) {
						widget = WidgetManager.getManager().getFirstWidget(widgetIds[0]);
					}

					// create it if needed
					if (widget == null) {
						widget = new WidgetDescriptor();
						widget.setWidgetId(widgetIds[i]);						
					}

					// check current location
					if (widget != null) {
						// A widget with no location gets the current device location, saved so
						// later runs reuse it.
						if (widget.getLocation() == null) {
							widget.setLocation(LocationManager.getManager().getCurrentLocation());
							WidgetManager.getManager().saveWidget(widget);
						}
						
						// queue widget update request
						widgetUpdateRequests.add(widget);

						// update the widget
						boolean continueUpdating = update(widget, intent);

						// if we can not update stop the service
						if (!continueUpdating) {
							// A false result abandons the batch, and ids after this one are
							// neither queued nor updated.
							widgetUpdateRequests.clear();
							stopSelf();
							return;
						}
					}
				}
			}
		}
	}

	/** call to notify that update is completed */
	protected void updateCompleted(WidgetDescriptor widget) {
		// Only one occurrence of the widget is removed. The service stops only when the queue
		// becomes empty.
		synchronized (lock) {
			LogImpl.getLog().info("WidgetUpdateService - updateCompleted");

			// remove this update request from list
			widgetUpdateRequests.remove(widget);

			// if all requests are serviced we can stop the service
			if (widgetUpdateRequests.size() == 0) {
				LogImpl.getLog().info("WidgetUpdateService - requests serviced...stopping");
				stopSelf();
			}
		}
	}

	/**
	 * Returns false when there is no active network or the active one is not available.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// check if phone can reach internet to download content
		return (networkInfo != null && networkInfo.isAvailable());
	}
	
	/**
	 * Called by the system when the service is first created.  Do not call this method directly.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Acquired once per service instance and paired with the release in onDestroy.
		GlobalWakeLock.acquire();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Called by the system to notify a Service that it is no longer used and is being removed.  
	 * The service should clean up any resources it holds (threads, registered receivers, etc) 
	 * at this point.  Upon return, there will be no more calls in to this Service object and it 
	 * is effectively dead.  Do not call this method directly. 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalWakeLock.release();
	}

}
