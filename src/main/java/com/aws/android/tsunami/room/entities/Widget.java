package com.aws.android.tsunami.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "widgets")
public class Widget {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "widgetId")
    public int widgetId;

    @ColumnInfo(name = "locationId")
    public String locationId;

    /**
     * A primitive boolean, so the column is never null and defaults to false; it is stored, not
     * recomputed from locationId.
     */
    @ColumnInfo(name = "isFML")
    public boolean isFML;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isFML() {
        return isFML;
    }
    public void setFML(boolean FML) {
        isFML = FML;
    }
}
