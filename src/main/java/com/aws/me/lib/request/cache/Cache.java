/*
 * Stores Data objects in a two-level Hashtable: the outer table is keyed by a caller-supplied
 * descriptor, and each inner table maps the decimal string of a Data's hashCode to that data plus
 * the time it was stored. get returns an entry only if it was stored less than the given number of
 * milliseconds ago. getTime finds WeatherData by using its location as the descriptor. Every
 * method that reads or changes the table holds the same lock.
 */
package com.aws.me.lib.request.cache;

import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.WeatherData;
import com.aws.android.tsunami.log.LogImpl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Cache {

    private static final String DEFAULT_KEY = "DEFAULT_KEY_FOR_CACHE";

    private final Object lock = new Object();
    /**
     * Descriptor to Hashtable, which maps String hashCode to DataCacheObject.
     */
    private Hashtable cache = new Hashtable();

    public Cache() {
    }

    /**
     * Looks up the descriptor's table, then the entry under String.valueOf(d.hashCode()), so two
     * Data with equal hashCodes share one slot.
     */
    public Data get(Data d, Object descriptor, long time) {
        synchronized (lock) {
            if (cache == null) {
                return null;
            } else {
                LogImpl.getLog().debug("Try to load cache table for descriptor: " + descriptor.hashCode());
                final Object table = cache.get(descriptor);
                if (table instanceof Hashtable) {
                    final Hashtable ht = (Hashtable) table;
                    LogImpl.getLog().debug("Table Loaded - size=" + ht.size());
                    final Object o = ht.get(String.valueOf(d.hashCode()));
                    if (o instanceof DataCacheObject) {
                        final DataCacheObject dataCacheObject = (DataCacheObject) o;
                        long cachedTime = dataCacheObject.getCacheTime();
                        // Example: time=60000 and now=1,000,000 give wantedTime=940,000; an entry
                        // stored at 950,000 is returned, one stored at 940,000 is not, because the
                        // test is strict.
                        final long wantedTime = System.currentTimeMillis() - time;
                        // Only entries cached within the last 'time' milliseconds are returned
                        if (cachedTime > wantedTime) {
                            Data data = null;
                            try {
                                LogImpl.getLog().debug("Loaded object from cache - " + dataCacheObject.getData());
                                data = dataCacheObject.getData();
                                return data;
                            } catch (Exception e) {
                                LogImpl.getLog().error("Failed to load object from cache - " + e.getMessage());
                            }
                        }
                    }
                }
                // Null covers a missing table, a missing entry and an expired entry.
                return null;
            }
        }
    }

    /**
     * An existing entry under the same hashCode key is replaced, and its stored time is reset to
     * now.
     */
    public void put(Data d, Object descriptor) {
        synchronized (lock) {
            final Object table = cache.get(descriptor);
            if (table == null) {
                final Hashtable ht = new Hashtable();
                ht.put(String.valueOf(d.hashCode()), new DataCacheObject(d, System.currentTimeMillis()));
                cache.put(descriptor, ht);
                LogImpl.getLog().debug("Adding " + d + " to NEW cache table for descriptor: " + descriptor.hashCode());
            } else {
                // Only put adds tables, and each one is a Hashtable, so this cast holds.
                final Hashtable ht = (Hashtable) table;
                ht.put(String.valueOf(d.hashCode()), new DataCacheObject(d, System.currentTimeMillis()));
                LogImpl.getLog().debug("Adding " + d + " to cache table for descriptor: " + descriptor.hashCode());
            }
        }
    }

    /**
     * Matches only entries that were put with the WeatherData's location as descriptor; it returns
     * their stored millisecond timestamp, or -1 otherwise.
     */
    public long getTime(Data d) {
        synchronized (lock) {
            if (d instanceof WeatherData) {
                final WeatherData wd = (WeatherData) d;
                if (wd.getLocation() != null) {
                    final Object table = cache.get(wd.getLocation());
                    if (table instanceof Hashtable) {
                        final Hashtable ht = (Hashtable) table;
                        LogImpl.getLog().debug("Table Loaded - size=" + ht.size());
                        final Object o = ht.get(String.valueOf(d.hashCode()));
                        if (o instanceof DataCacheObject) {
                            final DataCacheObject dataCacheObject = (DataCacheObject) o;
                            return dataCacheObject.getCacheTime();
                        }
                    }
                }
            }
            return -1;
        }
    }

    public void clear(final Object[] exclude) {
        LogImpl.getLog().debug("Cache - clear");
        synchronized (lock) {
            // Keys are collected first and removed in a second pass, so the table is not changed
            // while its keys are being enumerated.
            final Vector toRemove = new Vector();
            final Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                Object next = keys.nextElement();
                boolean remove = true;
                // With a null or empty exclude array, every descriptor is removed; matching uses
                // equals.
                if (exclude != null && exclude.length > 0) {
                    for (int i = 0; i < exclude.length; i++) {
                        if (next.equals(exclude[i])) {
                            remove = false;
                            break;
                        }
                    }
                }
                if (remove) {
                    toRemove.addElement(next);
                }
            }
            LogImpl.getLog().debug("Cache - clear - size=" + toRemove.size());
            if (toRemove.size() > 0) {
                for (int i = 0; i < toRemove.size(); i++) {
                    LogImpl.getLog().debug("Cache - clear element - " + toRemove.elementAt(i));
                    cache.remove(toRemove.elementAt(i));
                }
            }

        }
    }

    /**
     * Removes all descriptor tables under the lock.
     */
    public void clear() {
        synchronized (lock) {
            cache.clear();
        }
    }

    /**
     * Pairs stored data with the System.currentTimeMillis value taken when put ran.
     */
    private static class DataCacheObject {

        private Data data;
        private long cacheTime;

        public DataCacheObject(final Data data, final long time) {
            this.data = data;
            cacheTime = time;
        }

        public Data getData() {
            return data;
        }

        public long getCacheTime() {
            return cacheTime;
        }
    }
}
