// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

import org.json.JSONException;

/** Parses JSON text into the json.* types. */
public final class JSONTokenizer {

    private JSONTokenizer() {
    }

    /** The object the text holds, or null when the text is no JSON object. */
    public static JSONObject parseObject(String text) {
        try {
            return text == null ? null : new JSONObject(new org.json.JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }
}
