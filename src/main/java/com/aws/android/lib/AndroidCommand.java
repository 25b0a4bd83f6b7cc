/*
 * Fetches the app's remote configuration (the "command") over HTTP and applies it to the
 * preferences store. getConfigURL picks the saved configuration URL, or a default that depends on
 * the app variant. makeCommandRequest installs an anonymous CommandRequest whose execute appends
 * the last saved command id to that URL, downloads and parses the JSON, and wraps it in
 * TyphoonCommand. TyphoonCommand's constructor stores the new id and copies settings and active
 * map layers into PreferencesManager. Its isValid treats the command as fresh for twelve hours
 * after the update time recorded in preferences, which clearCachedCommand zeroes.
 */
package com.aws.android.lib;

import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.error.NetworkErrorEvent;
import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Layer;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.requests.CommandRequest;

import java.util.ArrayList;
import java.util.Enumeration;

import json.JSONArray;
import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;

public class AndroidCommand {
	private static final String FILE_COMMAND = "command.txt";
	
	private static final String DEFAULT_ELITE_COMMAND_URL = "https://config.mobile.example/default.aspx?app=TyphoonElite&version=0.0.0.18&format=1";
	private static final String DEFAULT_COMMAND_URL = "https://config.mobile.example/default.aspx?app=Typhoon&version=0.0.0.32&format=1";
	private static final String TSUNAMI_COMMAND_URL = "https://config.mobile.example/default.aspx?app=Tsunami&version=0.0.0.1&format=1";
	
	
	/**
	 * Returns the URL saved in preferences, or a built-in default when none is saved. The elite
	 * check runs first, then the clock widget check; any other package gets the standard default.
	 * That includes the case where no Android context is set, since both checks then return false.
	 */
	public static String getConfigURL() 
	{
		String commandURL = PreferencesManager.getManager().getConfigurationURL();

		if (commandURL == null)
		{
			LogImpl.getLog().info("Command is null, setting default...");
			if (AppType.isElite())
			{
				commandURL = DEFAULT_ELITE_COMMAND_URL;
			}
			else if (AppType.isClockWidget())
			{
				commandURL = TSUNAMI_COMMAND_URL;
			}
			else
			{
				commandURL = DEFAULT_COMMAND_URL;
			}
		}
		return commandURL;
	}
	
	/**
	 * Zeroing the update time makes isValid report any command as expired until the next
	 * successful fetch stamps a new time.
	 */
	public static void clearCachedCommand() {
        LogImpl.getLog().info("Clearing command file.");
		Storage commandStorage = new Storage(FILE_COMMAND);
        commandStorage.reset();

        PreferencesManager.getManager().setCommandUpdateTime(0);
	}
	/**
	 * Installs the request that fetches and parses the remote command
	 */
	public static void makeCommandRequest()
	{
		DataManager dm = DataManager.getManager();
		
		// The request holds the most recently parsed command, which stays null until execute
		// parses one. A failed fetch or parse leaves the previous command in place.
		dm.setCommandRequest(new CommandRequest(){

			// Guards execute so concurrent calls on this request instance run one at a time.
			private final Object lock = new Object();
			private Command command = null;
			
			public Command getCommandData() {
				return command;
			}

			public void getData(Command response) {
				// do nothing
				
			}

			public void execute(Command c, Cache cache) throws Exception {
				synchronized (lock)
				{
					LogImpl.getLog().info("Refreshing command");

					// The id saved by the previous TyphoonCommand is appended to the query, and
					// with none saved the literal id=none is sent. For example, a stored id 42
					// turns the URL into "...&format=1&id=42".
					String id = null;
					Storage commandStorage = new Storage(FILE_COMMAND);
					if (commandStorage!=null) {
						id =commandStorage.getString("command");
					} else {
						LogImpl.getLog().error("Failed to open command storage");
					}
					
					String urlString = getConfigURL();
                    if (urlString != null)
                    {
                    if (id == null) {
						urlString = urlString + "&id=none"; 
					}
					else
                    {
						urlString = urlString + "&id=" + id;
					}
					
					LogImpl.getLog().debug("Config url = " + urlString);
					
					String commandResponse = Http.getAsString(urlString);
					// A null or empty body raises a NetworkErrorEvent flagged as a command failure
					// and returns early. It leaves command and the update time untouched, so
					// isValid keeps its previous answer.
					if (commandResponse == null || "".equals(commandResponse))
					{
						LogImpl.getLog().error("Command request is empty!");
						
						NetworkErrorEvent event = new NetworkErrorEvent(this);
						event.setCommandFailed(true);
						EventGenerator.getGenerator().notifyReceivers(event);
						return;
					}
					// Text before the first opening brace is dropped so parsing starts at the JSON
					// object. If the body has no brace, indexOf gives -1 and substring throws out
					// of execute.
					int start = commandResponse.indexOf("{");
					commandResponse = commandResponse.substring(start);
					LogImpl.getLog().debug("command string=" + commandResponse);
					JSONObject commandObject = JSONTokenizer.parseObject(commandResponse);
					if (commandObject != null)
                    {
						// Constructing TyphoonCommand applies its settings immediately. Only
						// afterwards is the update time stamped, and that time is what isValid
						// measures freshness against.
						command = new TyphoonCommand(commandObject);
						PreferencesManager.getManager().setCommandUpdateTime(System.currentTimeMillis());
					}
					else
					{
						LogImpl.getLog().error("Unable to create command - " + commandResponse);
					}
                    }
                    else
                    {
                        LogImpl.getLog().error("Failed to get command URL!");
                    }
				}
			}
			
			// Wraps the parsed command JSON. Construction writes its id, keys and layers into
			// storage and preferences, while get looks up entries in the urls section each time it
			// is called.
			class TyphoonCommand implements Command{
				/**
				 * Twelve hours in milliseconds: 60*60*12*1000 = 43,200,000.
				 */
				private static final long COMMAND_INTERVAL=60*60*12*1000L;
				private static final String COMMAND_ID_STRING="id";
				private static final String KEYS_OBJECT="keys";
				private static final String URLS_OBJECT="urls";
				private static final String KEYS_LAYERS="layers";
				private static final String SETTINGS_ARRAY="s";
				private static final String KEY_PARTNER_ID = "PartnerId";
				private static final String KEY_SAVED_STATION_COUNT = "SaveStationCount";
				private static final String KEY_LOG_LEVEL = "LogLevel";
				private static final String KEY_FEEDBACK_LINK = "FeedbackLink";
				private static final String KEY_FAQ_LINK = "FaqLink";
				private static final String KEY_FORUM_LINK = "ForumLink";
				private static final String KEY_ADS_LINK = "AdsLink";
				private static final String KEY_VIDEO_LINK = "VideoLink";
				private static final String KEY_TILE_LINK = "TileLink";
                private static final String KEY_LATEST_VERSION = "LatestVersion";
                private static final String KEY_APP_UPDATE_FILE_URL = "AppUpdateFileURL";
				private static final String KEY_CONFIGURATION_URL = "ConfigurationURL";
				private static final String KEY_LIGHTNING_TIMESPAN= "lightning_timespan";
				private static final String KEY_COMPOSE_MAP_LINK = "ComposedMapLink";
				private static final String KEY_LAYER_ID="ExodusClientId";
                private static final String KEY_LOCATOR_URL = "LocatorDownloadURL";
                private static final String KEY_OMNITURE_SUITE = "OmnitureSuite";
                private static final String KEY_CREATIVE_LINK = "CreativeLink";

				private JSONObject commandObject;
				public TyphoonCommand(JSONObject commandObject) {
					this.commandObject=commandObject;
					if (commandObject!=null){
						/*
						 * Save the command id whether or not the rest of the command turns out valid.
						 */
						JSONString id = commandObject.getString(COMMAND_ID_STRING);
						if (id!=null) {
							Storage commandStorage = new Storage(FILE_COMMAND);
							commandStorage.putKeyValue("command", commandObject.getString(COMMAND_ID_STRING).getString());
						} else {
							LogImpl.getLog().error("Failed to read id String");
						}
						// Now assign all the keys from the command
						PreferencesManager pm = PreferencesManager.getManager();
						// The keys section holds an array under "s" whose elements are objects.
						// Every element is checked for every known setting, so a setting may sit
						// in any element, and a later element overwrites an earlier one for the
						// same setting.
						JSONObject keys = commandObject.getObject(KEYS_OBJECT);
						if (keys != null){
							LogImpl.getLog().debug("Command - Keys");
							JSONArray jsonArray = keys.getArray(SETTINGS_ARRAY);
							for (int i=0; i<jsonArray.getSize();i++) {
								LogImpl.getLog().debug("Command - Keys Array");
								JSONObject temp=jsonArray.getObject(i);
								if (temp != null){
									JSONString possibleValue = temp.getString(KEY_PARTNER_ID);
									if (possibleValue != null){
										pm.setPartnerId(possibleValue.getString());
									}

									possibleValue = temp.getString(KEY_SAVED_STATION_COUNT);
									if (possibleValue != null){
										// A count or log level that does not parse as an integer
										// is ignored, leaving the previous preference unchanged.
										try {
											pm.setNumberOfSavedStationsAllowed(Integer.parseInt(possibleValue.getString()));
										} catch (Exception e) {
											
										}
									}
									possibleValue = temp.getString(KEY_LOG_LEVEL);
									if (possibleValue != null){
										try{
											pm.setLogLevel(Integer.parseInt(possibleValue.getString()));
										} catch (Exception e) {
											
										}
									}
									possibleValue = temp.getString(KEY_FEEDBACK_LINK);
									if (possibleValue != null){
										pm.setEmailFeedback(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_FAQ_LINK);
									if (possibleValue != null){
										pm.setFaqLink(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_FORUM_LINK);
									if (possibleValue != null){
										pm.setForumLink(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_ADS_LINK);
									if (possibleValue != null){
										pm.setAdsLink(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_LAYER_ID);
									if (possibleValue != null){
										pm.setExodusClientId(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_VIDEO_LINK);
									if (possibleValue != null){
										pm.setVideoLink(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_TILE_LINK);
									if (possibleValue != null){
										pm.setTileLink(possibleValue.getString());
									}
                                    possibleValue = temp.getString(KEY_LATEST_VERSION);
                                    if (possibleValue != null){
                                        pm.setLatestVersion(possibleValue.getString());
                                    }
                                    possibleValue = temp.getString(KEY_APP_UPDATE_FILE_URL);
                                    if (possibleValue != null){
                                        pm.setAppUpdateFileURL(possibleValue.getString());
                                    }
									possibleValue = temp.getString(KEY_CONFIGURATION_URL);
									if (possibleValue != null)
									{
										String url = possibleValue.getString();
										// The old URL is read before the new one is saved. When
										// they differ, or none was stored, makeCommandRequest
										// installs a fresh request for the new URL; an unchanged
										// URL does not re-install, so this does not repeat on
										// every refresh.
										String oldURL = PreferencesManager.getManager().getConfigurationURL();
										pm.setConfigurationURL(url);
										if (oldURL == null || !url.equals(oldURL))
										{
											LogImpl.getLog().debug("Config URL updated to: " + url);
											makeCommandRequest();
										}
									}

									possibleValue = temp.getString(KEY_LIGHTNING_TIMESPAN);
									if (possibleValue != null){
										pm.setLightningTimeSpan(possibleValue.getString());
									}
									possibleValue = temp.getString(KEY_COMPOSE_MAP_LINK);
									if (possibleValue != null){
										pm.setComposedImageLink(possibleValue.getString());
									}
                                    possibleValue = temp.getString(KEY_LOCATOR_URL);
                                    if (possibleValue != null){
                                        pm.setLocatorDownloadURL(possibleValue.getString());
                                    }
                                    possibleValue = temp.getString(KEY_OMNITURE_SUITE);
                                    if (possibleValue != null){
                                        pm.setOmnitureSuite(possibleValue.getString());
                                    }
                                    possibleValue = temp.getString(KEY_CREATIVE_LINK);
                                    if (possibleValue != null){
                                        pm.setCreativeLink(possibleValue.getString());
                                    }
								}
							}
						}
						// Each element of the layers array is an object whose first key is the
						// layer id and whose value is a pipe-separated string. Only that first key
						// of each object is read.
						JSONObject layers = commandObject.getObject(KEYS_LAYERS);
						if (layers != null){
							LogImpl.getLog().debug("Command - Layers");
							ArrayList<Layer> layersArrayList=new ArrayList<Layer>();
							JSONArray jsonArray = layers.getArray(SETTINGS_ARRAY);
							for (int i=0; i<jsonArray.getSize();i++) 
							{
								LogImpl.getLog().debug("Command - Layers Array");
								JSONObject temp=jsonArray.getObject(i);
								if (temp != null)
								{
									Enumeration keysEnum=temp.getKeys();
									if(keysEnum.hasMoreElements()){
										String tempKey=(String) keysEnum.nextElement();
										String tempValue=temp.getString(tempKey).getString();
										// layer value is "name|hasLegend|active|canAnimate|order|frames|skipCount"
										String[] layerParams=tempValue.split("\\|");
										// Values without exactly seven fields are skipped, and
										// each flag is true only for the exact string "1". For
										// example, "Radar|1|1|1|3|10|2" gives name Radar with a
										// legend, active, animatable, order 3, 10 frames and skip
										// count 2. A non-numeric order, frame or skip field throws
										// NumberFormatException out of the constructor.
										if (layerParams.length==7){
											String name=layerParams[0];
											boolean hasLegend=layerParams[1].equals("1");
											boolean active=layerParams[2].equals("1");
											boolean canAnimate=layerParams[3].equals("1");
											int orderID=Integer.valueOf(layerParams[4]);
											int numAnimationFrames=Integer.valueOf(layerParams[5]);
											int animationSkipCount=Integer.valueOf(layerParams[6]);
											// Layers built from the command always get a max
											// animation index of 0 and are never worldwide.
											int maxAnimationIndex=0;
											boolean worldwide=false;
									
											// Only layers marked active are collected, so inactive
											// ones never reach preferences.
											if (active)
											{
												layersArrayList.add(new Layer(tempKey,name,orderID,canAnimate, hasLegend, active,maxAnimationIndex, worldwide, numAnimationFrames, animationSkipCount));
											}
										}
									}

								}
							}
							// The stored layers are cleared and then replaced by the new array. A
							// layers section with no active entries therefore leaves an empty
							// array.
							pm.setPossibleLayers(null);
							// only layers that are active by default are kept
							Layer[] layersToSet = new Layer[layersArrayList.size()];
							for (int i=0; i<layersToSet.length; i++)
							{
								if (layersArrayList.get(i).isActive())
								{
									layersToSet[i] = layersArrayList.get(i);
								}
							}
							pm.setPossibleLayers(layersToSet);
						}
					} else {
						LogImpl.getLog().error("Failed to read command object");
					}
				}

				/**
				 * Scans each object in urls."s" for the key and returns the first match. Returns
				 * null when the urls section is missing or no element has the key.
				 */
				public String get(String key) {
					
					JSONObject urls = commandObject.getObject(URLS_OBJECT);
					
					if (urls != null)
					{
						JSONArray jsonArray = urls.getArray(SETTINGS_ARRAY);
						
						for (int i=0; i<jsonArray.getSize();i++) 
						{
							JSONObject temp=jsonArray.getObject(i);
							if (temp != null)
							{
								JSONString possibleJsonUrl = temp.getString(key);
								if (possibleJsonUrl != null)
								{
									return possibleJsonUrl.getString();
								}
							
							}
						}
					}
					return null;
				}

				public String get(int index) {
					return null;
				}

				/**
				 * With update time T, the command is valid until the clock passes T + 43,200,000
				 * ms. An update time of 0, as set by clearCachedCommand, makes it invalid at once.
				 */
				public boolean isValid() {
					PreferencesManager pm = PreferencesManager.getManager();
					if (pm == null){
						return false;
					}else{
						long updateTime = pm.getCommandUpdateTime();
						boolean success = (System.currentTimeMillis() - COMMAND_INTERVAL <= updateTime);
						return success;
					}
						
				}
			}
		});	
	}
}
