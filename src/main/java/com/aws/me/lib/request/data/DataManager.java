/*
 * Singleton that queues requests with one RequestManager and passes the data of finished requests
 * to the registered DataListener objects. Requests enter through addRequest or insertRequest,
 * which first link the request back to this manager and, for a WeatherRequest, copy the unit
 * preferences into it. requestComplete forwards to postData, which sends the data to the
 * listeners. Listener registration, removal and posting all synchronize on one private lock, so
 * posting never sees the listener Vector change partway through a loop. Cache, command and
 * request-list calls go straight to the RequestManager.
 */
package com.aws.me.lib.request.data;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestManager;
import com.aws.me.lib.request.cache.CacheRequest;
import com.aws.me.lib.request.requests.CommandRequest;

import java.util.Vector;

/**
 * The DataManager hands requests for data to the {@link RequestManager} and
 * posts the data of completed requests to every registered {@link DataListener}.
 */
public class DataManager {

	/**
	 * Guards dataListeners; every read or change of the listener list here happens inside
	 * synchronized(lock).
	 */
	private Object lock;
	private RequestManager requestManager;
	private Vector dataListeners;
	
	/**
	 * Can only be created internally.
	 */
	private DataManager(){
		dataListeners = new Vector();
		lock = new Object();
		requestManager = new RequestManager();
	}

	/**
	 * Returns the one shared instance; the holder class loads on the first call, so the manager
	 * and its RequestManager are built lazily and only once.
	 */
	public static DataManager getManager(){
		return DataManagerHolder.instance;
	}

	public void clearCache(Object[] exceptions){
		LogImpl.getLog().debug("DataManager - clearCache");
		if (requestManager != null){
			requestManager.clearCache(exceptions);
		}
	}
	
	public long getCacheTime(Data d){
		// Answers -1 when there is no RequestManager.
		return requestManager != null ? requestManager.getCacheTime(d) : -1;
	}
	
	public void addListener(final DataListener dl){
		// Registration runs on a new thread, so the listener may not be in the list yet when this
		// method returns, and data posted before the thread gets the lock will not reach it.
		new Thread(new Runnable(){
			public void run(){
				synchronized(lock){
					dataListeners.addElement(dl);
					return;
				}
			}
		}).start();		
	}
	
	public void remove(final DataListener listener){
		synchronized(lock){
			dataListeners.removeElement(listener);
		}
	}

	/**
	 * Drops every listener whose exact class is not in exceptions; a subclass of an excepted class
	 * is still removed because equals compares Class objects. An empty array clears the whole
	 * list.
	 */
	public void removeAll(Class[] exceptions){
		synchronized(lock){
		for (int i=0; i<dataListeners.size(); i++){
			boolean isException =false;
			for (int j=0;j<exceptions.length; j++){
				Class c = exceptions[j];
				Class c2 = dataListeners.elementAt(i).getClass();
				if (c.equals(c2)){
					isException = true;
					break;
				}
			}
			if(!isException){
				dataListeners.removeElementAt(i);
				// Steps back so the element that shifted into slot i is checked next; removing
				// index 0 of [A,B] moves B to 0, and the loop's increment brings i back to 0.
				i--;
			}
		}
		}
	}

	/**
	 * The inverse of removeAll: removes only listeners whose exact class appears in
	 * classTypesToRemove.
	 */
	public void removeAllForClass(Class[] classTypesToRemove){
		synchronized(lock){
		for (int i=0; i<dataListeners.size(); i++){
			boolean remove = false;
			for (int j=0;j<classTypesToRemove.length; j++){
				Class c = classTypesToRemove[j];
				Class c2 = dataListeners.elementAt(i).getClass();
				if (c.equals(c2)){
					remove = true;
					break;
				}
			}
			if(remove){
				dataListeners.removeElementAt(i);
				i--;
			}
		}		
		}
	}

	public void removeListener(DataListener dl){
		synchronized(lock){
			dataListeners.removeElement(dl);
			return;
		}
	}

	public boolean hasCommandRequest(){
		return requestManager.hasCommandRequest();
	}

	public Command getCommand(){
		return requestManager.getCommand();
	}

	public void setCommandRequest(CommandRequest commandRequest){
		requestManager.setCommandRequest(commandRequest);
	}
	
	/*
	 * Adds a request without setting any units.
	 */
	public void addRequest(Request wr){
		wr.setDataManager(this);
		requestManager.addRequest(wr);
	}

	/**
	 * Adds a {@link WeatherRequest} after setting its units from the preferences.
	 * @param wr - the WeatherRequest desired.
	 */
	public void addRequest(WeatherRequest wr){
		//set metric/standard, mph/kph		
		setUnits(wr);

		// Java picks between the addRequest overloads by the argument's declared type, so units
		// are set only when the caller's variable is typed WeatherRequest.
		wr.setDataManager(this);
		requestManager.addRequest(wr);
	}
	
	public void removeAllRequests(){
		requestManager.removeAllRequests();
	}

	/*
	 * Inserts a request without setting any units.
	 */
	public void insertRequest(Request wr){
		wr.setDataManager(this);
		requestManager.insertRequest(wr);
	}
	
	/**
	 * Inserts a {@link WeatherRequest} after setting its units from the preferences.
	 * @param wr - the WeatherRequest desired.
	 */
	public void insertRequest(WeatherRequest wr){

		//set metric/standard, mph/kph		
		setUnits(wr);

		wr.setDataManager(this);
		requestManager.insertRequest(wr);
	}
	
	private void setUnits(WeatherRequest wr){
		PreferencesManager pm = PreferencesManager.getManager();
		// Without a PreferencesManager the request keeps its existing unit settings.
		if (pm != null){
			wr.setUnits(pm.isStandard());
			wr.setUnitsWind(pm.getWindType());
		}
	}

	public void requestComplete(Request r){
		postData(r);
	}
	
	public void postData(Request r){
		// Only error-free CacheRequest results are posted; any other request is dropped without a
		// log entry, and hidden ones are logged and skipped.
		if (r instanceof CacheRequest && !r.hasError()){
			CacheRequest cr = (CacheRequest)r;
			if (cr.isHidden()){
				LogImpl.getLog().debug("Request hidden - " + cr);
				return;
			}
			try{
				// The lock is held for the whole dispatch, so listener changes from other threads
				// wait until every data item has been delivered.
				synchronized(lock){
					Data[] data = cr.getData();
					if (data != null){
						for (int j=0; j<data.length; j++){
							// Null entries in the data array are skipped; each other item goes to
							// every listener in registration order.
							if (data[j] != null){
								LogImpl.getLog().debug("Posting: " + data[j]);
								for (int i=0; i<dataListeners.size(); i++){
									// A failing listener is logged and the loop goes on, so one
									// listener's exception does not stop delivery to the rest.
									try{
										LogImpl.getLog().debug("To: " + (DataListener)dataListeners.elementAt(i));
										((DataListener)dataListeners.elementAt(i)).dataReceived(data[j]);
									}catch(Exception e){
										LogImpl.getLog().debug("Exception posting data to: " + (DataListener)dataListeners.elementAt(i) + " - " + e.getMessage());
									}
								}
							}
						}
					}
				}
			}catch (Exception e){
				// Catches failures outside the per-listener calls, such as from getData, so
				// postData does not throw an Exception to its caller.
				LogImpl.getLog().debug("Exception posting data - " + e.getMessage());
			}
		}
	}
	
	public void clearCache(){
		requestManager.clearCache();
	}	
	
	
	// Inner class to provide instance of class
	private static class DataManagerHolder {
		private static final DataManager instance = new DataManager();
	}
}
