package com.aws.me.lib.device;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A named store of string values, kept in the app's own files under its name (for example
 * files/command.txt). The values are read when the store is opened and again on refresh; every
 * change is written through at once. The context comes from {@link AndroidContext}, so one must
 * be registered when a store is opened.
 */
public class Storage {

    private final File file;
    private final Properties values = new Properties();

    public Storage(String name) {
        file = new File(AndroidContext.getContext().getFilesDir(), name);
        refresh();
    }

    /** The value stored under key, or null. */
    public synchronized String getString(String key) {
        return values.getProperty(key);
    }

    /** Stores value under key (a null value removes the key); false if it could not be written. */
    public synchronized boolean putKeyValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    /** The flag stored under key, or defaultValue when none is. */
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean putKeyValue(String key, boolean value) {
        return putKeyValue(key, String.valueOf(value));
    }

    /** True if the key was there and the store was written without it. */
    public synchronized boolean remove(String key) {
        return values.remove(key) != null && save();
    }

    /** The keys stored now; later changes do not show in the enumeration. */
    public synchronized Enumeration keys() {
        return new Vector<Object>(values.keySet()).elements();
    }

    /** Empties the store and deletes its file. */
    public synchronized void reset() {
        values.clear();
        file.delete();
    }

    /** Reads the store again from its file, dropping what is not written there. */
    public synchronized void refresh() {
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                LogImpl.getLog().error("Storage - failed to read " + file + " - " + e.getMessage());
            }
        }
    }

    /** Splits a stored record into its fields, as {@link Http#split(String, char)} does. */
    public static String[] split(String text, char separator) {
        return Http.split(text, separator);
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            LogImpl.getLog().error("Storage - failed to write " + file + " - " + e.getMessage());
            return false;
        }
    }
}
