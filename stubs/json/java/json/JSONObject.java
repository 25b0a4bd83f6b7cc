// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/** A JSON object; a getter answers null when the member is missing or of another type. */
public class JSONObject {

    final org.json.JSONObject json;

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONString getString(String key) {
        Object value = json.opt(key);
        return value instanceof String ? new JSONString((String) value) : null;
    }

    public JSONBoolean getBoolean(String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? new JSONBoolean((Boolean) value) : null;
    }

    public JSONNumber getNumber(String key) {
        Object value = json.opt(key);
        return value instanceof Number ? new JSONNumber((Number) value) : null;
    }

    public JSONObject getObject(String key) {
        org.json.JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray getArray(String key) {
        org.json.JSONArray value = json.optJSONArray(key);
        return value == null ? null : new JSONArray(value);
    }

    /** The member names, as Strings. */
    public Enumeration getKeys() {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return Collections.enumeration(names);
    }
}
