package com.aws.me.lib.device;

import java.util.Hashtable;

/**
 * The device the library runs on. It keeps objects that must outlive their owners for the life of
 * the process, filed under a fixed id (the request cache, for one).
 */
public class DeviceImpl {

    private static final DeviceImpl instance = new DeviceImpl();

    private final Hashtable<Long, Object> objects = new Hashtable<Long, Object>();

    public static DeviceImpl get() {
        return instance;
    }

    /** The object set under id, or null. */
    public Object getObject(long id) {
        return objects.get(id);
    }

    public void setObject(long id, Object object) {
        objects.put(id, object);
    }
}
