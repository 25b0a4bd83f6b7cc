package com.aws.me.lib.manager.alert;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlert;
import com.aws.me.lib.data.alert.nws.NwsAlertParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.storage.DataStorage;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The Class AlertManager.
 */
public class AlertManager {

	/** The Constant EMPTY. */
	private static final String EMPTY = "--";

	/** The Constant ALERT_STORAGE_NAME. */
	private static final String ALERT_STORAGE_NAME = "CURRENT_ALERTS";

	/** The Constant ADDITIONAL_STORAGE_NAME. */
	private static final String ADDITIONAL_STORAGE_NAME = "ADDITIONAL_INFO";

	/** The alert storage. */
	private Storage alertStorage;
	
	/** The additional information storage. */
	private Storage additionalInformationStorage;

	/** The alert storage lock. */
	private final Object alertStorageLock = new Object();
	
	/** The additional information storage lock. */
	private final Object additionalInformationStorageLock = new Object();

	/** The Constant NEXT_INDEX_AFTER_ALERT. */
	private static final int NEXT_INDEX_AFTER_ALERT = 9;

	/**
	 * Gets the alert manager instance.
	 * 
	 * @return the manager
	 */
	public static AlertManager getManager() {
		// The holder class is initialised on the first call. JVM class initialisation makes this a
		// single, lazily created instance.
		return AlertManagerHolder.instance;
	}

	/**
	 * Reset resets the stored data.
	 */
	public void reset() {
		// The two locks are taken one after the other and never nested here.
		synchronized(alertStorageLock) {
			Storage storage = getAlertStorage();
			storage.reset();
		}
		
		synchronized(additionalInformationStorageLock) {
			Storage storage = getAdditionalStorage();
			storage.reset();
		}
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		synchronized(alertStorageLock) {
			Storage storage = getAlertStorage();
			storage.refresh();
		}
		
		synchronized(additionalInformationStorageLock) {
			Storage storage = getAdditionalStorage();
			storage.refresh();
		}
	}

	/**
	 * Gets the alert storage.
	 * 
	 * @return the current alert storage
	 */
	private Storage getAlertStorage() {
		// Created on first use under the same lock that guards alert access, so only one instance
		// is ever made.
		synchronized (alertStorageLock) {
			if (alertStorage == null) {
				alertStorage = new Storage(ALERT_STORAGE_NAME);
			}

			return alertStorage;
		}
	}
	
	/**
	 * Gets the additional storage.
	 * 
	 * @return the additional storage
	 */
	private Storage getAdditionalStorage() {
		synchronized (additionalInformationStorageLock) {
			if (additionalInformationStorage == null) {
				additionalInformationStorage = new Storage(ADDITIONAL_STORAGE_NAME);
			}

			return additionalInformationStorage;
		}
	}

	/**
	 * Gets the alert id.
	 * 
	 * @param alert
	 *            the alert
	 * 
	 * @return the alert id
	 */
	public String getAlertId(NwsAlert alert) {

		// The full id is "<location id>-<alert id>"; for example, location "12" and alert "A7"
		// give "12-A7". It keys both the alert record and its flag record. A null alert gives "".
		return (alert == null) ? ""
				: alert.getLocation().getIdAsString()
						+ "-" + alert.getId();
	}

	/**
	 * Removes all the alerts that have expired.
	 */
	public void removeExpiredAlerts() {
		// Flag records are only touched while alertStorageLock is held, so the alert lock is
		// always taken before the additional-information lock. The same order holds in
		// getAlerts(false), and reversing it elsewhere could deadlock.
		synchronized (alertStorageLock) {
			Storage storage = getAlertStorage();
			
			if(storage != null) {

				// Date.getTime() is milliseconds since the epoch whatever the calendar's zone, so
				// stored UTC timeouts are compared as epoch milliseconds. A timeout that failed to
				// parse reads as 0 and is removed as expired.
				Calendar calender = Calendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				long currentTime = calender.getTime().getTime();
	
				NwsAlert[] alerts = getAlerts();
	
				for (int i = 0; i < alerts.length; i++) {
	
					if (alerts[i].getAlertTimeoutUtc() < currentTime) {
						LogImpl.getLog().debug(
								"remove alert - " + alerts[i].getId()
										+ " - " + alerts[i].getAlertTimeoutUtc()
										+ " < " + currentTime);
						storage.remove(getAlertId(alerts[i]));
					} else {
	
						Location loc = alerts[i].getLocation();
	
						if (loc != null) {
							Location loc1 = LocationManager.getManager().getLocation(
									loc.getId());
		
							// The alert's location is no longer known to LocationManager. It is
							// kept only when isMyLocationEnabled() returns 0 and the location is
							// My Location.
							if (loc1 == null) {
		
								// Check if this is for My Location
								LogImpl.getLog().debug(
										"remove alert because doesn't exist - "
												+ alerts[i].getId());
								boolean removeAlert = true;
		
								if (LocationManager.getManager().isMyLocationEnabled() == LocationManager.MY_LOCATION_ENABLED) {
		
									if (LocationManager.getManager().isMyLocation(loc)) {
										removeAlert = false;
									}
								}
		
								if (removeAlert)
									storage.remove(getAlertId(alerts[i]));
		
							}
						}
					}
				}
			
				// Reread after the removals above, so that flag records belonging to removed
				// alerts are pruned too.
				NwsAlert[] currentAlerts = getAlerts();
				
				Storage additionalStorage = getAdditionalStorage();
				if(additionalStorage != null) {
					
					Vector<String> values = new Vector<String>();
					Enumeration<?> enume = additionalStorage.keys();
					
					// Stale ids are collected first and removed after the enumeration ends, so
					// storage is never changed while its keys are being enumerated.
					while(enume.hasMoreElements()) {
						String id = (String) enume.nextElement();
						
						boolean has = false;
						
						for(int i = 0; i < currentAlerts.length; i++) {
							if(id.equals(getAlertId(currentAlerts[i]))) {
								has = true;
							}
						}
						
						if(!has) {
							values.addElement(id);
						}
					}
					
					for(int i = 0; i < values.size(); i++) {
						additionalStorage.remove(values.elementAt(i));
					}
				}
			}
		}
	}

	/**
	 * Removes the specified alert.
	 * 
	 * @param alert
	 *            the alert
	 */
	public void removeAlert(NwsAlert alert) {
		// Removes both the alert record and its flag record, keyed by the same full id. Failing to
		// remove the alert record is logged but does not stop the flag removal.
		if (alert != null) {
			String alertId = getAlertId(alert);

			Storage alertStorage = getAlertStorage();
			if (alertStorage != null) {
				boolean result = alertStorage.remove(alertId);
				
				if(result == false) {
					LogImpl.getLog().error("Failed to remove alert - " + alertId);
				}
				
			}
			
			
			Storage additionalStorage = getAdditionalStorage();
			if(additionalStorage != null) {
				additionalStorage.remove(alertId);
			}
		}
	}

	/**
	 * Try to update the alerts data with what is passed in.
	 * 
	 * @param alert
	 *            the alert to update
	 */
	public void updateAlert(NwsAlert alert) {
		// Overwrites the stored record only. Flags in the additional storage are left as they
		// were.
		if (alert != null) {
			String alertId = getAlertId(alert);

			Storage alertStorage = getAlertStorage();
			if (alertStorage != null) {
				alertStorage.putKeyValue(alertId,
						convertNwsAlertToString(alert));
			}
		}
	}

	/**
	 * Adds an alert to the storage.
	 * 
	 * @param alert
	 *            the alert
	 * 
	 * @return The alerts that should be reported to the user
	 */
	public NwsAlert[] addAlert(NwsAlert alert) {

		NwsAlert[] alerts = { alert };

		return addAlerts(alerts);
	}

	/**
	 * Adds the alerts to the storage.
	 * 
	 * @param alerts
	 *            the alerts
	 * 
	 * @return The alerts that should be reported to the user
	 */
	public NwsAlert[] addAlerts(NwsAlert[] alerts) {

		// The result holds only the alerts that share neither an id nor a type with an alert
		// already stored for that location. Every alert that survives de-duplication is still
		// written to storage, whether or not it is reported.
		synchronized (alertStorageLock) {

			if (alerts == null || alerts.length == 0) {
				return new NwsAlert[0];
			}
			
			@SuppressWarnings("unchecked")
			Vector<NwsAlert> temp = new Vector<NwsAlert>();
			
			// First pass: an alert whose id matches an earlier one for the same location id is
			// dropped, so the first occurrence wins. Alerts with a null id are never dropped here.
			for(int i = 0; i < alerts.length; i++) {
				
				NwsAlert alert = alerts[i];
				boolean add = true;
				for(int j = 0; j < temp.size(); j++) {
					NwsAlert alert2 = temp.elementAt(j);
			
					if(alert.getId() != null && alert.getId().equals(alert2.getId())) {
						
						if(alert.getLocation().getId() == alert2.getLocation().getId()) {
							add = false;
						}
					}
				}
				
				if(add) {
					temp.addElement(alert);
				}
			}
			
			alerts = new NwsAlert[temp.size()];
			
			for(int i = 0; i < alerts.length; i++) {
				alerts[i] = temp.elementAt(i);
			}
		
			@SuppressWarnings("unchecked")
			Vector<NwsAlert> temp2 = new Vector<NwsAlert>();
			
			// Second pass: only the first alert of each type is kept. For example, three inputs of
			// types W, W, A reduce to the first W and the A.
			for(int i = 0; i < alerts.length; i++) {
				
				boolean add = true;
				NwsAlert alert = alerts[i];
				for(int j = 0; j < temp2.size(); j++) {
					NwsAlert alert2 = temp2.elementAt(j);
			
					if(alert.getAlertType() == null ? alert2.getAlertType() == null : alert.getAlertType().equals(alert2.getAlertType())) {
						add = false;
					}
				}
				
				if(add) {
					temp2.addElement(alert);
				}
			}
			
			
			
			NwsAlert[] alerts2 = new NwsAlert[temp2.size()];
			
			for(int i = 0; i < alerts2.length; i++) {
				alerts2[i] = temp2.elementAt(i);
			}
			
			for(int i = 0; i < alerts2.length; i++) {
				LogImpl.getLog().debug("Alert to add - " + alerts2[i].getId() + ", " + alerts2[i].getAlertType());
			}
			
			
			alerts = alerts2;

			Vector<NwsAlert> toReportToUser = new Vector<NwsAlert>();
			int alertCount = 0;

			if (alerts == null || alerts.length == 0) {
				return new NwsAlert[0];
			}

			Storage alertStorage = getAlertStorage();

			if (alertStorage == null) {
				return new NwsAlert[0];
			}

			// Stored alerts are looked up only for the first alert's location, so every alert
			// passed in is compared against that one location's alerts.
			NwsAlert[] currentAlerts = getAlerts(alerts[0].getLocation(),
					true);

			for (int i = 0; i < alerts.length; i++) {

				NwsAlert alert = alerts[i];
				boolean reportToUser = true;
				boolean removeCurrentAlertWithSameType = false;
				NwsAlert alertToRemove = null;

				if (currentAlerts != null) {
					for (int j = 0; j < currentAlerts.length; j++) {
						NwsAlert currentAlert = currentAlerts[j];

						// A matching id means the alert is already known. It is not reported
						// again, but its record is still overwritten below.
						if ((alert.getId() != null) && alert.getId().equals(currentAlert.getId())) {
							
							reportToUser = false;
						} else if (alert.getAlertType() == null ? currentAlert.getAlertType() == null : alert.getAlertType().equals(currentAlert.getAlertType())) {
							
							reportToUser = false;
							removeCurrentAlertWithSameType = true;
							alertToRemove = currentAlert;
						}
					}
				}

				if (reportToUser) {
					alertCount++;
					toReportToUser.addElement(alert);
				}

				if (removeCurrentAlertWithSameType && alertToRemove != null) {
					LogImpl.getLog().debug("Remove alert with same type: "
							+ getAlertId(alertToRemove));
					alertStorage.remove(getAlertId(alertToRemove));
				}

				String data = convertNwsAlertToString(alert);
				LogImpl.getLog().debug(
						"Store Alert: " + getAlertId(alert) + ", " + data);
				alertStorage
						.putKeyValue(getAlertId(alert), data);
			}

			NwsAlert[] retVal = new NwsAlert[toReportToUser.size()];

			for (int i = 0; i < retVal.length; i++) {
				retVal[i] = toReportToUser.elementAt(i);
			}

			return retVal;
		}
	}
	
	/**
	 * Mark all alerts for a location as being viewed by user.
	 * 
	 * @param locationOfAlertsToAddTo the location
	 */
	public void markAlertsAsViewedByUser(Location locationOfAlertsToAddTo) {
		if(locationOfAlertsToAddTo != null) {
			
			// Passes true so that alerts already marked as viewed are included as well; re-marking
			// them has no further effect.
			NwsAlert[] alerts = getAlerts(locationOfAlertsToAddTo, true);
			if(alerts != null) {
				for(int i = 0; i < alerts.length; i++) {
					markAlertAsViewedByUser(alerts[i]);
				}
			}
		}
	}
	
	/**
	 * Mark alert as viewed by a user.
	 * 
	 * @param alert the alert
	 */
	public void markAlertAsViewedByUser(NwsAlert alert) {
		if(alert != null) {
			
			// This is a read-modify-write, so flags already set for the alert are kept and only
			// the viewed flag changes.
			synchronized (alertStorageLock) {
				Storage additional = getAdditionalStorage();
				String data = additional.getString(getAlertId(alert));
				AlertAdditionalInformation info = new AlertAdditionalInformation(data);
				info.markAlertAsViewedByUSer(true);
				additional.putKeyValue(getAlertId(alert), info.convertToString());
			}
		}
	}
	
	/**
	 * Checks if is the specified alert has been viewed by a user.
	 * 
	 * @param alert the alert
	 * 
	 * @return true, if so
	 */
	public boolean hasAlertBeenViewedByUser(NwsAlert alert) {
		boolean result = false;
		
		if(alert != null) {
			
			Storage additional = getAdditionalStorage();
			String data = additional.getString(getAlertId(alert));
			AlertAdditionalInformation info = new AlertAdditionalInformation(data);
			result = info.hasAlertBeenViewedByUser();
		}
		
		return result;
	}
	
	/**
	 * Mark alert as added to message inbox.
	 * 
	 * @param alert the alert
	 */
	public void markAlertAsAddedToMessageInbox(NwsAlert alert) {
		if(alert != null) {
			
			synchronized (alertStorageLock) {
				Storage additional = getAdditionalStorage();
				String data = additional.getString(getAlertId(alert));
				AlertAdditionalInformation info = new AlertAdditionalInformation(data);
				info.markAlertAsAddedToMessageInbox(true);
				additional.putKeyValue(getAlertId(alert), info.convertToString());
			}
		}
	}
	
	/**
	 * Checks if specified alert has been added to message inbox.
	 * 
	 * @param alert the alert
	 * 
	 * @return true, if so
	 */
	public boolean hasAlertBeenAddedToMessageInbox(NwsAlert alert) {
		boolean result = false;
		
		if(alert != null) {
			
			Storage additional = getAdditionalStorage();
			String data = additional.getString(getAlertId(alert));
			AlertAdditionalInformation info = new AlertAdditionalInformation(data);
			result = info.hasAlertBeenAddedToMessageInbox();
		}
		
		return result;
	}
	
	/**
	 * Mark alert as added to calendar.
	 * 
	 * @param alert the alert
	 */
	public void markAlertAsAddedToCalendar(NwsAlert alert) {
		if(alert != null) {
			
			synchronized (alertStorageLock) {
				Storage additional = getAdditionalStorage();
				String data = additional.getString(getAlertId(alert));
				AlertAdditionalInformation info = new AlertAdditionalInformation(data);
				info.markAlertAsAddedToCalendar(true);
				additional.putKeyValue(getAlertId(alert), info.convertToString());
			}
		}
	}
	
	/**
	 * Checks if specified alert has been added to calendar.
	 * 
	 * @param alert the alert
	 * 
	 * @return true, if so
	 */
	public boolean hasAlertBeenAddedToCalendar(NwsAlert alert) {
		boolean result = false;
		
		if(alert != null) {
			
			Storage additional = getAdditionalStorage();
			String data = additional.getString(getAlertId(alert));
			AlertAdditionalInformation info = new AlertAdditionalInformation(data);
			result = info.hasAlertBeenAddedToCalendar();
		}
		
		return result;
	}
	
	/**
	 * Mark alert as notified.
	 * 
	 * @param alert the alert
	 */
	public void markAlertAsNotified(NwsAlert alert) {
		if(alert != null) {
			
			synchronized (alertStorageLock) {
				Storage additional = getAdditionalStorage();
				String data = additional.getString(getAlertId(alert));
				AlertAdditionalInformation info = new AlertAdditionalInformation(data);
				info.markAlertAsNotified(true);
				additional.putKeyValue(getAlertId(alert), info.convertToString());
			}
		}
	}
	
	/**
	 * Checks if specified alert has been notified.
	 * 
	 * @param alert the alert
	 * 
	 * @return true, if so
	 */
	public boolean hasAlertBeenNotified(NwsAlert alert) {
		boolean result = false;
		
		if(alert != null) {
			
			Storage additional = getAdditionalStorage();
			String data = additional.getString(getAlertId(alert));
			AlertAdditionalInformation info = new AlertAdditionalInformation(data);
			result = info.hasAlertBeenNotified();
		}
		
		return result;
	}
	
	/**
	 * Mark alert as acked with mde.
	 * 
	 * @param alert the alert
	 */
	public void markAlertAsAckWithMde(NwsAlert alert) {
		if(alert != null) {
			
			synchronized (alertStorageLock) {
				Storage additional = getAdditionalStorage();
				String data = additional.getString(getAlertId(alert));
				AlertAdditionalInformation info = new AlertAdditionalInformation(data);
				info.markAlertAsAckWithMde(true);
				additional.putKeyValue(getAlertId(alert), info.convertToString());
			}
		}
	}
	
	/**
	 * Checks if specified alert has been acked with mde.
	 * 
	 * @param alert the alert
	 * 
	 * @return true, if so
	 */
	public boolean hasAlertBeenAckedWithMde(NwsAlert alert) {
		boolean result = false;
		
		if(alert != null) {
			
			Storage additional = getAdditionalStorage();
			String data = additional.getString(getAlertId(alert));
			AlertAdditionalInformation info = new AlertAdditionalInformation(data);
			result = info.hasAlertBeenAckedWithMde();
		}
		
		return result;
	}
	
	/**
	 * Five per-alert flags stored under the alert's full id in ADDITIONAL_INFO as '1'/'0' values,
	 * each followed by '|'. For example, viewed and notified only is "1|0|0|1|0|".
	 */
	private class AlertAdditionalInformation {
		
		private static final String YES = "1";
		
		private static final String NO = "0";
		
		private static final char DEL = '|';
		
		private static final int INDEX_ALERT_VIEWED = 0;
		private static final int INDEX_ALERT_ADDED_TO_CALENDAR = 1;
		private static final int INDEX_ALERT_ADDED_TO_MESSAGE_INBOX = 2;
		private static final int INDEX_ALERT_NOTIFIY = 3;
		private static final int INDEX_ALERT_ACK_TO_MDE = 4;
		
		/** The viewed by user. */
		private boolean viewed;
		
		/** The added to calendar. */
		private boolean addedToCalendar;
		
		/** The added to message inbox. */
		private boolean addedToMessageInbox;
		
		/** The has been notified. */
		private boolean notified;
		
		/** Has been acked by mde. */
		private boolean acked;
		
		public AlertAdditionalInformation(String data) {
		
			try {
				// Null or short data throws inside this block. Flags parsed before the failure
				// keep their value, so an alert with no record reads as all false.
				String[] values = Storage.split(data, DEL);
				
				viewed = "1".equals(values[INDEX_ALERT_VIEWED]);
				addedToCalendar = "1".equals(values[INDEX_ALERT_ADDED_TO_CALENDAR]);
				addedToMessageInbox = "1".equals(values[INDEX_ALERT_ADDED_TO_MESSAGE_INBOX]);
				notified = "1".equals(values[INDEX_ALERT_NOTIFIY]);
				acked = "1".equals(values[INDEX_ALERT_ACK_TO_MDE]);
			} catch(Exception e) {
				// Missing or incomplete data leaves the remaining flags false
			}
		}
		
		public void markAlertAsViewedByUSer(boolean viewed) {
			this.viewed = viewed;
		}
		
		public boolean hasAlertBeenViewedByUser() {
			return viewed;
		}
		
		public void markAlertAsAddedToMessageInbox(boolean addedNewValue) {
			this.addedToMessageInbox = addedNewValue;
		}
		
		public boolean hasAlertBeenAddedToMessageInbox() {
			return addedToMessageInbox;
		}
		
		public void markAlertAsAddedToCalendar(boolean addedNewValue) {
			this.addedToCalendar = addedNewValue;
		}
		
		public boolean hasAlertBeenAddedToCalendar() {
			return addedToCalendar;
		}
		
		public void markAlertAsNotified(boolean notifiedNewValue) {
			this.notified = notifiedNewValue;
		}
		
		public boolean hasAlertBeenNotified() {
			return notified;
		}
		
		public void markAlertAsAckWithMde(boolean acked) {
			this.acked = acked;	
		}
		
		public boolean hasAlertBeenAckedWithMde() {
			return acked;
		}
		
		public String convertToString() {
			
			String data = "";
			
			data+= (viewed) ? YES : NO;
			data+= DEL;
			
			data+= (addedToCalendar) ? YES : NO;
			data+= DEL;
			
			data+= (addedToMessageInbox) ? YES : NO;
			data+= DEL;
			
			data+= (notified) ? YES : NO;
			data+= DEL;
			
			data+= (acked) ? YES : NO;
			data+= DEL;
			
			return data;
		}
	}
	
	/**
	 * Convert an alert to its string represent.
	 * 
	 * @param alert
	 *            the alert
	 * 
	 * @return the string
	 */
	@SuppressWarnings("boxing")
	private static String convertNwsAlertToString(NwsAlert alert) {
		String data = "";

		// Field order here must match the index constants in StorageNwsAlertParser. The record is
		// read back by splitting on '|', and the location is read from index 9
		// (NEXT_INDEX_AFTER_ALERT) because exactly nine alert fields, each followed by '|', come
		// before it.
		data += alert.getId() + "|";

		// Timeout, message, title and posted time are written as "--" when null, and the parser
		// turns "--" back into null. Id and type get no such substitution.
		data += ((alert.getAlertTimeout() == null) ? EMPTY : alert
				.getAlertTimeout()) + "|";
		data += alert.getAlertType() + "|";

		data += ((alert.getMessage() == null) ? EMPTY : alert.getMessage()) + "|";
		data += ((alert.getTitle() == null) ? EMPTY : alert.getTitle()) + "|";
		data += ((alert.getAlertPosted() == null) ? EMPTY : alert
		.getAlertPosted()) + "|";
		data += alert.getState() + "|";
		data += alert.getReceivedTime() + "|";
		data += alert.getAlertTimeoutUtc() + "|";
		data += DataStorage.serialize(alert.getLocation());

		return data;
	}

	/**
	 * Gets the alert for the given id, the id is FULL ID.
	 * 
	 * @param id
	 *            the id
	 * 
	 * @return the alert by id
	 */
	public NwsAlert getAlertById(String id) {
		Storage alertStorage = getAlertStorage();

		if (alertStorage != null) {
			String data = alertStorage.getString(id);
			if (data != null) {
				String[] values = DataStorage.split(data, '|');

				Location loc = new Location(new DataStorage.StorageLocationParser(
						values, NEXT_INDEX_AFTER_ALERT));
				NwsAlert retVal = new NwsAlert(
						new StorageNwsAlertParser(values), loc);
				return retVal;
			}
		}
		return null;
	}

	/**
	 * Gets the alerts without breaking them up by location.
	 * 
	 * @return the alerts
	 */
	public NwsAlert[] getAlerts() {
		return getAlerts(true);
	}

	/**
	 * Gets the alerts without breaking them up by location.
	 * 
	 * @param forceReturn
	 * 			pass in true to return all alerts, false to skip alerts that have
	 * 			already been viewed by the user
	 * 
	 * 
	 * @return the alerts
	 */
	public NwsAlert[] getAlerts(boolean forceReturn) {
		@SuppressWarnings("unchecked")
		Vector<NwsAlert> retVal = new Vector<NwsAlert>();

		synchronized (alertStorageLock) {
			Storage alertStorage = getAlertStorage();

			if (alertStorage == null) {
				return null;
			}

			Enumeration<?> enume = alertStorage.keys();
			while (enume.hasMoreElements()) {
				String currentAlert = (String) enume.nextElement();
				LogImpl.getLog().debug("Loading Alert - " + currentAlert);
				String data = alertStorage.getString(currentAlert);

				if (data != null) {
					String[] values = DataStorage.split(data, '|');

					Location loc = new Location(
							new DataStorage.StorageLocationParser(values,
									NEXT_INDEX_AFTER_ALERT));
					NwsAlert alert = new NwsAlert(
							new StorageNwsAlertParser(values), loc);
					
					// With forceReturn false, each alert's flag record is read while the alert
					// lock is held, which keeps the alert-then-additional lock order.
					if(forceReturn) {
						retVal.addElement(alert);
					} else {
						
						if(!hasAlertBeenViewedByUser(alert)) {
							retVal.addElement(alert);
						}
					}
				}
			}
		}

		NwsAlert[] temp = new NwsAlert[retVal.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = retVal.elementAt(i);
		}

		return temp;
	}

	/**
	 * Gets the alerts for a given location.
	 * 
	 * @param locOfAlerts
	 *            the loc of alerts
	 * 
	 * @param forceReturn
	 * 			pass in true to return all alerts, false to skip alerts that have
	 * 			already been viewed by the user
	 * 
	 * @return the alerts
	 */
	public NwsAlert[] getAlerts(Location locOfAlerts, boolean forceReturn) {

		// A null location gives null rather than an empty array; addAlerts tolerates null.
		if (locOfAlerts == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Vector<NwsAlert> retVal = new Vector<NwsAlert>();

		synchronized (alertStorageLock) {

			Storage alertStorage = getAlertStorage();

			if (alertStorage == null) {
				return null;
			}

			Enumeration<?> enume = alertStorage.keys();
			while (enume.hasMoreElements()) {
				String currentAlert = (String) enume.nextElement();
				String data = alertStorage.getString(currentAlert);

				if (data != null) {
					String[] values = DataStorage.split(data, '|');

					Location loc = new Location(
							new DataStorage.StorageLocationParser(values,
									NEXT_INDEX_AFTER_ALERT));

					if (loc != null) {
						// Alerts are matched by location id, not by Location instance.
						if (loc.getId() == locOfAlerts.getId()) {
							NwsAlert alert = new NwsAlert(
									new StorageNwsAlertParser(values), loc);
							
							if(forceReturn) {
								retVal.addElement(alert);
							} else {
								if(!hasAlertBeenViewedByUser(alert)) {
									retVal.addElement(alert);
								}
							}
							
						}
					}
				}
			}
		}

		NwsAlert[] temp = new NwsAlert[retVal.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = retVal.elementAt(i);
		}

		return temp;
	}

	/**
	 * Provides a way to reconstruct a NwsAlert object
	 * from the Storage data
	 * 
	 */
	private class StorageNwsAlertParser implements NwsAlertParser {

		/** The alert id. */
		private static final int ALERT_ID = 0;

		/** The alert timeout. */
		private static final int ALERT_TIMEOUT = 1;

		/** The alert type. */
		private static final int ALERT_TYPE = 2;

		/** The alert message. */
		private static final int ALERT_MSG = 3;

		/** The alert title. */
		private static final int ALERT_TITLE = 4;
		
		/** The alert posted. */
		private static final int ALERT_POSTED = 5;
		
		private static final int ALERT_STATE = 6;
		
		private static final int ALERT_RECEIVED_TIME = 7;
		
		private static final int ALERT_TIMEOUT_UTC = 8;

		/** The raw data. */
		private String[] rawData;

		/**
		 * Instantiates a new storage nws alert.
		 * 
		 * @param data
		 *            the data
		 */
		private StorageNwsAlertParser(String[] data) {
			super();

			rawData = data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertId()
		 */
		public String getAlertId() {
			// Id and type are read without a guard, so a record that is too short throws here,
			// while the other fields fall back to null or 0.
			return rawData[ALERT_ID];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertMessage()
		 */
		public String getAlertMessage() {

			String data = null;

			// A missing field or the "--" placeholder both read as null.
			try {
				data = rawData[ALERT_MSG];
				if (EMPTY.equals(data)) {
					data = null;
				}
			} catch (Exception e) {
			}

			return data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertTimeout()
		 */
		public String getAlertTimeout() {

			String data = null;

			try {
				data = rawData[ALERT_TIMEOUT];

				if (EMPTY.equals(data)) {
					data = null;
				}
			} catch (Exception e) {
			}

			return data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertTitle()
		 */
		public String getAlertTitle() {

			String data = null;

			try {
				data = rawData[ALERT_TITLE];

				if (EMPTY.equals(data)) {
					data = null;
				}
			} catch (Exception e) {
			}

			return data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertType()
		 */
		public String getAlertType() {
			return rawData[ALERT_TYPE];
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.aws.me.lib.data.alert.nws.NwsAlertParser#getAlertPosted()
		 */
		public String getAlertPosted() {

			String data = null;

			try {
				data = rawData[ALERT_POSTED];

				if (EMPTY.equals(data)) {
					data = null;
				}
			} catch (Exception e) {
			}

			return data;
		}
		
		/**
		 * A missing or unparseable state reads as 0. The received time and UTC timeout below
		 * behave the same way.
		 */
		public int getState() {
			int state = 0;
			
			try {
				state = Integer.parseInt(rawData[ALERT_STATE]);
			}catch(Exception e) {}
			
			return state;
		}
		
		public long getReceivedTime() {
			long time = 0;
			
			try {
				time = Long.parseLong(rawData[ALERT_RECEIVED_TIME]);
			}catch(Exception e) {}
			
			return time;
		}
		
		public long getAlertTimeoutUtc() {
			long time = 0;
			try {
				time = Long.parseLong(rawData[ALERT_TIMEOUT_UTC]);
			}catch(Exception e) {}
			return time;
		}
	}

	/**
	 * The Class AlertManagerHolder.
	 */
	private static class AlertManagerHolder {

		/** The instance. */
		private static final AlertManager instance = new AlertManager();
	}

}
