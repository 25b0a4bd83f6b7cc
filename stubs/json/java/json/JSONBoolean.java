// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

/** A JSON true or false. */
public class JSONBoolean {

    private final boolean value;

    public JSONBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
