/*
 * Keeps one shared skin for the app: it fetches skin settings, downloads the skin's images, saves
 * them as PNGs in a weatherbug folder on external storage, and writes the skin's colours, names
 * and image paths as JSON to a private file. getManager builds the single instance and runs
 * initSkin while no skin is held. initSkin calls requestSkin, which runs an AndroidSkinRequest and
 * passes it straight to onRequestComplete; that sets the static skin and the isNewSkin and
 * requestedNewSkin flags, which initSkin then reads. A time stored under the skin_update_time
 * preference limits network fetches to one per 24 hours. The getters return downloaded images or
 * fall back to bundled drawables and a default AndroidSkin.
 */
package com.aws.android.tsunami.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AndroidDonutFunctionLoader;
import com.aws.android.tsunami.R;
import com.aws.me.lib.device.AndroidContext;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.data.DataManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TsunamiSkinManager implements RequestListener
{	
	/**
	 * Set by onRequestComplete when a fetched skin's id differs from the held one; initSkin
	 * downloads and saves images only while it is true. In this class only the branch where a
	 * fresh fetch returns no skin sets it back to false.
	 */
	private Boolean isNewSkin = false;
	/**
	 * Tells onRequestComplete which kind of result it is handling. True means a fresh fetch whose
	 * result may replace the skin and whose completion stamps the update time; false means a
	 * reload of the stored skin.
	 */
	private Boolean requestedNewSkin = false;
	
	/**
	 * Image caches. initSkin fills them only for a new skin, and each getter below decodes a
	 * bundled drawable into its field when the field is null or recycled.
	 */
	private Bitmap fullscreenBackground;
	private Bitmap clockPane;
	private Bitmap contentPane;
	private Bitmap buttonBackground;
	private Bitmap sponsorImage;
	/**
	 * These static fields are shared by every caller. The constructor resets skin and replaces
	 * context each time an instance is made.
	 */
	private static TsunamiSkinManager skinManager;
	private static AndroidSkin skin = null;
	private static Context context;
	
	// message handler for posting runnables
    Handler handler = new Handler();

	/**
	 * Singleton
	 */
	private TsunamiSkinManager(Context context) 
	{
		// Clearing the shared skin means a newly built instance holds no skin until initSkin or a
		// getter supplies one.
		skin = null;
		TsunamiSkinManager.context = context;
	}
	
	/**
	 * Lazily builds the single instance, then loads a skin if none is held. The first call runs
	 * initSkin, and with it the skin request, the image downloads and the file writes, on the
	 * calling thread before returning. initSkin leaves a skin in place, so later calls return at
	 * once.
	 */
	public static TsunamiSkinManager getManager(Context context)
	{		
		try
		{
			if (skinManager == null)
			{
				skinManager = new TsunamiSkinManager(context);
			}
		}
		catch (Exception e)
		{
		}	
		
		if (skin == null)
		{
			LogImpl.getLog().debug("Skin manager getManager skin is null... calling get skin");
			skinManager.initSkin();
		}		
		return skinManager;
	}
	
	/**
	 * Says whether initSkin has work to do without doing it. It creates the instance if missing
	 * but does not run initSkin, so on a first run skin is null and the result is true. Otherwise
	 * the result is true once the stored time T is older than 24 hours, since next = T +
	 * 86,400,000 ms must fall before now.
	 */
	public static boolean checkNeedSkin(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		long last_skin_update = settings.getLong(context.getString(R.string.skin_update_time), 0);

		if (skinManager == null)
		{
			skinManager = new TsunamiSkinManager(context);
		}
		
		long next_skin_update = last_skin_update + 86400000L;	// Add another 24 hours
			
		LogImpl.getLog().debug("Checking if we need a new skin...");
		// next_skin_update equals 86400000 exactly when no time was stored, because the preference
		// defaults to 0; that case always asks for a skin.
		boolean needSkin = (skin == null || next_skin_update == 86400000L || next_skin_update < System.currentTimeMillis());

		return needSkin;		
	}
	
	/**
	 * For a new skin, downloads each image whose URL is non-empty, saves the images that decode,
	 * then writes the JSON configuration. An empty URL leaves its field unchanged. A failed
	 * download sets the field to null, so its getter falls back to the bundled drawable.
	 */
	public void initSkin()
	{					
		// onRequestComplete handles the result in place, so the checks below see the skin and
		// isNewSkin that it sets.
		requestSkin();
		
		if (skin != null)
		{
			if (isNewSkin)
			{
				LogImpl.getLog().debug("Got a new skin saving to file");

				// Full background image
				if (skin.getFullscreenBackgroundUrl()!=null && !skin.getFullscreenBackgroundUrl().equals(""))
				{
					fullscreenBackground = this.createImageFromUrl(skin.getFullscreenBackgroundUrl());
					if (fullscreenBackground != null)
						saveBitmapToSD(fullscreenBackground, "full_panel.png");
				}
				
				// Clock pane image
				if (skin.getClockPaneUrl()!=null && !skin.getClockPaneUrl().equals(""))
				{
					clockPane = this.createImageFromUrl(skin.getClockPaneUrl());
					if (clockPane != null)
						saveBitmapToSD(clockPane, "clock_pane.png");
				}

				// Content pane image
				if (skin.getContentPaneUrl()!=null && !skin.getContentPaneUrl().equals(""))
				{	
					contentPane = this.createImageFromUrl(skin.getContentPaneUrl());
					if (contentPane != null)
						saveBitmapToSD(contentPane,"content_pane.png");
				}

				// Button background image
				if (skin.getButtonBackgroundUrl()!=null && !skin.getButtonBackgroundUrl().equals(""))
				{	
					buttonBackground = this.createImageFromUrl(skin.getButtonBackgroundUrl());
					if (buttonBackground != null)
						saveBitmapToSD(buttonBackground, "button_background.png");
				}
				
				// Sponsor Image
				if (skin.getSponsorImageUrl()!=null && !skin.getSponsorImageUrl().equals(""))
				{
					sponsorImage = this.createImageFromUrl(skin.getSponsorImageUrl());
					if (sponsorImage != null)
						saveBitmapToSD(sponsorImage, "sponsor_image.png");
				}
				
				// Widget Background Image
				if (skin.getWidgetBackgroundUrl()!=null && !skin.getWidgetBackgroundUrl().equals(""))
				{
					// The widget image is not kept in a field; getWidgetBackgroundLocation hands
					// out its file path instead.
					Bitmap widgetBackground = this.createImageFromUrl(skin.getWidgetBackgroundUrl());
					if (widgetBackground != null)
						saveBitmapToSD(widgetBackground,"widget_background.png");
				}	

				// Save skin serialization				
				this.saveSkinConfigurationToFile();
			}
		}
		else
		{
			LogImpl.getLog().debug("Weren't able to load skin try again tomorrow.");
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(context.getString(R.string.skin_update_time), System.currentTimeMillis());  // try to get skin tomorrow
			editor.commit();	
			
			skin = new AndroidSkin();
		}
	}
	
	/* Request the skin, either a new one or the stored one */
	private void requestSkin() 
	{	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		long last_skin_update = settings.getLong(context.getString(R.string.skin_update_time), 0);

		// check if we've gotten skin id in the last 24 hours, if not, request a new skin
		long next_skin_update = last_skin_update + 86400000L;	// Add another 24 hours
		// Same 24 hour rule as checkNeedSkin. The two branches differ in requestedNewSkin, which
		// tells the posted callback whether to treat the result as a fresh skin or as the stored
		// one, and in whether the request tries the network or the stored file first.
		if (next_skin_update == 86400000L || next_skin_update < System.currentTimeMillis())
		{	
			requestedNewSkin = true;

			LogImpl.getLog().debug("Getting the new skin from the network.");
			DataManager dm = DataManager.getManager();
			// Makes sure DataManager holds a command before its getCommand result is passed to
			// execute.
			if (!dm.hasCommandRequest())
			{
				AndroidCommand.makeCommandRequest();
			}

			AndroidSkinRequest request = new AndroidSkinRequest(this, true);

			try
			{
				// Any exception from execute is swallowed. onRequestComplete still runs on the
				// request and decides from its error state and skin what to keep.
				request.execute(DataManager.getManager().getCommand(), null);
			}
			catch (Exception e)
			{

			}
			this.onRequestComplete(request);
		} else {

			requestedNewSkin = false;
			DataManager dm = DataManager.getManager();
			if (!dm.hasCommandRequest())
			{
				AndroidCommand.makeCommandRequest();
			}

			AndroidSkinRequest request = new AndroidSkinRequest(this, false);

			try
			{
				request.execute(DataManager.getManager().getCommand(), null);
			}
			catch (Exception e)
			{

			}
			this.onRequestComplete(request);
		}

		// Runs after the result was handled, so a default skin is put in place only when neither
		// the network nor the stored file gave one.
		if (skin == null)
		{
			LogImpl.getLog().debug("Couldn't load from file creating new skin");
			skin = new AndroidSkin();
		}
	}
	
	/**
	 * Returns the path where initSkin saves the widget image, or an empty string while no skin is
	 * held. The path is built whether or not the file was ever written.
	 */
	public String getWidgetBackgroundLocation()
	{
		String location = "";

		if (skin != null)
		{
			String path = Environment.getExternalStorageDirectory() + "/weatherbug/";
			location = path+"widget_background.png";
		}
		
		return location;
	}
	
	/**
	 * Returns the downloaded image if it is still usable. Otherwise it decodes the bundled
	 * drawable and caches it, and later calls reuse it until it is recycled. The other image
	 * getters follow the same pattern.
	 */
	public Bitmap getFullscreenBackground(Resources res)
	{
		if (fullscreenBackground == null || fullscreenBackground.isRecycled())
		{
			LogImpl.getLog().debug("Full screen background was null, loading resource.");
			fullscreenBackground = BitmapFactory.decodeResource(res, R.drawable.full_panel);
		}

		return fullscreenBackground;
	}
	
	public Bitmap getClockPane(Resources res)
	{
		if (clockPane == null || clockPane.isRecycled())
		{	
			LogImpl.getLog().debug("clock pane was null, loading resource.");
			clockPane = BitmapFactory.decodeResource(res, R.drawable.clock_panel);
		}

		return clockPane;
	}
	
	public Bitmap getContentPane(Resources res)
	{	
		if (contentPane == null || contentPane.isRecycled() )
		{
			LogImpl.getLog().debug("content pane was null, loading resource.");
			contentPane = BitmapFactory.decodeResource(res, R.drawable.full_screen_panel);
		}
		return contentPane;
	}
	
	public Bitmap getButtonBackground(Resources res)
	{
		if(buttonBackground == null || buttonBackground.isRecycled() )
		{
			LogImpl.getLog().debug("button background was null, loading resource.");
			buttonBackground = BitmapFactory.decodeResource(res, R.drawable.button);
		}
		return buttonBackground;
	}	
	
	public Bitmap getSponsorImage(Resources res)
	{
		if (sponsorImage == null || sponsorImage.isRecycled() )
		{
			LogImpl.getLog().debug("sponsor image was null, loading resource.");
			sponsorImage = BitmapFactory.decodeResource(res, R.drawable.default_sponsor_image);
		} 
		return sponsorImage;
	}	
	
	/**
	 * Each string getter installs a default AndroidSkin when none is held, so none of them reads
	 * from a null skin. The res argument is not used.
	 */
	public String getSponsorName(Resources res)
	{
		if (skin == null)
		{
			skin = new AndroidSkin();
		}
		return skin.getSponsorName();
	}
	
	public String getSponsorClickThrough()
	{
		if (skin == null)
		{
			skin = new AndroidSkin();
		}
		return skin.getSponsorClickThrough();
	}
	
	public String getAccentColor()
	{
		if (skin == null)
		{
			skin = new AndroidSkin();
		}
		return skin.getAccentColor();
	}
	
	public String getRegularFontColor()
	{
		if (skin == null)
		{
			skin = new AndroidSkin();
		}
		return skin.getRegularFontColor();
	}
	
	public String getDialogFontColor()
	{
		if (skin == null)
		{
			skin = new AndroidSkin();
		}
		return skin.getDialogFontColor();
	}

	/**
	 * Unlike the getters above, this has no default, so skin must already be set, as getManager
	 * ensures.
	 */
	public String getSkinId()
	{
		
		return skin.getSkinId();
	}
	
	public String getSkinName()
	{
		
		return skin.getSkinName();
	}

	/**
	 * Downloads the bytes when the string starts with http in any case; otherwise it treats the
	 * string as a local file path. The result is null for null or empty input, a failed download,
	 * a missing file, or any exception. A string shorter than four characters makes substring
	 * throw, and the outer catch turns that into a null result.
	 */
	public Bitmap createImageFromUrl(String mediaUrl)
	{	
		Bitmap bitmap = null;
		
		try
		{
			if(mediaUrl!=null && !mediaUrl.equalsIgnoreCase(""))
			{
				if(mediaUrl.substring(0, 4).equalsIgnoreCase("http"))
				{
					// The media is on the server, fetch it				
					byte[] bytes = Http.getAsByteArray(mediaUrl);
					if (bytes != null && bytes.length !=0)
					{		
						bitmap = createImageFromBytes(bytes);						
					}
				}				
				else
				{	
					// The media is locally, find it
					try
					{
						File mediaFile = new File(mediaUrl);
						
						// If we're loading from disk
						if(mediaFile.exists())
						{	
							// If createFromPath gives null, getBitmap throws, the inner catch
							// prints the trace, and bitmap stays null.
							BitmapDrawable background = (BitmapDrawable)BitmapDrawable.createFromPath(mediaUrl);
							bitmap = background.getBitmap();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}					
				}
			}
		}
		catch (Exception e)
		{
			LogImpl.getLog().error("Error creating bitmap");
		}
		
		return bitmap;
	}
    
	/**
	 * Creates a Bitmap from a byte array, setting its density on API level 4 and above
	 */
	public static Bitmap createImageFromBytes(byte[] bytes) 
	{
		// Density is set through the static context, which the constructor assigns, so an instance
		// should exist before this is called.
		Bitmap bitmap = null;

		try 
		{
			if (bytes != null && bytes.length > 0)
			{
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// Build.VERSION.SDK is the API level as a string; parsing it keeps the density
				// call off levels below 4. The Error catch also covers decode failures such as
				// OutOfMemoryError.
				if (Integer.parseInt(Build.VERSION.SDK) >= 4)
					AndroidDonutFunctionLoader.setDensity(bitmap, context, 240);
			}
		} 
		catch (Exception e)
		{
			LogImpl.getLog().error(e.getMessage());
		} 
		catch (Error e)
		{
			LogImpl.getLog().error(e.getMessage());
		}
	
		return bitmap;
	}		

	/**
	 * Writes the skin as one JSON object to a file named skin in the app's private files
	 * directory, replacing any earlier content. The image entries are paths on external storage,
	 * not image data.
	 */
	public void saveSkinConfigurationToFile()
	{		
		LogImpl.getLog().debug("Saving skin to file.");		
		Context context = AndroidContext.getContext();
		String path = Environment.getExternalStorageDirectory() + "/weatherbug/";
		
		JSONObject skinSerialized = serializeSkin(path);
		
		String filename = "skin";
				
		File file = new File(context.getFilesDir(), filename);
		
		// A missing file is first created through openFileOutput with MODE_PRIVATE, and the
		// FileWriter below then writes into that file.
		if (!file.exists()) {
			try {
				LogImpl.getLog().info("Storage file " + filename + " doesn't exist, creating...");
				FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				LogImpl.getLog().error("Storage file exception for file - " + filename + ": " + e.getMessage());
			}
		}			
		
		BufferedWriter bufferedWriter = null;
		try
		{
			// Passing false opens the file for overwrite rather than append, so each save replaces
			// the whole file.
			bufferedWriter = new BufferedWriter(new FileWriter(file, false));

			String outString = skinSerialized.toString();		

			if(bufferedWriter!=null && skinSerialized!=null)
				bufferedWriter.write(outString);
			bufferedWriter.flush();
		}   
		catch(IOException e)
		{       	
			LogImpl.getLog().error("Exception Writing File -- " + e.toString());
		}
		finally
		{
			if (bufferedWriter != null)
			{
				try
				{
					bufferedWriter.close();
				}
				catch (IOException e)
				{
					LogImpl.getLog().error("Exception Writing File -- " + e.toString());
				}
			}
		}
	}
	
	/**
	 * Records fixed file names under path for every image, whether or not initSkin saved that
	 * image, plus the skin's colours, sponsor details, id and name. A JSONException stops the
	 * filling, and the object is returned with the keys put so far.
	 */
	private JSONObject serializeSkin(String path)
	{	
		JSONObject skinSerialized = new JSONObject();
		
		try 
		{			
			skinSerialized.put("widgetBackground", path+"widget_background.png");
			skinSerialized.put("fullscreenBackground", path+"full_panel.png");
			skinSerialized.put("clockPane", path+"clock_pane.png");
			skinSerialized.put("contentPane", path+"content_pane.png");
			skinSerialized.put("buttonImage", path+"button_background.png");
			skinSerialized.put("accentColor", skin.getAccentColor());
			skinSerialized.put("regularFontColor", skin.getRegularFontColor());
			skinSerialized.put("dialogFontColor", skin.getDialogFontColor());
			skinSerialized.put("sponsorImage", path+"sponsor_image.png");
			skinSerialized.put("sponsorName", skin.getSponsorName());
			skinSerialized.put("sponsorClick", skin.getSponsorClickThrough());
			skinSerialized.put("skinId", skin.getSkinId());
			skinSerialized.put("skinName", skin.getSkinName());
		}
		catch (JSONException e)
		{
			LogImpl.getLog().error("Error serializing object");
		}
		
		return skinSerialized;
	}	
	
	/**
	 * mkdir creates only the last folder level, and its result is ignored; a failure to open the
	 * file is caught and logged. The stream is opened before the bitmap check, so a null or
	 * recycled bitmap still leaves an empty file behind.
	 */
	private void saveBitmapToSD(Bitmap bitmap, String imageFileName)
	{
		// find the folder in local file system
		File dir = new File(Environment.getExternalStorageDirectory() + "/weatherbug");
		// create the folder in local file system under sd card
		dir.mkdir();
		// get the file in local file system under sd card
		File imageFile = new File(Environment.getExternalStorageDirectory() + "/weatherbug/" + imageFileName);

		try
		{			
			FileOutputStream fos = new FileOutputStream(imageFile);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			LogImpl.getLog().info("Saved file to SD card: " + imageFileName);
		}
		catch(Exception e) {
			LogImpl.getLog().error("Failed to write image file" + imageFile);
			LogImpl.getLog().error(e.getMessage());
		}

	}
	
	/**
	 * Works like saveBitmapToSD, except that imageFileName is used as the full path and no folder
	 * is created.
	 */
	public void saveBitmapToFile(Bitmap bitmap, String imageFileName)
	{
		try
		{			
			FileOutputStream fos = new FileOutputStream(imageFileName);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			LogImpl.getLog().info("Saved file to internalStorage: " + imageFileName);
		}
		catch(Exception e) {
			LogImpl.getLog().error("Failed to write image file" + imageFileName);
			LogImpl.getLog().error(e.getMessage());
		}
	}

	// RequestListener data available callback
	@Override
	public void onRequestComplete(Request request)
	{
		// Ignores null and other request types. A request with an error changes nothing and does
		// not stamp the update time, so the next check tries the network again; requestSkin then
		// installs a default skin if none is held.
		if(request!=null && request instanceof AndroidSkinRequest)
		{	
			// All result handling runs here, on the caller's thread, so callers that read fields
			// right after this method returns see the new values.
			new Runnable()
			{
				@Override
				public void run()
				{
					// Request had no errors
					if(!request.hasError())
					{
						// Cast the result as a skin request
						AndroidSkinRequest skinRequest = (AndroidSkinRequest) request;
						AndroidSkin temp_skin = skinRequest.getSkin();
						// A fetched skin replaces the held one only when the held one is null or
						// its id differs, compared with TextUtils.equals so two null ids count as
						// equal. A matching id leaves isNewSkin as it was, so initSkin's downloads
						// depend on that earlier value.
						if (requestedNewSkin)
						{
							if( temp_skin != null)
							{
								// If we didn't have a skin or the skin was new update it
								if(skin == null || !TextUtils.equals(temp_skin.getSkinId(), skin.getSkinId()))
								{
									isNewSkin = true;
									// This is a new skin
									skin = temp_skin;
								}
							} else {
								// The new skin request failed load from the file system						
								LogImpl.getLog().debug("GetSkin new skin request failed loading from file...");
								isNewSkin = false;
								requestedNewSkin = false;  // Treat the next result as a load of the stored skin
								DataManager dm = DataManager.getManager();
								if (!dm.hasCommandRequest())
								{
									AndroidCommand.makeCommandRequest();
								}

								// Re-requests with false and feeds the result back into this
								// method. requestedNewSkin is already false, so that nested call
								// takes the stored-skin branch and returns without stamping the
								// time.
								AndroidSkinRequest request = new AndroidSkinRequest(TsunamiSkinManager.this, false);

								try
								{
									request.execute(DataManager.getManager().getCommand(), null);
								}
								catch (Exception e)
								{

								}
								TsunamiSkinManager.this.onRequestComplete(request);

								// Fallthrough if we couldn't load the skin from file
								if (skin == null)
								{
									LogImpl.getLog().debug("Couldn't load the skin from file, creating new skin.");
									skin = new AndroidSkin();
								}
								
							}
							
							// The request was to update the skin, so mark the time
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putLong(context.getString(R.string.skin_update_time), System.currentTimeMillis());
							editor.commit();	
						}	 else {						
							// We were simply loading the skin from file
							if (temp_skin != null)
							{
								// A stored-skin reload keeps the current skin when nothing was
								// read; requestSkin then supplies a default if skin is still null.
								skin = temp_skin;														
							}							
						}
					}					
				}
			}.run();
		}
	}
}
