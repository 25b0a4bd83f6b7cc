/*
 * Declares the Room database holding the Location, Widget and ClogEvent tables at schema version
 * 1. Room generates the implementation, which DatabaseManager builds under the name "wbwidget" and
 * reads through the three DAO getters.
 */
package com.aws.android.tsunami.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.aws.android.tsunami.room.dao.ClogEventDAO;
import com.aws.android.tsunami.room.dao.LocationDAO;
import com.aws.android.tsunami.room.dao.WidgetDAO;
import com.aws.android.tsunami.room.entities.ClogEvent;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;

@Database(entities = {Location.class, Widget.class, ClogEvent.class}, version = 1)
public abstract class WeatherBugDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "wbwidget";
    public abstract LocationDAO getLocationDao();
    public abstract WidgetDAO getWidgetDAO();

    public abstract ClogEventDAO getClogEventDAO();

}
