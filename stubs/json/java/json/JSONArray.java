// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

/** A JSON array; a getter answers null when the element is of another type. */
public class JSONArray {

    final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int getSize() {
        return json.length();
    }

    public JSONObject getObject(int index) {
        org.json.JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JSONObject(value);
    }
}
