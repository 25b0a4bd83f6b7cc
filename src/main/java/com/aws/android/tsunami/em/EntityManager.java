/*
 * Returns a per-install device identifier. The first call generates a random UUID string and
 * stores it under key_device_id through ConfigManager, and later calls return that stored value.
 */
package com.aws.android.tsunami.em;

import android.content.Context;

import com.aws.android.tsunami.config.ConfigManager;

import java.util.UUID;

public class EntityManager {

    private static final String TAG = EntityManager.class.getSimpleName();

    static Object deviceIDLock = new Object();

    public static String getDeviceId(Context applicationContext) {
        // The lock makes the read, check and write one step for callers of this method, so two
        // threads cannot each generate and store a different ID.
        synchronized (deviceIDLock) {
            ConfigManager configManager = ConfigManager.getInstance(applicationContext);
            String deviceUUID = configManager.getString("key_device_id", null);
            if (deviceUUID == null) {
                deviceUUID = UUID.randomUUID().toString();
                configManager.putString("key_device_id", deviceUUID);
            }
            return deviceUUID;
        }
    }


}
