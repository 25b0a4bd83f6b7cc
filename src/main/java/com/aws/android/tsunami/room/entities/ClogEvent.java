package com.aws.android.tsunami.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A client logging event waiting to be uploaded, kept as its JSON text.
 */
@Entity(tableName = "events")
public class ClogEvent {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "event")
    public String event;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
