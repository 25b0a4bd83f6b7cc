// Stand-in for the json.* library the old code was built with (not served by any registry): only
// the members the app calls, each handing the real work on to org.json.
package json;

/** A JSON number value. */
public class JSONNumber {

    private final Number value;

    JSONNumber(Number value) {
        this.value = value;
    }

    public double getDouble() {
        return value.doubleValue();
    }

    public int getInt() {
        return value.intValue();
    }

    public long getLong() {
        return value.longValue();
    }
}
