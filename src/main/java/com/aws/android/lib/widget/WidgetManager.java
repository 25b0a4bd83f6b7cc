package com.aws.android.lib.widget;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.manager.loc.LocationManager;

/**
 * Keeps each widget's {@link WidgetDescriptor} in the named store "WidgetSettings", one record per
 * widget id. A record holds the widget's fields separated by '|', the place by its id in the
 * saved-locations registry.
 */
public class WidgetManager {

    private static final String STORAGE_NAME = "WidgetSettings";
    private static final char DEL = '|';

    private static WidgetManager manager;
    private Storage storage;

    public static synchronized WidgetManager getManager() {
        if (manager == null) {
            manager = new WidgetManager();
        }
        return manager;
    }

    private synchronized Storage getStorage() {
        if (storage == null) {
            storage = new Storage(STORAGE_NAME);
        }
        return storage;
    }

    /** The settings stored for the widget, or null when it has none. */
    public WidgetDescriptor getWidget(int widgetId) {
        String record = getStorage().getString(String.valueOf(widgetId));
        return record == null ? null : new WidgetDescriptor(new StorageWidgetParser(Storage.split(record, DEL)));
    }

    /** The settings of the first widget of a batch, given its id; a widget without settings takes them. */
    public WidgetDescriptor getFirstWidget(int firstWidgetId) {
        return getWidget(firstWidgetId);
    }

    public void saveWidget(WidgetDescriptor widget) {
        Location location = widget.getLocation();
        getStorage().putKeyValue(String.valueOf(widget.getWidgetId()), widget.getWidgetId() + "" + DEL
                + (location == null ? LocationManager.INVALID_LOCATION_ID : location.getId()) + DEL
                + widget.getTextColor() + DEL + widget.getBackgroundColor() + DEL + widget.getUpdateTime() + DEL
                + widget.getUseBackgroundImage() + DEL + widget.getVisiblePane() + DEL + widget.getClockPackageName());
    }

    /**
     * Source of the fields a {@link WidgetDescriptor} is built from.
     */
    public interface WidgetParser {

        int getWidgetId();

        /** The id of the widget's place in the saved-locations registry. */
        long getLocationId();

        int getTextColor();

        int getBackgroundColor();

        long getUpdateTime();

        boolean getUseBackgroundImage();

        int getVisiblePane();

        String getClockPackageName();
    }

    /** Reads a stored record, field by field in the order saveWidget writes them. */
    private static class StorageWidgetParser implements WidgetParser {

        private final String[] fields;

        StorageWidgetParser(String[] fields) {
            this.fields = fields;
        }

        public int getWidgetId() {
            return Integer.parseInt(fields[0]);
        }

        public long getLocationId() {
            return Long.parseLong(fields[1]);
        }

        public int getTextColor() {
            return Integer.parseInt(fields[2]);
        }

        public int getBackgroundColor() {
            return Integer.parseInt(fields[3]);
        }

        public long getUpdateTime() {
            return Long.parseLong(fields[4]);
        }

        public boolean getUseBackgroundImage() {
            return Boolean.parseBoolean(fields[5]);
        }

        public int getVisiblePane() {
            return Integer.parseInt(fields[6]);
        }

        public String getClockPackageName() {
            return fields[7];
        }
    }
}
