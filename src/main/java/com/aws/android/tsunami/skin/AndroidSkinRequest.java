/*
 * Loads a skin description as JSON, either by downloading it or by reading the app-private file
 * named "skin", and wraps it in an AndroidSkin through the nested SkinParser. getData(Command)
 * sets the order: when newSkin is set it tries the network first and falls back to the file;
 * otherwise it reads the file first and goes to the network only if no skin was built. Both paths
 * write the shared skin field, which getSkin returns afterwards and which stays null if both fail.
 * Errors from either source are logged, not thrown.
 */
package com.aws.android.tsunami.skin;

import android.content.Context;

import com.aws.android.tsunami.Tsunami;
import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.device.AndroidContext;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;

public class AndroidSkinRequest extends CacheRequest
{

	/**
	 * Result of the last successful parse; null until a source yields a JSON object, and read by
	 * callers through getSkin after the request has run.
	 */
	private AndroidSkin skin;
	/**
	 * Chooses the source order in getData: true means network first, false means the stored file
	 * first.
	 */
	private boolean newSkin;

	public AndroidSkinRequest(RequestListener rl, boolean newSkin)
	{
		super(rl);
		this.newSkin = newSkin;
	}

	public AndroidSkin getSkin()
	{
		// Null if getData has not run or if neither source produced a skin.
		return skin;
	}

	/**
	 * Reads the whole private file "skin" through the Android context, parses it and replaces skin
	 * on success; a missing file or a parse error is logged and leaves skin as it was.
	 */
	protected void loadSkinFromFile()
	{
		Context ctxt = AndroidContext.getContext();
		
		try
	    {
	         FileInputStream fis = ctxt.openFileInput("skin");
	         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
	         try
	         {
	         // Reads in chunks of 1000 chars and appends only the first n of each read, so a final
	         // short read of, say, 240 chars does not bring along stale chars left over from the
	         // previous chunk.
	         char inputBuffer[] = new char[1000];          
	         StringBuilder sb = new StringBuilder();
	         int n;
	         if(reader != null)
	        	 while((n = reader.read(inputBuffer)) != -1)
	        		 sb.append(inputBuffer, 0, n);
	         
	         String data = sb.toString();
	         // Square brackets become %5B and %5D before parsing, the same rewrite the downloaded
	         // body gets, so text from either source reaches the tokenizer in the same form;
	         // "a[1]" becomes "a%5B1%5D".
	         data = data.replace("[","%5B").replace("]","%5D");
	         if(data != null)
	         {
		         JSONObject jsonSkinObject = JSONTokenizer.parseObject(data);
		         skin = new AndroidSkin(new SkinParser(jsonSkinObject));
	         }
	         
	         }
	         finally
	         {
	         // Runs in finally so the reader and stream are closed even when the tokenizer throws;
	         // the exception then goes on to the outer catch.
	         reader.close();
	         fis.close();
	         }
	    }
	    catch(Exception e)
	    {
	    	// Only the message is logged; skin keeps whatever value it had before this call.
	    	LogImpl.getLog().error(e.getMessage());
	    }
	}
	
	/**
	 * Takes the creative link from preferences, or the built-in URL when none is stored, adds the
	 * zcode query, downloads the body over HTTP and parses it; any exception goes back to getData.
	 */
	private void getNewSkin(Command cmd) throws Exception
	{
		String skinURL = PreferencesManager.getManager().getCreativeLink();
		if(skinURL == null)
			skinURL = "http://ads.example/RealMedia/ads/adstream_sx.ads/app.example/Android/ClockWidget/Skin/1[randomNo]@SpAppId?&zcode=Z6775";
		// Added to whichever base was chosen, using the value of Tsunami.zCode at the time of the
		// call.
		skinURL += "?&zcode="+Tsunami.zCode;
		// Brackets are percent-encoded so the URL handed to Http carries %5B and %5D instead of
		// raw bracket characters.
		skinURL = skinURL.replace("[","%5B").replace("]","%5D");
		if(skinURL != null)
		{
			LogImpl.getLog().debug("Requesting skin data at: "+skinURL); //$NON-NLS-1$
			String jsonString = Http.getAsString(skinURL);
			
			// A null body leaves skin unchanged, which in getData leads to the file being read
			// when newSkin is true.
			if(jsonString != null)
			{
				jsonString = jsonString.replace("[","%5B").replace("]","%5D");
				JSONObject jsonSkinObject = JSONTokenizer.parseObject(jsonString);
				// Only a non-null parse result replaces skin.
				if(jsonSkinObject != null)
					skin = new AndroidSkin(new SkinParser(jsonSkinObject));			
			}
		}	
	}
		
	@Override
	public void cacheData(Cache cache)
	{
		
	}

	/**
	 * Returns false on every call, so no cached result is ever used in place of loading.
	 */
	@Override
	public boolean checkCache(Cache cache)
	{
		return false;
	}

	@Override
	public Data[] getData()
	{
		return null;
	}


	/**
	 * Each network attempt is wrapped here so its exception is logged and the other source is
	 * still tried. Example: with newSkin true and no connection, the download throws, skin stays
	 * null, and the stored file is read next.
	 */
	@Override
	protected void getData(Command cmd) throws Exception
	{
		if(newSkin)
		{
			try
			{
				getNewSkin(cmd);
			}
			catch (Exception e)
			{
				LogImpl.getLog().error(e.getMessage());
			}
			
			// The file is read only when the download produced nothing, so a freshly downloaded
			// skin is never overwritten by the stored one.
			if(skin == null)
				loadSkinFromFile();
		}
		else
		{
			loadSkinFromFile();
			
			// The network is reached only when the file was missing or could not be parsed.
			if(skin == null)
			{
				try
				{
					getNewSkin(cmd);
				}
				catch (Exception e)
				{
					LogImpl.getLog().error(e.getMessage());
				}				
			}
		}
	}

	/**
	 * Reads each field from one JSON object by a fixed key. The image URL, skin id and skin name
	 * getters return an empty string for a missing key, while the color and sponsor getters return
	 * null, which AndroidSkin replaces with its default color or an empty string.
	 */
	public static class SkinParser implements AndroidSkinParser
	{

		/**
		 * Held for the parser's lifetime; each getter looks up its key when called, so nothing is
		 * read until AndroidSkin's constructor calls the getters.
		 */
		private final JSONObject skinJsonObj;
		
		public SkinParser(JSONObject data)
		{
			skinJsonObj = data;
		}

		/**
		 * Web color keys
		 */
		
		// color for highlight purposes
		private static final String KEY_ACCENT_COLOR = "accentColor";
		
		// regular font color for strings
		private static final String KEY_REGULAR_FONT_COLOR = "regularFontColor";
		
		// regular font color for dialogs
		private static final String KEY_DIALOG_FONT_COLOR = "dialogFontColor";
		
		
		/**
		 * Skin image keys
		 */
		
		// the image given in widget form
		private static final String KEY_WIDGET_BACKGROUND = "widgetBackground";

		// the image given as a background for an activity
		private static final String KEY_FULLSCREEN_BACKGROUND = "fullscreenBackground";
		
		// widget pieces
		private static final String KEY_CLOCK_PANE = "clockPane";
		private static final String KEY_CONTENT_PANE = "contentPane";
		
		// the image to use for the buttons
		private static final String KEY_BUTTON_IMAGE = "buttonImage";
		
		// the image used to display a sponsor
		private static final String KEY_SPONSOR_IMAGE = "sponsorImage";
		
		
		/**
		 * Skin text keys
		 */
		
		// sponsor name
		private static final String KEY_SPONSOR_NAME = "sponsorName";
		
		// sponsor redirect url 
		private static final String KEY_SPONSOR_CLICK = "sponsorClick";
		
		// skin name and id
		private static final String KEY_SKIN_ID = "skinId";
		private static final String KEY_SKIN_NAME = "skinName";
		
		
		//////////////////////////////////////////////////
		// WIDGET BACKGROUND PARSING
		//////////////////////////////////////////////////
		public String getWidgetBackgroundUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			// A null lookup leaves url as the empty string rather than null.
			jsonStringObj =  skinJsonObj.getString(KEY_WIDGET_BACKGROUND);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}

			return url;
		}
		
		//////////////////////////////////////////////////
		// FULLSCREEN BACKGROUND PARSING
		//////////////////////////////////////////////////
		public String getFullscreenBackgroundUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			jsonStringObj =  skinJsonObj.getString(KEY_FULLSCREEN_BACKGROUND);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}

			return url;
		}
		
		//////////////////////////////////////////////////
		// CLOCK PANE BACKGROUND PARSING
		//////////////////////////////////////////////////
		public String getClockPaneUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			jsonStringObj =  skinJsonObj.getString(KEY_CLOCK_PANE);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}
			
			return url;
		}

		//////////////////////////////////////////////////
		// CONTENT PANE BACKGROUND PARSING
		//////////////////////////////////////////////////
		public String getContentPaneUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			jsonStringObj =  skinJsonObj.getString(KEY_CONTENT_PANE);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}
			
			return url;
		}
		
		//////////////////////////////////////////////////
		// BUTTON BACKGROUND PARSING 
		//////////////////////////////////////////////////
		public String getButtonImageUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			jsonStringObj =  skinJsonObj.getString(KEY_BUTTON_IMAGE);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}
			
			return url;
		}
		
		//////////////////////////////////////////////////
		// SPONSOR IMAGE URL PARSING 
		//////////////////////////////////////////////////
		public String getSponsorImageUrl()
		{
			JSONString jsonStringObj = null;
			String url = "";
			jsonStringObj =  skinJsonObj.getString(KEY_SPONSOR_IMAGE);
			if(jsonStringObj != null)
			{
				url = jsonStringObj.getString();
			}
			
			return url;			
		}

		
		//////////////////////////////////////////////////
		// HIGHLIGHT (ACCENT) COLOR PARSING 
		//////////////////////////////////////////////////
		public String getAccentColor()
		{
			JSONString jsonStringObj = null;
			// Starts as null, not empty, so a skin without this key gets AndroidSkin's default
			// accent color "#2385C6".
			String accentColor = null;
			jsonStringObj = skinJsonObj.getString(KEY_ACCENT_COLOR);
			if(jsonStringObj != null)
			{
				accentColor = jsonStringObj.getString();
			}
			
			return accentColor;
		}
		
		//////////////////////////////////////////////////
		// REGULAR FONT COLOR PARSING 
		//////////////////////////////////////////////////
		public String getRegularFontColor()
		{
			JSONString jsonStringObj = null;
			// Null when the key is absent, so AndroidSkin falls back to "#000002".
			String fontColor = null;
			jsonStringObj = skinJsonObj.getString(KEY_REGULAR_FONT_COLOR);
			if(jsonStringObj != null)
			{
				fontColor = jsonStringObj.getString();
			}
			
			return fontColor;
		}
		
		//////////////////////////////////////////////////
		// DIALOG FONT COLOR PARSING 
		//////////////////////////////////////////////////
		public String getDialogFontColor()
		{
			JSONString jsonStringObj = null;
			// Null when the key is absent, so AndroidSkin falls back to "#FFFFFD".
			String dialogFontColor = null;
			jsonStringObj = skinJsonObj.getString(KEY_DIALOG_FONT_COLOR);
			if(jsonStringObj != null)
			{
				dialogFontColor = jsonStringObj.getString();
			}
			
			return dialogFontColor;
		}
		
		public String getSponsorName()
		{
			JSONString jsonStringObj = null;
			// Null when absent; AndroidSkin.getSponsorName turns that into an empty string.
			String sponsorName = null;
			jsonStringObj = skinJsonObj.getString(KEY_SPONSOR_NAME);
			if(jsonStringObj != null)
			{
				sponsorName = jsonStringObj.getString();
			}
			
			return sponsorName;
		}
		
		public String getSponsorClick()
		{
			JSONString jsonStringObj = null;
			String sponsorClick = null;
			jsonStringObj = skinJsonObj.getString(KEY_SPONSOR_CLICK);
			if(jsonStringObj != null)
			{
				// backslashes in the link are turned into forward slashes
				sponsorClick = jsonStringObj.getString().replace("\\","/");
			}			
			// Example: a stored value of a\b\c comes back as a/b/c; an absent key returns null,
			// which getSponsorClickThrough reports as an empty string.
			return sponsorClick;
		}
		
		public String getSkinId()
		{
			JSONString jsonStringObj = null;
			// Defaults to empty for a missing key, unlike the color and sponsor getters, which
			// return null.
			String skinId = "";
			jsonStringObj = skinJsonObj.getString(KEY_SKIN_ID);
			
			if(jsonStringObj != null)
				skinId = jsonStringObj.getString();
			
			return skinId;
		}
		
		public String getSkinName()
		{
			JSONString jsonStringObj = null;
			// Same empty default as getSkinId; a value that is present is returned unchanged.
			String skinName = "";
			jsonStringObj = skinJsonObj.getString(KEY_SKIN_NAME);
			if(jsonStringObj != null)
				skinName = jsonStringObj.getString();
			
			return skinName;			
		}
	}
}
