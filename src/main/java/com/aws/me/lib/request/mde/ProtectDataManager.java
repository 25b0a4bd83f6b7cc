/*
 * Coordinates the app's exchange with the MDE server and keeps the results in a persistent
 * ProtectDataStorage. Callers reach one shared instance through getManager. Most getters and
 * setters just forward to the storage field. registerWithMDE, sync and getAlertContent run
 * MdeRegistrationRequest, MdeConfig or MdeAlertContent requests and feed the returned MdeData back
 * into storage, LocationManager and AlertManager. Both the polling sync() and the push-driven
 * sync(String) end in processMdeData. That method stores the alert retention hours, the last
 * message and the server host and port, copies protect location ids onto saved locations, and then
 * adds, updates or removes alerts.
 */
package com.aws.me.lib.request.mde;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlert;
import com.aws.me.lib.data.mde.MdeAlert;
import com.aws.me.lib.data.mde.MdeData;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.manager.alert.AlertManager;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.manager.prefs.PreferencesManager;

import java.util.Vector;

import json.JSONObject;
import json.JSONTokenizer;

public class ProtectDataManager 
{
    // Values returned after syncing (or attempting to sync) with MDE.
    // No additional processing is required by the app.
    public static final int SUCCESS                     = 1;
    public static final int FAIL                        = 2;
    public static final int NO_OPERATION_NEEDED         = 4;
    
    // Values returned after syncing (or attempting to sync) with MDE.
    // Additional processing is required by the app.
    public static final int LS_NO_LOCATIONS             = 16;
    public static final int LS_NO_REGISTRATION_URL      = 32;
    public static final int LS_INVALID_RESPONSE         = 64;
    
    public static final int SYNC_NOTIFIY_USER           = 256;
    public static final int SYNC_LAUNCH_APPLICATION     = 512;
    
    /**
     * Built with the same fixed storage name as the ProtectDataStorage instances created inside
     * sync, sync(String) and getAlertContent.
     */
    private ProtectDataStorage protectDataStorage;
    
    /**
     * Protected rather than private so subclasses can be built; ordinary callers go through
     * getManager.
     */
    protected ProtectDataManager()
    {
        protectDataStorage = new ProtectDataStorage();
    }    
    
    /**
     * Provides access to the singleton object for the ProtectDataManager
     * @return The ProtectDataManager singleton object
     */
    public static ProtectDataManager getManager()
    {
        // The holder class is loaded only on the first call, so the instance and its storage are
        // created lazily. JVM class initialization makes that creation happen once, even across
        // threads.
        return ProtectDataManagerHolder.instance;
    }

    public void setBlackBerryPushServerRegisterationUrlUsed(String url)
    {
        // The guarded setters do nothing rather than throw when no storage is present.
        if(protectDataStorage != null)
        {
            protectDataStorage.setBlackBerryPushServerRegisterationUrlUsed(url);
        }
    }

    public String getBlackBerryPushServerRegisterationUrlUsed()
    {
        // Yields null both when there is no storage and when no URL is stored, because the storage
        // removes the key when it is given null.
        return protectDataStorage == null ? null : protectDataStorage.getBlackBerryPushServerRegisterationUrlUsed();
    }

    public void reset()
    {
        if(protectDataStorage != null)
        {
            protectDataStorage.reset();
        }
    }
    
    public void setDefaultMdeHost(String host)
    {
        if(protectDataStorage != null)
        {
            protectDataStorage.setDefaultMdeHost(host);
        }
    }
    
    public void setDefaultMdePort(int port)
    {
        if(protectDataStorage != null)
        {
            protectDataStorage.setDefaultMdePort(port);
        }        
    }
    
    public void setMdeRegistrationUrl(String url)
    {
        if(protectDataStorage != null)
        {
            protectDataStorage.setMdeRegistrationUrl(url);

        }        
    }
    
    public void setProtectServiceActive(boolean active)
    {
        if(protectDataStorage != null)
        {
            protectDataStorage.setProtectServiceActive(active);
        }
    }
    
    
    
    public int isRegisteredWithBlackBerryPushService()
    {
        return protectDataStorage.isRegisteredWithBlackBerryPushService();
    }
    
    public void setRegisteredWithBlackBerryPushService(int newValue)
    {
        protectDataStorage.setRegisteredWithBlackBerryPushService(newValue);
    }
    
    public boolean isRegisteredWithMDE()
    {
        // Gives false when there is no storage; the stored flag itself also defaults to false.
        return protectDataStorage != null ? protectDataStorage.isRegisteredWithMDE() : false;
    }
    
    public void setRegisteredWithMDE(boolean newValue)
    {
        protectDataStorage.setRegisteredWithMDE(newValue);
    }    
    
    public boolean isActiveWithMDE()
    {
        // Returns true unconditionally; it does not read the KEY_MDE_ACTIVE flag that sync(String)
        // writes.
        return true;
    }
        
    public String getMdeRegistrationPhoneNumber()
    {
        return protectDataStorage.getMdeRegistrationPhoneNumber();
        
    }
    
    public long getMdeRegistrationTime()
    {
        return protectDataStorage.getMdeRegistrationTime();
    }
    
    public int registerWithMDE(String token, String manufacturer, String device, String carrier, String phoneNumber, String platform)
    {
        // The constructor takes carrier second, which differs from this method's parameter order,
        // so the arguments are reordered here.
        MdeRegistrationRequest rr = new MdeRegistrationRequest(token, carrier, manufacturer, device, phoneNumber, platform);
        int result = rr.runRequest();
        
        MdeRegistrationRequest.MdeRegistrationData data = rr.getMdeRegistrationData();
        // The server message is saved whenever response data came back, even when the result is
        // not SUCCESS, so callers can show it through getLastMdeMessage.
        if(data != null)
        {
            protectDataStorage.setLastMdeMessage(data.getMessage());
        }
                
        // Phone number and time are recorded only on SUCCESS; on any other result the earlier
        // registration values stay.
        if(result == SUCCESS)
        {
            protectDataStorage.setMdeRegistrationPhoneNumber(phoneNumber);
            protectDataStorage.setMdeRegistrationTime(System.currentTimeMillis());
        }
        
        return result;
    }
    
    public String getLastMdeMessage()
    {
        return protectDataStorage.getLastMdeMessage();
    }
    
    public void clearLastMdeMessage()
    {
        // Passing null makes the storage remove the message key instead of storing null.
        protectDataStorage.setLastMdeMessage(null);
    }
    
    public long getLastSyncTime()
    {
        // A result of 0 means there is no storage, or that the stored time is missing or
        // unparsable.
        return protectDataStorage != null ? protectDataStorage.getSyncWithMdeTime() : 0;
    }
    
    public String getMdeIp()
    {
        return protectDataStorage != null ? protectDataStorage.getMdeHost() : null;
        
    }
    
    public int getMdePort()
    {
        return protectDataStorage != null ? protectDataStorage.getMdePort() : 0;
        
    }
    
    

    /**
     * Polls the server. It refreshes the location, then sends the position, the threat flag, an
     * interval and all current alerts in an MdeConfig request, and applies any reply. It returns
     * SUCCESS even when the request throws or produces no data.
     */
    public int sync()
    {
        LogImpl.getLog().debug("Sync with MDE");
        // A fresh storage object is used here rather than the field.
        ProtectDataStorage pds = new ProtectDataStorage();

        LocationManager lm = LocationManager.getManager();
        lm.refresh();
        Location myLocation = lm.getMyLocation();

        // Without a current location, 0.0 and 0.0 are sent as the coordinates.
        double lat = 0.0;
        double lon = 0.0;
        if(myLocation != null)
        {
            lat = myLocation.getCenterLatitude();
            lon = myLocation.getCenterLongitude();
        }

        PreferencesManager pm = PreferencesManager.getManager();

        int updateTime = 15;
        pm.getCurrentUpdateTimeIndex();

        MdeConfig mdeConfigRequest = new MdeConfig(true, pds.isUnderThreat(), updateTime, lat, lon, 0, AlertManager.getManager().getAlerts());

        try
        {
            // Exceptions are logged and swallowed so the data check and the sync-time update still
            // run.
            mdeConfigRequest.runRequest();
        }
        catch(Exception ex)
        {
            LogImpl.getLog().error("Error running MDE sync request - " + ex.getMessage());
        }

        MdeData data = mdeConfigRequest.getData();

        if(data != null)
        {
            processMdeData(data, pds, lm);
        }

        // Stamped even after a failed request, so getLastSyncTime reflects the last attempt, not
        // the last successful exchange.
        pds.setSyncWithMdeTimeToCurrent();
        return SUCCESS;
    }
    
    /**
     * Requests the content of one alert. Returns SUCCESS only when the request completes without
     * throwing and yields data; otherwise it returns FAIL.
     */
    public int getAlertContent(NwsAlert alert)
    {
        ProtectDataStorage pds = new ProtectDataStorage();
        PreferencesManager pm = PreferencesManager.getManager();

        int updateTime = 15;
        if(pm.getCurrentUpdateTimeIndex() != -2)
        {
        }

        MdeAlertContent alertContent = new MdeAlertContent(true, pds.isUnderThreat(), updateTime, alert);
        try
        {
            alertContent.runRequest();
            MdeData data = alertContent.getData();
            if(data != null)
            {
                processUpdateAlertContent(data, alert);
                return SUCCESS;
            }

        }
        catch(Exception ex)
        {
            LogImpl.getLog().error("Failed to process alert content request - " + ex.getMessage());
        }

        return FAIL;
    }
    
    public int reportAlertViewed(NwsAlert alert)
    {
        // Sends the same content request, so the outcome and the stored changes are identical to
        // getAlertContent.
        return getAlertContent(alert);
    }

    /**
     * Handles a pushed payload: the string is parsed as JSON, and the object under key "p" becomes
     * the MdeData. Returns FAIL only when parsing yields null, and unlike sync() it does not stamp
     * the sync time.
     */
    public int sync(String data)
    {
        int result;

        JSONObject object = JSONTokenizer.parseObject(data);
        if(object != null)
        {
            MdeData mdeData = new MdeData(object.getObject("p"));

            // Receiving a push marks the service active in storage.
            if(!protectDataStorage.isActiveWithMDE())
            {
                protectDataStorage.setActiveWithMDE(true);
            }

            processMdeData(mdeData, new ProtectDataStorage(), LocationManager.getManager());

            result = SUCCESS;
        }
        else
        {
            result = FAIL;
        }

        return result;
    }

    /**
     * Looks up the stored alert by the id of the alert the request was made for, not by the
     * reply's id. If one is found, only its message is replaced from the reply before saving;
     * otherwise the reply alert is added as new.
     */
    private void processUpdateAlertContent(MdeData data, NwsAlert originalAlert)
    {
        MdeAlert singleAlert = data.getAlert();
        if(singleAlert != null)
        {
            LogImpl.getLog().debug("Received Single Alert");
            AlertManager am = AlertManager.getManager();
            NwsAlert original = am.getAlertById(am.getAlertId(originalAlert));
            if(original == null)
            {
                LogImpl.getLog().debug("Add Alert");
                am.addAlert(singleAlert);
            }
            else
            {
                LogImpl.getLog().debug("Update Alert");
                original.setMessage(singleAlert.getMessage());
                am.updateAlert(original);
            }
        }
    }

    private void processMdeData(MdeData data, ProtectDataStorage pds, LocationManager lm)
    {
        if (data != null && pds != null)
        {
            // A negative keep-alerts value leaves the stored retention unchanged; 0 is stored as
            // 0.
            if(data.getProfileKeepAlerts() >= 0)
            {
                pds.setKeepAlertHours(data.getProfileKeepAlerts());
            }

            // Only response code 1 stores the message; other positive codes are ignored.
            if(data.getResponseCode() > 0)
            {
                switch (data.getResponseCode())
                {
                    case 1:
                        String message = data.getMessage();
                        pds.setLastMdeMessage(message);
                        break;
                    default:
                        break;
                }
            }


            try
            {
                if (data.getHost() != null)
                {
                    // The host string is split on ':'. For "server:8080", "server" is stored as
                    // the host here and 8080 as the port below.
                    pds.setMdeHost(Http.split(data.getHost(), ':')[0]);
                }
            }
            catch(Exception e)
            {
                LogImpl.getLog().error("Failed to set MDE host - " + e.getMessage());
            }

            // Parsed in its own try block, so a missing second part or a non-numeric port leaves
            // the host already set above in place.
            try
            {
                if (data.getHost() != null)
                {
                    pds.setMdePort(Integer.parseInt(Http.split(data.getHost(), ':')[1]));
                }
            }
            catch(Exception e)
            {
                LogImpl.getLog().error("Failed to set MDE port - " + e.getMessage());
            }


            // Get locations
            Vector locations = data.getLocations();
            // Returned locations are matched to saved ones by id. The user's own location is
            // skipped, and only locations already saved receive the protect location id.
            for(int i=0; i<locations.size(); i++)
            {
                Location loc = (Location)locations.elementAt(i);
                if(!lm.isMyLocation(loc))
                {
                    // Copy the protect location id onto the stored location
                    Location locFromStorage = lm.getLocation(loc.getId());

                    if(locFromStorage != null)
                    {
                        locFromStorage.setProtectLocationId(loc.getProtectLocationId());
                        lm.saveLocation(locFromStorage);
                    }
                }
            }

            AlertManager am;
            MdeAlert singleAlert = data.getAlert();
            if(singleAlert != null)
            {
                LogImpl.getLog().debug("Received Single Alert");
                am = AlertManager.getManager();
                // A single alert is added when no alert with its id is known; otherwise it
                // replaces the stored alert whole, unlike processUpdateAlertContent, which copies
                // only the message.
                if(am.getAlertById(am.getAlertId(singleAlert)) == null)
                {
                    LogImpl.getLog().debug("Add Alert");
                    am.addAlert(singleAlert);
                }
                else
                {
                    LogImpl.getLog().debug("Update Alert");
                    am.updateAlert(singleAlert);
                }
            }

            Vector alerts = data.getAlerts();
            if(alerts != null)
            {
                LogImpl.getLog().debug("Received Alerts - count=" + alerts.size());
                am = AlertManager.getManager();
                // Alerts reach saved locations only through the protect location id. A saved
                // location without an id gets no alerts, and an alert whose loc matches no saved
                // location is not passed on.
                Location locs[] = lm.getSavedLocations();
                for(int i=0; i<locs.length; i++)
                {
                    Location loc = locs[i];
                    if(loc != null && loc.getProtectLocationId() != null)
                    {
                        for(int j=0; j<alerts.size(); j++)
                        {
                            MdeAlert alert = (MdeAlert)alerts.elementAt(j);
                            if(loc.getProtectLocationId().equals(alert.getLoc()))
                            {
                                LogImpl.getLog().debug("Alert received - " + loc.getProtectLocationId() + ", " + alert.getId());
                                // The matched location is attached before the alert is handed to
                                // AlertManager.
                                alert.setLocation(loc);

                                // States 32 and 8 remove the alert, state 6 updates it, and every
                                // other state adds it.
                                if((alert.getState() == 32) ||
                                   (alert.getState() == 8))
                                {
                                    LogImpl.getLog().debug("Alert removed - " + alert.getId());
                                    am.removeAlert(alert);
                                }
                                else if(alert.getState() == 6)
                                {
                                    LogImpl.getLog().debug("Alert updated - " + alert.getId());
                                    am.updateAlert(alert);
                                }
                                else
                                {
                                    LogImpl.getLog().debug("Alert added - " + alert.getId());
                                    am.addAlert(alert);
                                }
                            }
                        }
                    }
                    else
                    {
                        LogImpl.getLog().debug("Location not registered in MDE - " + (loc == null ? "null" : loc.getLocationName()));
                    }
                }
            }


        }
    }
    
    private static class ProtectDataManagerHolder
    {
        private static final ProtectDataManager instance = new ProtectDataManager();
    }

}
