/*
 * Keeps a JSONArray of objects in memory and saves it as one JSON text file in a fixed folder
 * under external storage. The one- and two-argument constructors first load any existing file. The
 * array constructor and addObjects replace the list outright, while addObject appends. Nothing
 * reaches disk until saveFile rewrites the whole file, and readFile replaces the in-memory list
 * only after the file parses.
 */
package com.aws.me.lib.device;

import android.os.Environment;

import com.aws.android.tsunami.log.LogImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONFileStorage implements StorageInterface {
    private JSONArray objectList;
    /**
     * Ends in a slash so that filePath + filename forms the full path.
     */
    private String filePath;
    private String filename;

    public JSONFileStorage(String filename) {
        filePath = Environment.getExternalStorageDirectory() + "/weatherbug/";
        this.filename = filename;
        objectList = new JSONArray();
        readFile();
    }

    /**
     * The object is appended after whatever the file held, and it is written only when saveFile
     * runs.
     */
    public JSONFileStorage(String filename, JSONObject object) {
        filePath = Environment.getExternalStorageDirectory() + "/weatherbug/";
        this.filename = filename;
        objectList = new JSONArray();
        readFile();
        objectList.put(object);
    }

    /**
     * Skips reading the file, so the next saveFile overwrites it with this array.
     */
    public JSONFileStorage(String filename, JSONArray objects) {
        filePath = Environment.getExternalStorageDirectory() + "/weatherbug/";
        this.filename = filename;
        this.objectList = objects;
    }

    /**
     * Recreates the list if addObjects left it null.
     */
    public void addObject(JSONObject object) {
        if(objectList == null)
            objectList = new JSONArray();
        objectList.put(object);
    }

    /**
     * Replaces the list rather than appending, and keeps the caller's array by reference, so later
     * changes to it show up here.
     */
    public void addObjects(JSONArray objects) {
        objectList = objects;
    }

    public JSONObject getObject(String name) {
        return null;
    }

    public JSONArray getObjects() {
        return objectList;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return false;
    }

    public ImageInterface getImage(String key) {
        return null;
    }

    public String getString(String key) {
        return null;
    }

    public boolean isValid() {
        return false;
    }

    public boolean putKeyValue(String key, String value) {
        return false;
    }

    public boolean putKeyValue(String key, ImageInterface value) {
        return false;
    }

    public boolean putKeyValue(String key, boolean value) {
        return false;
    }

    public boolean remove(String key) {
        return false;
    }

    public boolean writeNode() {

        return true;
    }

    /**
     * mkdir creates only the last folder level, and its failure is ignored. The old file is
     * deleted and recreated empty before writing. With a null list the file is left empty, and a
     * later readFile of it fails to parse and returns false.
     */
    public boolean saveFile() {
        File wbDir = new File(filePath);
        wbDir.mkdir();
        File storageFile = new File(filePath + filename);
        try {
            storageFile.delete();
            storageFile.createNewFile();
        } catch(IOException e) {
            LogImpl.getLog().error("Exception Writing JSON File -- " + e.toString());
            return false;
        }
        FileOutputStream fileos = null;
        if(storageFile != null) {
            try {
                fileos = new FileOutputStream(storageFile);
            }  catch(FileNotFoundException e) {
                LogImpl.getLog().error("Exception Opening File -- " + e.toString());
                return false;
            }
        }
        OutputStreamWriter outputWriter = null;
        boolean result = true;
        try {
            if(fileos != null)
                outputWriter = new OutputStreamWriter(fileos);
            // OutputStreamWriter uses the platform default charset, and readFile's
            // InputStreamReader does the same.
            if(outputWriter != null && objectList != null)
                outputWriter.write(objectList.toString());
            outputWriter.flush();
            outputWriter.close();
            fileos.close();
        } catch(IOException e) {
            LogImpl.getLog().error("Exception Writing File -- " + e.toString());
            result = false;
        } finally {
            try {
                if(outputWriter != null)
                    outputWriter.close();
            } catch(IOException e) {
            }
            try {
                if(fileos != null)
                    fileos.close();
            } catch(IOException e) {
            }
        }
        return result;
    }

    /**
     * Returns false without logging when the file is missing or unreadable. Otherwise the text is
     * read in 255-char chunks; for example, 600 chars arrive as 255, 255 and 90 before read
     * returns -1. On a read or parse error the old list is kept and false is returned.
     */
    public boolean readFile() {
        File storageFile = new File(filePath + filename);
        if(!storageFile.canRead())
            return false;
        FileInputStream fileInput = null;
        if(storageFile != null) {
            try {
                fileInput = new FileInputStream(storageFile);
            }  catch(FileNotFoundException e) {
                LogImpl.getLog().error("Exception Opening File -- " + e.toString());
                return false;
            }
        }
        InputStreamReader inputReader = null;
        boolean result = true;
        try {
            if(fileInput != null)
                inputReader = new InputStreamReader(fileInput);
            char[] inputBuffer = new char[255];
            StringBuilder content = new StringBuilder();
            int count;
            // read the whole file, not just the first buffer
            if(inputReader != null)
                while((count = inputReader.read(inputBuffer)) > 0)
                    content.append(inputBuffer, 0, count);
            String data = content.toString();
            if(data != null)
                objectList = new JSONArray(data);
            inputReader.close();
            fileInput.close();
        }  catch(Exception e) {
            LogImpl.getLog().error("Exception Reading File -- " + e.toString());
            result = false;
        } finally {
            try {
                if(inputReader != null)
                    inputReader.close();
            } catch(IOException e) {
            }
            try {
                if(fileInput != null)
                    fileInput.close();
            } catch(IOException e) {
            }
        }
        return result;
    }
}
