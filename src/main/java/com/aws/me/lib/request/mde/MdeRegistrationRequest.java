/*
 * Registers the device with a remote service over an HTTP GET and reports the outcome as 1 for
 * success or 2 for failure. runRequest builds a query URL from the base URL in ProtectDataStorage,
 * fixed eula, carrier, manufacturer, version and model values, and the URL-encoded number,
 * platform and token, then parses the JSON reply. The reply's "p" member is wrapped in
 * MdeRegistrationData, which is kept for getMdeRegistrationData and reads the success flag,
 * message, site and password.
 */
package com.aws.me.lib.request.mde;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import json.JSONBoolean;
import json.JSONObject;
import json.JSONTokenizer;

public class MdeRegistrationRequest {

	private static final String CARRIER = "carrier=";
	private static final String MANUFACTURER = "manufacturer=";
	private static final String MODEL = "model=";
	private static final String VERSION = "version=";
	private static final String NUMBER = "number=";
	private static final String PLATFORM = "platform=";
	private static final String EULA = "eula=";
	private static final String TOKEN = "token=";

	private static final String ELITE = "ELITE";
	private static final String BB_ELITE = "BB_PUSH";
	private static final String BB = "BB";
	private static final String VERSION_PROTOCOL = "4";
	private static final String EULA_VERSION = "1.0";
	
	private String carrier;
	private String manufacturer;
	private String model;
	private String number;
	private String platform;
	private String token;
	
	private MdeRegistrationData rd;

	public MdeRegistrationRequest(String token, String carrier, String manufacturer, String model, String number, String platform){
		this.carrier = carrier;
		this.manufacturer = manufacturer;
		this.model = model;
		this.number = number;
		this.platform = platform;
		this.token = token;
	}
	
	/**
	 * Runs the registration.
	 * @return 1 if the registration succeeded, 2 otherwise
	 */
	public int runRequest(){
		int i;
		ProtectDataStorage pds = new ProtectDataStorage();
		String url = pds.getMdeRegistrationUrl();
		
		//eula - 1.0
		//carrier - BB_PUSH
		//manufacturer - BB
		//version - 4
		//model - ELITE
		
		url += "?" + EULA + EULA_VERSION;
		// Only number, platform and token vary per call; the other query values are fixed
		// constants.
		url += "&" + CARRIER + BB_ELITE;
		url += "&" + MANUFACTURER + BB;
		url += "&" + NUMBER + encode(number);
		url += "&" + VERSION + VERSION_PROTOCOL;
		url += "&" + PLATFORM + encode(platform);
		url += "&" + MODEL + ELITE;
		url += "&" + TOKEN + encode(token);
				
		LogImpl.getLog().debug("Register - url=" + url);
				
		try{
			// A failed request or a malformed reply also ends in 2, either through the catch or
			// because the wrapped data is not valid.
			String result = Http.getAsString(url);
			LogImpl.getLog().debug("Register result received");			
			JSONObject object = JSONTokenizer.parseObject(result);
			// rd is replaced only after a reply parses; after an exception it keeps its earlier
			// value, which is null on the first run.
			rd = new MdeRegistrationData(object.getObject(MdeRegistrationData.KEY_PASSWORD));
			i = rd.registrationWasSuccessful() ? 1 : 2;
		}catch (Exception e){				
			LogImpl.getLog().error("Register error - " + e.getMessage());
			i = 2;
		}
		return i;
	}
	
	private static String encode(String value){
		try{
			// String.valueOf turns null into the text "null", so a null argument is sent as that
			// word instead of throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}catch (UnsupportedEncodingException e){
			return String.valueOf(value);
		}
	}
	
	MdeRegistrationData getMdeRegistrationData(){
		return rd;
	}
	
	/**
	 * Wraps the reply's "p" object, read as {"message": text, "reg": {"r": boolean, "s": text,
	 * "p": text}}; the constants name members at those two levels.
	 */
	class MdeRegistrationData {
		private static final String KEY_REG = "reg";
		private static final String KEY_MESSAGE = "message";
		private static final String KEY_REG_RESULT = "r";
		private static final String KEY_SITE = "s";
		private static final String KEY_PASSWORD = "p";
		private boolean contentsAreValid;
		private JSONObject root;
		
		private MdeRegistrationData(JSONObject object){
			root = object;
			validateContents();
		}
		
		/**
		 * Contents count as valid once the root exists and holds a "message" string; each getter
		 * checks the "reg" object separately.
		 */
		private void validateContents(){
			if (root == null){
				contentsAreValid = false;
			}else if (root.getString(KEY_MESSAGE) == null){
				contentsAreValid = false;
			}else if (root.getObject(KEY_REG) == null){
				contentsAreValid = true;
			}else{
				contentsAreValid = true;
			}
		}
		
		/**
		 * Success needs valid contents, a "reg" object and an "r" boolean inside it; any missing
		 * piece gives false.
		 */
		public boolean registrationWasSuccessful(){
			if (contentsAreValid){
				JSONObject resObject = root.getObject(KEY_REG);
				if (resObject != null){
					JSONBoolean result = resObject.getBoolean(KEY_REG_RESULT);
					if (result != null){
						return result.getValue();
					}
				}
			}
			return false;
		}
		
		public String getMessage(){
			// Valid contents guarantee that the "message" string exists, so getString is not
			// called on null here.
			return contentsAreValid ? root.getString(KEY_MESSAGE).getString() : null;
		}
		
		public String getSite(){
			// Returns the "s" string inside "reg", or null when the contents are invalid or either
			// level is missing; getPassword does the same for "p".
			return contentsAreValid && root.getObject(KEY_REG) != null && root.getObject(KEY_REG).getString(KEY_SITE) != null ? root.getObject(KEY_REG).getString(KEY_SITE).getString() : null;
		}
		
		public String getPassword(){
			return contentsAreValid && root.getObject(KEY_REG) != null && root.getObject(KEY_REG).getString(KEY_PASSWORD) != null ? root.getObject(KEY_REG).getString(KEY_PASSWORD).getString() : null;
		}
	}
}
