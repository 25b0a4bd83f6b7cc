/*
 * Persists MDE and push-registration settings as key-value pairs in a named Storage. Numbers and
 * times are written as decimal strings and parsed back on read. Each numeric getter falls back to
 * a default when the key is missing or the text does not parse. Host and port reads fall back from
 * the server-supplied value to the configured default and then to a built-in constant. The
 * constructor and accessors are package-private, so code outside this package reaches them through
 * ProtectDataManager.
 */
package com.aws.me.lib.request.mde;

import com.aws.me.lib.device.Storage;

public class ProtectDataStorage extends Storage
{
    private static final String KEY_BLACKBERRY_PUSH_REGISTRATION = "KEY_BLACKBERRY_PUSH_REGISTRATION";
    private static final String KEY_PUSH_SERVER_REGISTRATION_URL_USED = "KEY_PUSH_SERVER_REGISTRATION_URL_USED";
    private static final String KEY_MDE_REGISTRATION = "KEY_MDE_REGISTRATION";
    private static final String KEY_MDE_REGISTRATION_PHONE_NUMBER = "KEY_MDE_REGISTRATION_PHONE_NUMBER";
    private static final String KEY_MDE_REGISTRATION_TIME = "KEY_MDE_REGISTRATION_TIME";
    private static final String KEY_MDE_ACTIVE = "KEY_MDE_ACTIVE";
    private static final String KEY_MDE_SERVICE_USER_SETTING = "KEY_MDE_SERVICE_USER_SETTING";
    private static final String KEY_PROTECT_SERVICE_ACTIVE = "KEY_PROTECT_SERVICE_ACTIVE";
    private static final String KEY_SYNC_WITH_MDE_TIME = "KEY_SYNC_WITH_MDE_TIME";
    private static final String KEY_LAST_MDE_MESSAGE   = "KEY_LAST_MDE_MESSAGE";
    private static final String KEY_MDE_REGISTRATION_URL = "KEY_MDE_REGISTRATION_URL";
    private static final String KEY_MDE_HOST = "KEY_MDE_HOST";
    private static final String KEY_DEFAULT_MDE_HOST = "KEY_DEFAULT_MDE_HOST";
    private static final String KEY_MDE_PORT = "KEY_MDE_PORT";
    private static final String KEY_DEFAULT_MDE_PORT = "KEY_DEFAULT_MDE_PORT";
    private static final String KEY_UNDER_THREAT = "KEY_UNDER_THREAT";
    private static final String KEY_KEEP_ALERTS  = "KEY_KEEP_ALERTS";
    
    /**
     * YES is 0 and NO is 1; these are the values written under the threat key.
     */
    public static final int YES = 0;
    public static final int NO  = 1;
    
    /**
     * Tri-state push registration value. NOT_SET is also what the getter returns when the key is
     * missing or unparsable.
     */
    public static final int REGISTER_BLACKBBERY_NOT_SET = 0;
    public static final int REGISTER_BLACKBERRY_NO      = 1;
    public static final int REGISTER_BLACKBERRY_YES     = 2;
    
    ProtectDataStorage()
    {
        // Every instance passes this same fixed name to Storage.
        super("com.aws.me.lib.request.mde.ProtectDataStorage");
    }
    
    void setBlackBerryPushServerRegisterationUrlUsed(String url)
    {
        // Null removes the key rather than storing a null value.
        if(url == null)
        {
           remove(KEY_PUSH_SERVER_REGISTRATION_URL_USED);
        }
        else
        {
            putKeyValue(KEY_PUSH_SERVER_REGISTRATION_URL_USED, url);
        }
    }
    
    String getBlackBerryPushServerRegisterationUrlUsed()
    {
        return getString(KEY_PUSH_SERVER_REGISTRATION_URL_USED);
    }
    
    void setMdeRegistrationPhoneNumber(String phoneNumber)
    {
        // Null is ignored, so a previously stored number stays.
        if(phoneNumber != null)
        {
            putKeyValue(KEY_MDE_REGISTRATION_PHONE_NUMBER, phoneNumber);
        }
    }
    
    String getMdeRegistrationPhoneNumber()
    {
        return getString(KEY_MDE_REGISTRATION_PHONE_NUMBER);
        
    }
    
    void setMdeServiceUserSetting(boolean active)
    {
        putKeyValue(KEY_MDE_SERVICE_USER_SETTING, active);        
    }
        
    long getMdeRegistrationTime()
    {
        // Gives -1 when no time is stored or the text is not a number; Long.parseLong(null) throws
        // and ends in the catch.
        long l = -1;
        try
        {
            l = Long.parseLong(getString(KEY_MDE_REGISTRATION_TIME));
        }
        catch(Exception ex)
        {
            // Do nothing
        }
        
        return l;
    }
    
    void setMdeRegistrationTime(long active)
    {
        putKeyValue(KEY_MDE_REGISTRATION_TIME, String.valueOf(active));        
    }    
    
    boolean getMdeServiceUserSetting()
    {
        // Defaults to true when never set.
        return getBoolean(KEY_MDE_SERVICE_USER_SETTING, true);
    }
    
    void setProtectServiceActive(boolean active)
    {
        putKeyValue(KEY_PROTECT_SERVICE_ACTIVE, active);
    }
    
    boolean getProtectServiceActive()
    {
        return getBoolean(KEY_PROTECT_SERVICE_ACTIVE, true);
    }    
    
    void setSyncWithMdeTimeToCurrent()
    {
        putKeyValue(KEY_SYNC_WITH_MDE_TIME, String.valueOf(System.currentTimeMillis()));
    }
    
    long getSyncWithMdeTime()
    {
        try
        {
            String timeString = getString(KEY_SYNC_WITH_MDE_TIME);
            if(timeString != null)
            {
                return Long.parseLong(timeString);
            }
        }
        catch(Exception ex)
        {}
        
        // Reached when the key is missing or the text does not parse.
        return 0;
    }
    
   
    void setKeepAlertHours(int keepAlertHours)
    {
        putKeyValue(KEY_KEEP_ALERTS, String.valueOf(keepAlertHours));
    }
    
    int getKeepAlertHours()
    {
        // Gives 24 hours when the value is unset or unparsable; a stored 0 comes back as 0.
        int i = 24;
        try
        {
            i = Integer.parseInt(getString(KEY_KEEP_ALERTS));
        }
        catch(Exception ex)
        {
            // do nothing
        }
        
        return i;
    }
    
    

    void setMdeRegistrationUrl(String host)
    {
        putKeyValue(KEY_MDE_REGISTRATION_URL, host);
    }
    
    String getMdeRegistrationUrl()
    {
        String result = getString(KEY_MDE_REGISTRATION_URL);
        // Falls back to a built-in registration address when none was stored.
        return result != null ? result : "http://registration.example/Register.aspx";
    }
    
    void setMdeHost(String host)
    {
        putKeyValue(KEY_MDE_HOST, host);
    }
    
    void setDefaultMdeHost(String host)
    {
        putKeyValue(KEY_DEFAULT_MDE_HOST, host);
    }
    
    String getMdeHost()
    {
        // Precedence: first the host taken from a server reply, then the one set through
        // setDefaultMdeHost, then a built-in name.
        String result = getString(KEY_MDE_HOST);
        if(result == null)
        {
            result = getString(KEY_DEFAULT_MDE_HOST);
            result = result != null ? result : "mde.example";
        }

        return result;
    }
    
    void setMdePort(int port)
    {
        putKeyValue(KEY_MDE_PORT, String.valueOf(port));
    }
    
    void setDefaultMdePort(int port)
    {
        putKeyValue(KEY_DEFAULT_MDE_PORT, String.valueOf(port));
    }
    
    int getMdePort()
    {
        int result;
        
        try
        {
            // Integer.parseInt(null) throws, so a missing key falls through to the default port
            // key and then to the fixed value 17342.
            result = Integer.parseInt(getString(KEY_MDE_PORT));
        }
        catch(Exception ex)
        {
            try
            {
                result = Integer.parseInt(getString(KEY_DEFAULT_MDE_PORT));  
            }
            catch(Exception ex2)
            {
                result = 17342;
            }
        }
        
        return result;
    }
    
    boolean isUnderThreat()
    {
        String value = getString(KEY_UNDER_THREAT);
        if(value != null)
        {
            try
            {
                // Only a stored YES counts as under threat; NO, other numbers, unparsable text and
                // a missing key all give false.
                return Integer.parseInt(value) == YES;
            }
            catch(Exception ex)
            {
            }
        }
        
        return false;
    }
    
    void setUnderThreat(boolean newThreat)
    {
        if(newThreat)
        {
            putKeyValue(KEY_UNDER_THREAT, String.valueOf(YES));
        }
        else
        {
            putKeyValue(KEY_UNDER_THREAT, String.valueOf(NO));
        }
    }
    
    int isRegisteredWithBlackBerryPushService()
    {
        String value = getString(KEY_BLACKBERRY_PUSH_REGISTRATION);
        if(value != null)
        {
            try
            {
                // The stored number is returned as is, without checking that it is one of the
                // three REGISTER_ constants.
                return Integer.parseInt(value);
            }
            catch(Exception ex)
            {
            }
        }
        
        return REGISTER_BLACKBBERY_NOT_SET;        
    }

    void setRegisteredWithBlackBerryPushService(int newValue)
    {
        putKeyValue(KEY_BLACKBERRY_PUSH_REGISTRATION, String.valueOf(newValue));
    }
    
    boolean isRegisteredWithMDE()
    {
        // Defaults to false until setRegisteredWithMDE stores a value.
        return getBoolean(KEY_MDE_REGISTRATION, false);
    }

    void setRegisteredWithMDE(boolean newValue)
    {
        putKeyValue(KEY_MDE_REGISTRATION, newValue);
    }

    boolean isActiveWithMDE()
    {
        // Defaults to false; sync(String) in ProtectDataManager is what sets it to true.
        return getBoolean(KEY_MDE_ACTIVE, false);
    }

    void setActiveWithMDE(boolean newValue)
    {
        putKeyValue(KEY_MDE_ACTIVE, newValue);
    }
    
    String getLastMdeMessage()
    {
        return getString(KEY_LAST_MDE_MESSAGE);
    }
    
    void setLastMdeMessage(String string)
    {
        // Null removes the key, so a cleared message is not kept as a stored value.
        if(string == null)
        {
            remove(KEY_LAST_MDE_MESSAGE);
        }
        else
        {
            putKeyValue(KEY_LAST_MDE_MESSAGE, string);
        }
    }
}
