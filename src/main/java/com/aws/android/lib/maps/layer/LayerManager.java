/*
 * Keeps the user's list of map layers and which one is current in one shared instance, and saves
 * and restores them as a JSON array through JSONFileStorage. The constructor loads the stored
 * array via loadLayers and parseObjects; if loading fails or yields no layers, it adds one blank
 * layer and makes it current. serializeObjects writes a header object holding the current index
 * followed by one object per layer, and parseObjects reads that same shape back, so the two must
 * change together. saveLayer, removeLayer and parseObjects set each layer's id to its position in
 * the list.
 */
package com.aws.android.lib.maps.layer;

import com.aws.me.lib.device.JSONFileStorage;
import com.aws.android.tsunami.log.LogImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerManager
{
    /**
     * Name handed to JSONFileStorage for both reading and writing the layer array.
     */
    private final static String FILENAME = "layers";

    /**
     * Created on the first call to getManager and returned by every later call.
     */
    private static LayerManager layerManager;
    private JSONFileStorage fileStorage;
    private ArrayList<UserDefinedLayer> userLayers;

    /**
     * Index into userLayers of the layer getCurrentLayer returns; saved as "currentId" in the
     * header object.
     */
    private int currentLayer = 0;

    private LayerManager()
    {
        userLayers = new ArrayList<UserDefinedLayer>();
        fileStorage = new JSONFileStorage(FILENAME);

        // if there are no layers, create a blank one
        if(!loadLayers() || userLayers.size() == 0)
        {
            saveLayer(new UserDefinedLayer());
            // The blank layer was appended at index 0, so the current index points at it.
            setCurrentLayer(0);
        }
    }

    public static LayerManager getManager()
    {
        try
        {
            // If the constructor throws, the exception is swallowed, null is returned, and the
            // next call tries to construct again.
            if (layerManager == null)
            {
                layerManager = new LayerManager();
            }
        } catch (Exception e) {}
        return layerManager;
    }

    public int getLayerCount()
    {
        return userLayers.size();
    }

    public ArrayList<String> getLayerNames()
    {
        ArrayList<String> layerNames = new ArrayList<String>();

        for(int i = 0; i < userLayers.size(); i++)
        {
            // Titles come out in list order, so the name at position i belongs to the layer whose
            // id is i.
            layerNames.add(userLayers.get(i).getTitle());
        }

        return layerNames;
    }

    public UserDefinedLayer getCurrentLayer()
    {
        UserDefinedLayer returnLayer = null;

        if(userLayers != null && userLayers.size() > 0)
        {
            returnLayer =  userLayers.get(currentLayer);
        }
        // An empty list yields a new blank layer rather than null.
        if (returnLayer == null) returnLayer = new UserDefinedLayer();        
        return returnLayer;
    }

    public void setCurrentLayer(int id)
    {
        // Stores the index as given; getCurrentLayer reads it and serializeObjects writes it to
        // the header.
        currentLayer = id;
    }

    public void renameLayer(UserDefinedLayer layer, String string)
    {

    }

    /**
     * Layers are matched by title, not by id. A new title is appended with id equal to its new
     * index (three layers present gives id 3). A matching title replaces the entry holding that
     * title, and the layer takes that entry's index as its id.
     */
    public void saveLayer(UserDefinedLayer layer)
    {
        if (userLayers != null && userLayers.size() > 0)
        {         
           int index=-1;
           for (int i=0; i< userLayers.size(); i++){
               String title = userLayers.get(i).getTitle();
               String otherTitle = layer.getTitle();
               // The loop does not stop at a match, so when several entries share the title the
               // last one is replaced.
               if (title.equals(otherTitle))
                       index=i;
           }
           if (index==-1)
           {
               layer.setId(userLayers.size());
               userLayers.add(layer);
           }
           else
           {
                layer.setId(index);
                userLayers.set(index, layer);
           }
        }
        else
        {
            // With an empty or null list a new list is started and the layer gets id 0.
            userLayers = new ArrayList<UserDefinedLayer>();
            layer.setId(userLayers.size());
            userLayers.add(layer);
        }
    }

    /* 
     * Removing a layer renumbers the layers that follow it and resets the current layer id:
     * if the current layer or one preceding it in the list is removed, reduce current layer id,
     * else leave it as it is.
     */
    public void removeLayer(UserDefinedLayer userDefinedLayer)
    {
        // The id is read before removal, since the renumbering and the current-index adjustment
        // below both depend on it.
        int oldLayerId = userDefinedLayer.getId();

        userLayers.remove(userDefinedLayer);

        // Removing the only layer leaves a blank one in its place, so the list is not left empty.
        if(userLayers.size() == 0)
        {
            saveLayer(new UserDefinedLayer());
            setCurrentLayer(0);
        }
        else
        {
            for(int i = userDefinedLayer.getId(); i < userLayers.size(); i++)
            {
                userLayers.get(i).setId(i);
            }

            // Example: four layers with ids 0 to 3 and current 2; removing id 1 renumbers the old
            // 2 and 3 to 1 and 2, and current drops to 1, still naming the same layer.
            if(currentLayer >= oldLayerId && currentLayer > 0)
            {
                currentLayer--;
            }
        }
    }

    public boolean saveLayersToFile()
    {
        if(fileStorage == null)
        {
            fileStorage = new JSONFileStorage(FILENAME);
        }
        // The whole serialized array goes to storage before writing; the result is what saveFile
        // reports.
        fileStorage.addObjects(serializeObjects());
        return fileStorage.saveFile();
    }

    public JSONArray serializeObjects()
    {
//      create a JSON array

        JSONArray retval = new JSONArray();
//      the first object is the current layer id
        JSONObject current = new JSONObject();
        try
        {
            // The header sits at position 0 and parseObjects reads layers only from position 1
            // onward.
            current.put("currentId", currentLayer);
        }
        catch (JSONException e)
        {
            LogImpl.getLog().error("Error saving current id");
        }
        retval.put(current);

        for(int i = 0; i < userLayers.size(); i++)
        {
            JSONObject json_obj = new JSONObject(); // Create a JSONObject
            try
            {
                // The stored id is not read back; parseObjects gives each layer its position as
                // id.
                json_obj.put("id", userLayers.get(i).getId());
                json_obj.put("name", userLayers.get(i).getTitle());
                json_obj.put("opacity", userLayers.get(i).getOpacity());
                json_obj.put("vectors", userLayers.get(i).getVectors());
                json_obj.put("overlays", userLayers.get(i).getOverlays());
                json_obj.put("contours", userLayers.get(i).getContours());
                json_obj.put("satellite", userLayers.get(i).isSatelliteEnabled());
                json_obj.put("traffic", userLayers.get(i).isTrafficEnabled());
            }

            catch (JSONException e)
            {
                LogImpl.getLog().error("Error serializing object");
            }
            retval.put(json_obj); // And add it to the retval array

        }
        return retval;
    }

    public boolean loadLayers()
    {
        // Needs fileStorage to be set, which the constructor does before calling this.
        JSONArray layers = fileStorage.getObjects();
        return parseObjects(layers);
    }

    public boolean parseObjects(JSONArray layers)
    {
        boolean hasLayers = false;
        // A null or empty array leaves hasLayers false, so the constructor adds a blank layer.
        if (layers == null || layers.length() <= 0)
        {
        }
        else
        {
            try
            {
                currentLayer = layers.getJSONObject(0).getInt("currentId");

                for (int i = 1; i < layers.length(); i++)
                {
                    JSONObject open_weather_map = layers.getJSONObject(i);

                    UserDefinedLayer tempLayer = new UserDefinedLayer();

                    tempLayer.setTitle(open_weather_map.getString("name"));
                    
                    // Each of vectors, contours and overlays is a comma-separated list of names;
                    // an empty string enables nothing.
                    String vectors = open_weather_map.getString("vectors"); 
                    if(!vectors.equals(""))
                    {
                        addLayers(vectors, "vector", tempLayer);
                    }
                    vectors = open_weather_map.getString("contours"); 
                    if(!vectors.equals(""))
                    {
                        addLayers(vectors, "contours", tempLayer);
                    }
                    vectors = open_weather_map.getString("overlays");
                    if(!vectors.equals(""))
                    {
                        addLayers(vectors, "overlays", tempLayer);
                    }

                    tempLayer.setOpacity(open_weather_map.getInt("opacity"));
                    tempLayer.setSatelliteEnabled(open_weather_map.getBoolean("satellite"));
                    tempLayer.setTrafficEnabled(open_weather_map.getBoolean("traffic"));

                    // Layers are appended after any already held, and each gets its position as
                    // id.
                    tempLayer.setId(userLayers.size());
                    userLayers.add(tempLayer);
                }
            }
            catch (JSONException e)
            {
                LogImpl.getLog().error("Error parsing object");
            }
            // True for any non-empty array, even when parsing stopped partway; layers read before
            // the error are kept. A header-only array returns true with no layers, which is why
            // the constructor also checks the size.
            hasLayers = true;
        }

        return hasLayers;
    }


    public void addLayers(String vectors, String type, UserDefinedLayer tempLayer)
    {
        // Example: "a,b" splits into "a" and "b", and each name is enabled on the layer.
        String vectorsArray [] = vectors.split(",");
        // The type must be one of the exact strings parseObjects passes; any other type enables
        // nothing.
        if(type.equals("vector"))
        {
            for(int i = 0; i < vectorsArray.length; i++)
            {
                tempLayer.setVectorLayerEnabled(vectorsArray[i]);
            }
        }
        if(type.equals("overlays"))
        {
            for(int i = 0; i < vectorsArray.length; i++)
            {
                tempLayer.setOverlayLayerEnabled(vectorsArray[i]);
            }
        }
        if(type.equals("contours"))
        {
            for(int i = 0; i < vectorsArray.length; i++)
            {
                tempLayer.setOverlayLayerEnabled(vectorsArray[i]);
            }
        }
    }
}
