/*
 * Sets up the SQLite schema for the locations, widgets and events tables and hands out one DAO
 * object for each table. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops,
 * validates and opens the version 1 schema. The identity hash that createAllTables stores in
 * room_master_table is also passed to that helper, so opening an existing file checks the file
 * against this code. onOpen stores the opened database and starts the invalidation tracker that
 * createInvalidationTracker builds over the same three tables, which lets observing queries see
 * writes. Each DAO getter builds its implementation on first use and returns that same object
 * afterwards.
 */
package com.aws.android.tsunami.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.aws.android.tsunami.room.dao.ClogEventDAO;
import com.aws.android.tsunami.room.dao.ClogEventDAO_Impl;
import com.aws.android.tsunami.room.dao.LocationDAO;
import com.aws.android.tsunami.room.dao.LocationDAO_Impl;
import com.aws.android.tsunami.room.dao.WidgetDAO;
import com.aws.android.tsunami.room.dao.WidgetDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class WeatherBugDatabase_Impl extends WeatherBugDatabase {
    /**
     * Each DAO is created at most once, on first request. volatile lets the unlocked fast path in
     * the getters see a fully built instance that another thread published.
     */
    private volatile ClogEventDAO _clogEventDAO;
    private volatile LocationDAO _locationDAO;
    private volatile WidgetDAO _widgetDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Builds the platform open helper from the configured factory, context and file name, with
        // RoomOpenHelper as its callback. Delegate(1) declares schema version 1. The two hash
        // strings after the delegate are what RoomOpenHelper compares with the hash stored in the
        // file, to detect a schema that does not match this code.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS keeps a rerun from failing on tables that are already present.
                // Each id is an AUTOINCREMENT key, so SQLite does not hand out the id of a deleted
                // row again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `locationId` TEXT, `ci` TEXT, `sbcn` INTEGER, `dcn` TEXT, `gcn` TEXT, `sn` TEXT, `cn` TEXT, `tn` TEXT, `ta` TEXT, `ctrysn` TEXT, `ctryi2` TEXT, `ctryi3` TEXT, `la` REAL, `lo` REAL, `d` TEXT, `pc` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `widgets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgetId` INTEGER NOT NULL, `locationId` TEXT, `isFML` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event` TEXT)");
                // room_master_table holds a single row under a fixed id. INSERT OR REPLACE
                // overwrites that row rather than adding a second one, so after creation the
                // stored hash is the hash of this schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'da86f7fca11e9c243d3e2a521591017c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three data tables are dropped. room_master_table stays and is rewritten
                // by createAllTables when the schema is rebuilt.
                _db.execSQL("DROP TABLE IF EXISTS `locations`");
                _db.execSQL("DROP TABLE IF EXISTS `widgets`");
                _db.execSQL("DROP TABLE IF EXISTS `events`");
                // Callbacks are told after the drop, so they see the emptied database. mCallbacks
                // is null when no callback was registered, and then this step is skipped.
                if (WeatherBugDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherBugDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) WeatherBugDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs once a brand new file has its tables, so registered callbacks can seed data
                // into them.
                if (WeatherBugDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherBugDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) WeatherBugDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set and the invalidation tracker initialised before the user
                // callbacks run. That way a callback that issues queries already works against the
                // open database, and its writes reach observers.
                WeatherBugDatabase_Impl.this.mDatabase = _db;
                WeatherBugDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (WeatherBugDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherBugDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) WeatherBugDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // FTS sync triggers are dropped before migrations run, so a migration can alter
                // tables without those triggers firing.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file, stopping at the first table that differs. Each Column gives
                // the name, the type affinity, the NOT NULL flag, the position in the primary key
                // (1 for id, 0 otherwise) and the default value, which is none here.
                HashMap<String, TableInfo.Column> _columnsLocations = new HashMap<>(17);
                _columnsLocations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLocations.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, null, 1));
                _columnsLocations.put("ci", new TableInfo.Column("ci", "TEXT", false, 0, null, 1));
                _columnsLocations.put("sbcn", new TableInfo.Column("sbcn", "INTEGER", false, 0, null, 1));
                _columnsLocations.put("dcn", new TableInfo.Column("dcn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("gcn", new TableInfo.Column("gcn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("sn", new TableInfo.Column("sn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("cn", new TableInfo.Column("cn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("tn", new TableInfo.Column("tn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("ta", new TableInfo.Column("ta", "TEXT", false, 0, null, 1));
                _columnsLocations.put("ctrysn", new TableInfo.Column("ctrysn", "TEXT", false, 0, null, 1));
                _columnsLocations.put("ctryi2", new TableInfo.Column("ctryi2", "TEXT", false, 0, null, 1));
                _columnsLocations.put("ctryi3", new TableInfo.Column("ctryi3", "TEXT", false, 0, null, 1));
                _columnsLocations.put("la", new TableInfo.Column("la", "REAL", false, 0, null, 1));
                _columnsLocations.put("lo", new TableInfo.Column("lo", "REAL", false, 0, null, 1));
                _columnsLocations.put("d", new TableInfo.Column("d", "TEXT", false, 0, null, 1));
                _columnsLocations.put("pc", new TableInfo.Column("pc", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLocations = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLocations = new HashSet<>(0);
                TableInfo _infoLocations = new TableInfo("locations", _columnsLocations, _foreignKeysLocations, _indicesLocations);
                TableInfo _existingLocations = TableInfo.read(_db, "locations");
                // A mismatch returns a failed result whose message prints both descriptions. For
                // example, a file with an extra column in locations fails here, and widgets and
                // events are never checked.
                if (!_infoLocations.equals(_existingLocations)) {
                    return new RoomOpenHelper.ValidationResult(false, "locations(com.aws.android.tsunami.room.entities.Location).\n Expected:\n" + _infoLocations + "\n Found:\n" + _existingLocations);
                }
                HashMap<String, TableInfo.Column> _columnsWidgets = new HashMap<>(4);
                _columnsWidgets.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsWidgets.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, 1));
                _columnsWidgets.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, null, 1));
                // widgetId and isFML are declared NOT NULL, while locationId may hold NULL; the
                // stored table must agree on each flag to pass.
                _columnsWidgets.put("isFML", new TableInfo.Column("isFML", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysWidgets = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWidgets = new HashSet<>(0);
                TableInfo _infoWidgets = new TableInfo("widgets", _columnsWidgets, _foreignKeysWidgets, _indicesWidgets);
                TableInfo _existingWidgets = TableInfo.read(_db, "widgets");
                if (!_infoWidgets.equals(_existingWidgets)) {
                    return new RoomOpenHelper.ValidationResult(false, "widgets(com.aws.android.tsunami.room.entities.Widget).\n Expected:\n" + _infoWidgets + "\n Found:\n" + _existingWidgets);
                }
                HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<>(2);
                _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsEvents.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesEvents = new HashSet<>(0);
                TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
                TableInfo _existingEvents = TableInfo.read(_db, "events");
                // Unlike the two earlier checks, this test is positive: the whole schema passes
                // only when events also matches.
                if (_infoEvents.equals(_existingEvents)) {
                    return new RoomOpenHelper.ValidationResult(true, (String) null);
                }
                return new RoomOpenHelper.ValidationResult(false, "events(com.aws.android.tsunami.room.entities.ClogEvent).\n Expected:\n" + _infoEvents + "\n Found:\n" + _existingEvents);
            }
        }, "da86f7fca11e9c243d3e2a521591017c", "d79c879ba7c5f898df7d7d5910a3f529")).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views. The three names listed are the
        // tables that observers can watch for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "locations", "widgets", "events");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
        // all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The three deletes run in one transaction, so a failure partway through rolls back
            // all of them.
            _db.execSQL("DELETE FROM `locations`");
            _db.execSQL("DELETE FROM `widgets`");
            _db.execSQL("DELETE FROM `events`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This sits in finally, so it runs even when a delete fails. A full WAL checkpoint is
            // forced, then VACUUM shrinks the file. VACUUM is skipped while an outer transaction
            // is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LocationDAO getLocationDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second null
        // test inside the lock stops two threads from each building an instance.
        if (this._locationDAO != null) {
            return this._locationDAO;
        }
        synchronized (this) {
            if (this._locationDAO == null) {
                this._locationDAO = new LocationDAO_Impl(this);
            }
        }
        return this._locationDAO;
    }

    @Override
    public WidgetDAO getWidgetDAO() {
        // Uses the same lazy, locked construction as getLocationDao, so every caller shares one
        // WidgetDAO_Impl.
        if (this._widgetDAO != null) {
            return this._widgetDAO;
        }
        synchronized (this) {
            if (this._widgetDAO == null) {
                this._widgetDAO = new WidgetDAO_Impl(this);
            }
        }
        return this._widgetDAO;
    }

    @Override
    public ClogEventDAO getClogEventDAO() {
        // Uses the same lazy, locked construction, so every caller shares one ClogEventDAO_Impl.
        if (this._clogEventDAO != null) {
            return this._clogEventDAO;
        }
        synchronized (this) {
            if (this._clogEventDAO == null) {
                this._clogEventDAO = new ClogEventDAO_Impl(this);
            }
        }
        return this._clogEventDAO;
    }
}
