/*
 * Base for requests exchanged with a server as JSON over a raw TCP connection. createMessage
 * builds a protect object with protocol version, phone number, language, control code,
 * phone-number checksum, flags, battery level, update time and push state. It merges in the
 * members a subclass returns from getJSONObjects and wraps everything under "p". runRequest sends
 * that message through a TcpWriter to the host and port in ProtectDataStorage, reads one reply and
 * stores its "p" object as MdeData for getData. The alert and location helpers let subclasses
 * build members for getJSONObjects.
 */
package com.aws.me.lib.request.mde;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlert;
import com.aws.me.lib.data.mde.MdeData;
import com.aws.me.lib.device.DeviceImpl;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.TcpWriter;
import com.aws.me.lib.manager.loc.LocationManager;

import java.util.Enumeration;
import java.util.Hashtable;

import json.JSONArray;
import json.JSONBoolean;
import json.JSONNumber;
import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;
import json.JSONValue;

public abstract class MdeRequest {
	/**
	 * Control codes 0 to 8 for the constructor, sent as the "c" member of every protect section.
	 */
	protected static final int PULL = 0;
	protected static final int LOCATE = 1;
	protected static final int ALERT = 2;
	protected static final int CHECK = 4;
	protected static final int VIEW = 3;
	protected static final int NOSERVICE = 5;
	protected static final int CONFIG = 6;
	protected static final int DIAGNOSTICS = 7;
	protected static final int PULL_REQUEST = 8;
	
	/**
	 * Fix types for a location's "t" member; createLocations only uses TOWER, for the device's own
	 * location.
	 */
	protected static final int LOCATION_FIX_TYPE_INVALID = 0;
	protected static final int LOCATION_FIX_TYPE_GPS = 1;
	protected static final int LOCATION_FIX_TYPE_AGPS = 2;
	protected static final int LOCATION_FIX_TYPE_MAPPED = 3;
	protected static final int LOCATION_FIX_TYPE_TOWER = 4;
	protected static final int LOCATION_FIX_TYPE_ADDRESS = 5;
	
	/**
	 * Bit flags for createAlert's fieldMask, combined with |; 0x01 | 0x04 = 0x05 selects the id
	 * and received time but not the state.
	 */
	protected static final int ALERT_ID_MASK = 0x01;
	protected static final int ALERT_STATE_MASK = 0x02;
	protected static final int ALERT_RECEIVED_MASK = 0x04;
	
	/**
	 * JSON member names used in the protect section and in its alert and location sub-objects.
	 */
	protected static final String MDE_PACKET_VERSION = "v";	
	protected static final String MDE_PACKET_PROTECT = "p";
	protected static final String MDE_PACKET_NUMBER = "number";
	protected static final String MDE_PACKET_CONTROL = "c";
	protected static final String MDE_PACKET_CHECKSUM = "s";
	protected static final String MDE_PACKET_THREAT = "threat";
	protected static final String MDE_PACKET_BATTERY = "battery";
	protected static final String MDE_PACKET_LOCATION	= "location";
	protected static final String MDE_PACKET_ALERT = "alert";
	protected static final String MDE_PACKET_LOG = "log";
	protected static final String MDE_PACKET_LOCATION_LAT = "lat";
	protected static final String MDE_PACKET_LOCATION_LON= "lon";
	protected static final String MDE_PACKET_LOCATION_TYPE= "t";   //location type
	protected static final String MDE_PACKET_LOCATION_STATIC = "!";
	protected static final String MDE_PACKET_ALERT_ID = "i";
	protected static final String MDE_PACKET_ALERT_STATE = "a";
	protected static final String MDE_PACKET_ALERT_RECEIVED_TIME = "r";
	protected static final String MDE_PACKET_LANGUAGE = "lang";
	protected static final String MDE_PACKET_PUSH = "push";
	protected static final String MDE_PACKET_ACTIVE = "active";
	protected static final String MDE_PACKET_UPDATE = "update";	
	protected static final String MDE_PACKET_ALERTS = "as";
	protected static final String MDE_PACKET_LOCATIONS = "locs";	
	protected static final String MDE_PACKET_LOCATIONS_NAME = "mde";
	protected static final String MDE_PACKET_LOCATIONS_DEVICE_NAME = "device";
	
	
	/**
	 * These constructor values are copied into every protect section as "c", "active", "threat"
	 * and "update".
	 */
	private int control;
	private boolean active;
	private boolean threat;
	private int updateTime;
	/**
	 * Set by runRequest from a reply; null until the first reply, and kept when a later call gets
	 * none.
	 */
	private MdeData data;
	
	/**
	 * Sent as the "v" member of every protect section.
	 */
	private static final int MDE_PROTOCAL_VERSION_NUMBER = 4;
	
	public MdeRequest(int control, boolean active, boolean threat, int updateTime){
		this.control = control;
		this.active = active;
		this.threat = threat;
		this.updateTime = updateTime;
	}

	public MdeData getData(){
		return data;
	}
	
	/**
	 * Create a MDE Message
	 * @return the message, with the protect section under "p"
	 */
	public JSONObject createMessage(){
		// Subclass members go into the protect object, not the outer message; null values are
		// skipped and a null table adds nothing.
		JSONObject protect = createProtect();
		Hashtable toAdd = getJSONObjects();

		if (toAdd != null){
			// Hashtable enumeration order is unspecified, so these members are added in no fixed
			// order.
			Enumeration keys = toAdd.keys();
			while (keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				JSONValue object = (JSONValue)toAdd.get(key);
				if (object != null){
					protect.addMember(key, object);
				}
			}
		}
		JSONObject msg = new JSONObject();
		msg.addMember(MDE_PACKET_PROTECT, protect);
		return msg;
	}
	
	protected final void runRequest() throws Exception{
		JSONObject msg = createMessage();
		
		ProtectDataStorage pds = new ProtectDataStorage();
		TcpWriter tcpWriter;
		String result = null;
		
		tcpWriter = TcpWriter.getWriter(pds.getMdeHost(), String.valueOf(pds.getMdePort()));
		// The writer is closed in finally, so the connection is released even if open or
		// writeThenRead throws; the exception still reaches the caller.
		try {
		tcpWriter.open();
		// If the writer cannot write, nothing is sent and result stays null, which is logged below
		// as no response.
		if (tcpWriter.canWrite()){
			LogImpl.getLog().debug("Writing to MDE");
			StringBuffer sb = new StringBuffer();
			msg.serialize(sb);
			result = tcpWriter.writeThenRead(sb.toString().getBytes());
			LogImpl.getLog().debug("MDE response - " + result);
		}
		} finally {
		tcpWriter.close();
		}

		if (result == null){
			LogImpl.getLog().error("No response from MDE");
		}else{
			// Parse exceptions reach the caller; data is replaced only after the reply parses.
			JSONObject jsonObject = JSONTokenizer.parseObject(result);
			LogImpl.getLog().debug("JSON Object - " + jsonObject);

			data = new MdeData(jsonObject.getObject(MDE_PACKET_PROTECT));
		}
	}
	
	/**
	 * Get the Message Checksum
	 * @return a letter from 'A' to 'Z' derived from the phone number, or 0 without one
	 */
	private final byte getChecksum(){
		// Adds 20 to each character code, sums them and maps the sum mod 26 onto 'A' to 'Z'. For
		// "12": 49+20 and 50+20 give 69 and 70, the sum is 139, 139 % 26 = 9, and 65 + 9 = 74, the
		// code of 'J'. Without a phone number the checksum is 0.
		String phoneNumber = DeviceImpl.get().getPhoneNumber();
		if (phoneNumber == null){
			return 0;
		}
		char[] ac = phoneNumber.toCharArray();
		for(int i = 0; i < phoneNumber.length(); i++){
			ac[i] += 20;
		}		
		int j = 0;
		for(int k = 0; k < ac.length; k++)
			j += ac[k];
		// A sum of char values is not negative, so the result stays between 65 and 90 and fits in
		// a byte.
		return (byte)(65 + j % 26);
	}
	
	/**
	 * Get the device Battery Status
	 * @return the battery status reported by the device
	 */
	private final int getBatteryStatus(){
		return DeviceImpl.get().getBatteryStatus();
	}
	
	/**
	 * Creates the Protect section of the MDE request/response packet.
	 * @return the protect section
	 */
	private final JSONObject createProtect(){
		JSONObject protect = new JSONObject();		
		protect.addMember(MDE_PACKET_VERSION, new JSONNumber(MDE_PROTOCAL_VERSION_NUMBER));
		
		String phoneNumber = DeviceImpl.get().getPhoneNumber();
		// The number member is left out when the device reports none, while the checksum is then
		// sent as 0.
		if (phoneNumber != null){
			protect.addMember(MDE_PACKET_NUMBER, new JSONString(phoneNumber));
		}
		protect.addMember(MDE_PACKET_LANGUAGE, new JSONString("en"));
		
		//control set by request type
		protect.addMember(MDE_PACKET_CONTROL, new JSONNumber(control));

		protect.addMember(MDE_PACKET_CHECKSUM, new JSONNumber(getChecksum()));
		
		protect.addMember(MDE_PACKET_THREAT, new JSONBoolean(threat));
		protect.addMember(MDE_PACKET_ACTIVE, new JSONBoolean(active));
		protect.addMember(MDE_PACKET_BATTERY, new JSONNumber(getBatteryStatus()));
		protect.addMember(MDE_PACKET_UPDATE, new JSONNumber(updateTime));
		
		ProtectDataStorage pds = new ProtectDataStorage();
		// push is always present: true only when the protect service is active and the push
		// registration status equals 2, false in every other case.
		if (pds.getProtectServiceActive()){
			// 2 means registered with the push service
			if (2 == pds.isRegisteredWithBlackBerryPushService()){
				protect.addMember(MDE_PACKET_PUSH, new JSONBoolean(true));
			}else{
				protect.addMember(MDE_PACKET_PUSH, new JSONBoolean(false));	
			}
		}else{
			protect.addMember(MDE_PACKET_PUSH, new JSONBoolean(false));
		}
		
		return protect;
	}
	
	/**
	 * Creates the "Alerts" section of the MDE request/response packet.
	 * @param alerts
	 * @return the alerts grouped by protect location id, or null without alerts
	 */
	protected JSONObject createAlerts(NwsAlert[] alerts){
		JSONObject jsonAlerts = null;
		// Null or empty input returns null, not an empty object.
		if (alerts != null && alerts.length > 0){
			jsonAlerts = new JSONObject();
			for (int i=0; i<alerts.length; i++){
				NwsAlert alert = alerts[i];
				// Each alert carries its id and received time but not its state.
				JSONObject jsonAlert = createAlert(alert, ALERT_ID_MASK | ALERT_RECEIVED_MASK);
				
				//Add to the array of the alert's protect location
				Location loc = alert.getLocation();
				// Alerts without a location or protect location id are logged and left out, so the
				// result can be an empty object even for a non-empty array.
				if (loc == null){
					LogImpl.getLog().error("Alert location is empty (" + alert.getId() + ")");
				}else{
					String protectLocationId = loc.getProtectLocationId();
					if (protectLocationId == null){
						LogImpl.getLog().error("Unable to report alert - " + alert.getId() + ", no protect location id");
					}else{
						// Alerts sharing a protect location id go into the same array; two alerts
						// for id X give {"X":[{...},{...}]}.
						JSONArray jsonArray = jsonAlerts.getArray(protectLocationId); 
						if (jsonArray == null){
							jsonArray = new JSONArray();
							jsonAlerts.addMember(protectLocationId, jsonArray);
						}
						jsonArray.add(jsonAlert);
					}
				}
			}
		}
		return jsonAlerts;
	}
	
	/**
	 * Creates the "Alert" section of the MDE request/response packet.
	 * @param alert
	 * @param fieldMask - the fields to include
	 */
	protected JSONObject createAlert(NwsAlert alert, int fieldMask){		
		JSONObject jsonAlert = new JSONObject();

		// Integer.parseInt needs a numeric id string; anything else throws NumberFormatException,
		// which neither this method nor createAlerts catches.
		if ((fieldMask & ALERT_ID_MASK) != 0)
			jsonAlert.addMember(MDE_PACKET_ALERT_ID, new JSONNumber(Integer.parseInt(alert.getId())));
		if ((fieldMask & ALERT_RECEIVED_MASK) != 0)
			jsonAlert.addMember(MDE_PACKET_ALERT_RECEIVED_TIME, new JSONNumber(alert.getReceivedTime()/1000));
		if ((fieldMask & ALERT_STATE_MASK) != 0)
			jsonAlert.addMember(MDE_PACKET_ALERT_STATE, new JSONNumber(alert.getState()));
		
		return jsonAlert;
	}
	
	/**
	 * Creates the "Locations" section of the MDE request/response packet.
	 * @return the saved locations
	 */
	protected JSONArray createLocations(){
		// Returns an empty array, never null, when there is no LocationManager or no saved
		// locations.
		JSONArray jsonLocsObject = new JSONArray();
		LocationManager lm = LocationManager.getManager();
		if (lm != null){
			Location[] locs = lm.getSavedLocations();
			if (locs != null && locs.length > 0){
				for (int i=0; i<locs.length; i++){
					Location loc = locs[i];
					// Each entry has lat, lon and the location id as a string under "device";
					// "mde" is added only when there is a protect location id, and "t" only for
					// the device's own location, with the tower fix type 4.
					JSONObject jsonLocObject = new JSONObject();
					jsonLocObject.addMember(MDE_PACKET_LOCATION_LAT, new JSONNumber(loc.getCenterLatitude()));
					jsonLocObject.addMember(MDE_PACKET_LOCATION_LON, new JSONNumber(loc.getCenterLongitude()));
					jsonLocObject.addMember(MDE_PACKET_LOCATIONS_DEVICE_NAME, new JSONString(String.valueOf(loc.getId())));
					if (loc.getProtectLocationId() != null){
						jsonLocObject.addMember(MDE_PACKET_LOCATIONS_NAME, new JSONString(loc.getProtectLocationId()));
					}					
					if (lm.isMyLocation(loc)){
						jsonLocObject.addMember(MDE_PACKET_LOCATION_TYPE, new JSONNumber(LOCATION_FIX_TYPE_TOWER));
					}
					jsonLocsObject.append(jsonLocObject);
				}
			}
		}
		return jsonLocsObject;
	}
	
	protected JSONObject createLocation(double lat, double lon, int locationFixType){
		// Unlike the createLocations entries, this always includes the fix type and has no id
		// members.
		JSONObject loc = new JSONObject();
		loc.addMember(MDE_PACKET_LOCATION_LAT, new JSONNumber(lat));
		loc.addMember(MDE_PACKET_LOCATION_LON, new JSONNumber(lon));
		loc.addMember(MDE_PACKET_LOCATION_TYPE, new JSONNumber(locationFixType));
		return loc;
	}
	
	/**
	 * Supplies subclass-specific members as String keys to JSONValue values; createMessage skips
	 * null values and accepts a null table.
	 */
	protected abstract Hashtable getJSONObjects();
}
