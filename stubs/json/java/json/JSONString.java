// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

/** A JSON string value. */
public class JSONString {

    private final String value;

    public JSONString(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
