/*
 * Stores, changes, deletes and reads Location rows in the SQLite table `locations` through Room,
 * and hands each operation back as an RxJava Completable, Flowable or Single. The constructor
 * builds three statement adapters and two shared delete statements that all use the one
 * RoomDatabase; later calls reuse them. Writes pass through `bind` methods that map the Location
 * getters onto 17 positional parameters. Reads turn cursor rows back into Location objects with
 * the same column-to-setter mapping. No work touches the database until a caller subscribes to the
 * returned stream.
 */
package com.aws.android.tsunami.room.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aws.android.tsunami.room.entities.Location;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements LocationDAO against the `locations` table. Every write wraps its statement in a
 * transaction on `__db`, and every read builds Location objects field by field from a cursor,
 * turning NULL columns into null for the nullable Boolean and Double properties.
 */
@SuppressWarnings("unchecked")
public final class LocationDAO_Impl implements LocationDAO {
  /**
   * The database that every adapter, shared statement, transaction and query in this class runs
   * against; it is passed in once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter for `insert`: its statement uses OR IGNORE, so a row that breaks a constraint
   * is skipped without an error.
   */
  private final EntityInsertionAdapter<Location> __insertionAdapterOfLocation;

  /**
   * Insert adapter for `insertAll`: it binds the same columns as `__insertionAdapterOfLocation`,
   * but its statement uses OR ABORT, so a constraint conflict throws.
   */
  private final EntityInsertionAdapter<Location> __insertionAdapterOfLocationAbort;

  /**
   * Update adapter used by `update`; it matches rows by `id` and rewrites every column, `id`
   * included.
   */
  private final EntityDeletionOrUpdateAdapter<Location> __updateAdapterOfLocation;

  /**
   * Reusable statement that deletes by `locationId`; `delete` must acquire it, bind it, and
   * release it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable statement that empties the whole table; it takes no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and statements here; the constructor runs no SQL, so creating the DAO
   * does not touch the database.
   */
  public LocationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in `createQuery` and the parameter indexes in `bind` must stay in the same
    // order. Column 12 (`ctryi2`) holds getCountry and column 16 (`d`) holds getDma, so parameter
    // N fills the Nth listed column.
    this.__insertionAdapterOfLocation = new EntityInsertionAdapter<Location>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns a bound id of 0 into NULL, so a Location whose id was never set
        // does not store 0 as its key. Any other id, for example 5, is inserted as given, and with
        // OR IGNORE a clash on an existing key skips the row instead of failing.
        return "INSERT OR IGNORE INTO `locations` (`id`,`locationId`,`ci`,`sbcn`,`dcn`,`gcn`,`sn`,`cn`,`tn`,`ta`,`ctrysn`,`ctryi2`,`ctryi3`,`la`,`lo`,`d`,`pc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 17 parameters from one Location. Each nullable property binds NULL when it is
      // null, so absent values stay NULL in the table and are not written as 0 or empty text.
      @Override
      public void bind(SupportSQLiteStatement stmt, Location value) {
        // `id` is a primitive and is bound directly; 0 here is the value that `nullif` in the
        // query turns into NULL.
        stmt.bindLong(1, value.id);
        if (value.locationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.locationId);
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCityCode());
        }
        // The Boolean is stored as an integer with three states: true becomes 1, false becomes 0,
        // and null stays NULL. The readers below undo this with a NULL check and `!= 0`.
        final Integer _tmp;
        if (value.getShowBothCompositeNames() == null) {
          _tmp = null;
        } else {
          _tmp = value.getShowBothCompositeNames() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getDisplayCompositeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayCompositeName());
        }
        if (value.getGeographicCompositeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGeographicCompositeName());
        }
        if (value.getStationName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStationName());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCityName());
        }
        if (value.getTerritoryName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTerritoryName());
        }
        if (value.getTerritoryAbbreviation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTerritoryAbbreviation());
        }
        // Text properties follow the same pattern: bind NULL when the getter returns null,
        // otherwise bind the string.
        if (value.getCtrysn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCtrysn());
        }
        // getCountry goes to parameter 12, which the column list maps to `ctryi2`; the readers
        // load `ctryi2` back through setCountry.
        if (value.getCountry() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCountry());
        }
        if (value.getCtryi3() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCtryi3());
        }
        // getLa and getLo return boxed Doubles, so they are null-checked before `bindDouble`. A
        // null is stored as NULL rather than 0.0.
        if (value.getLa() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getLa());
        }
        if (value.getLo() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getLo());
        }
        // getDma is bound to parameter 16, which is the `d` column in the list above.
        if (value.getDma() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDma());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPostalCode());
        }
      }
    };
    // Same binding as the OR IGNORE adapter; only the conflict clause differs. Any change to the
    // columns or to the `bind` body has to be repeated in all three adapters.
    this.__insertionAdapterOfLocationAbort = new EntityInsertionAdapter<Location>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting row throw. Because `insertAll` runs inside a transaction
        // that is then never marked successful, rows already inserted in that call are rolled back
        // as well.
        return "INSERT OR ABORT INTO `locations` (`id`,`locationId`,`ci`,`sbcn`,`dcn`,`gcn`,`sn`,`cn`,`tn`,`ta`,`ctrysn`,`ctryi2`,`ctryi3`,`la`,`lo`,`d`,`pc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Location value) {
        // An id of 0 again becomes NULL through `nullif`. Two Locations that share a nonzero id in
        // one `insertAll` call make the second insert conflict and abort the batch.
        stmt.bindLong(1, value.id);
        if (value.locationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.locationId);
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCityCode());
        }
        final Integer _tmp;
        if (value.getShowBothCompositeNames() == null) {
          _tmp = null;
        } else {
          _tmp = value.getShowBothCompositeNames() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getDisplayCompositeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayCompositeName());
        }
        if (value.getGeographicCompositeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGeographicCompositeName());
        }
        if (value.getStationName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStationName());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCityName());
        }
        if (value.getTerritoryName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTerritoryName());
        }
        if (value.getTerritoryAbbreviation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTerritoryAbbreviation());
        }
        if (value.getCtrysn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCtrysn());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCountry());
        }
        if (value.getCtryi3() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCtryi3());
        }
        if (value.getLa() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getLa());
        }
        if (value.getLo() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getLo());
        }
        if (value.getDma() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDma());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPostalCode());
        }
      }
    };
    // Rewrites an existing row with every column taken from the Location. The row is chosen by the
    // same id that is written back, so the key does not change.
    this.__updateAdapterOfLocation = new EntityDeletionOrUpdateAdapter<Location>(__db) {
      @Override
      public String createQuery() {
        // The statement has 18 parameters: 17 for SET in column order, and an 18th for the WHERE
        // clause. A Location whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `locations` SET `id` = ?,`locationId` = ?,`ci` = ?,`sbcn` = ?,`dcn` = ?,`gcn` = ?,`sn` = ?,`cn` = ?,`tn` = ?,`ta` = ?,`ctrysn` = ?,`ctryi2` = ?,`ctryi3` = ?,`la` = ?,`lo` = ?,`d` = ?,`pc` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Location value) {
        // Parameters 1 to 17 follow the insert mapping. The id in parameter 1 is bound as given,
        // with no `nullif`, so an id of 0 is written back as 0.
        stmt.bindLong(1, value.id);
        if (value.locationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.locationId);
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCityCode());
        }
        final Integer _tmp;
        if (value.getShowBothCompositeNames() == null) {
          _tmp = null;
        } else {
          _tmp = value.getShowBothCompositeNames() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getDisplayCompositeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayCompositeName());
        }
        if (value.getGeographicCompositeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGeographicCompositeName());
        }
        if (value.getStationName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStationName());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCityName());
        }
        if (value.getTerritoryName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTerritoryName());
        }
        if (value.getTerritoryAbbreviation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTerritoryAbbreviation());
        }
        if (value.getCtrysn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCtrysn());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCountry());
        }
        if (value.getCtryi3() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCtryi3());
        }
        if (value.getLa() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getLa());
        }
        if (value.getLo() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getLo());
        }
        if (value.getDma() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDma());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPostalCode());
        }
        // Binds the id a second time for `WHERE id = ?`. Leaving this out would leave the WHERE
        // parameter unbound, and the update would match no row.
        stmt.bindLong(18, value.id);
      }
    };
    // Written as a shared statement so that repeated deletes reuse one compiled statement and do
    // not prepare new SQL on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locations WHERE locationId = ?";
        return _query;
      }
    };
    // Deletes every row and has no WHERE clause; observers of `getAll` see an empty list after it
    // commits.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locations";
        return _query;
      }
    };
  }

  /**
   * Runs lazily: the callable executes once for each subscription, on whatever scheduler the
   * subscriber uses, and finishes with no value.
   */
  @Override
  public Completable insert(final Location location) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction brackets the insert so that the write commits only when
        // `setTransactionSuccessful` runs. Any exception skips that call, and `endTransaction`
        // then rolls back.
        __db.beginTransaction();
        try {
          // Uses the OR IGNORE adapter, so inserting a Location whose key or unique value already
          // exists completes normally and leaves the stored row as it was.
          __insertionAdapterOfLocation.insert(location);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // Always runs, whether the insert succeeded or threw, so the transaction is never left
          // open on `__db`.
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * All given Locations are inserted in one transaction. With three Locations where the third
   * conflicts, the Completable fails and none of the three stay in the table.
   */
  @Override
  public Completable insertAll(final Location... locations) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the OR ABORT adapter, so a conflict throws here, `setTransactionSuccessful` is
          // skipped, and the error reaches the subscriber.
          __insertionAdapterOfLocationAbort.insert(locations);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Updates every given Location inside one transaction. If any statement throws, the earlier
   * updates in the same call are rolled back.
   */
  @Override
  public Completable update(final Location... location) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // `handleMultiple` runs the UPDATE once for each element; the count of changed rows it
          // returns is dropped, so callers cannot tell whether any row matched.
          __updateAdapterOfLocation.handleMultiple(location);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Removes the rows whose `locationId` equals the argument. The statement is bound before the
   * transaction starts, and it is released only after the transaction ends.
   */
  @Override
  public Completable delete(final String locationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Acquiring takes the shared statement for this call; it must be handed back with
        // `release` in the finally block, or later deletes would have to prepare their own
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // A null id binds NULL, and in SQL `locationId = NULL` is never true, so a null argument
        // deletes nothing and still completes normally.
        if (locationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, locationId);
        }
        // The transaction makes the delete commit only when it runs without an exception.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // The statement is released after `endTransaction`, and this runs on both the success
          // path and the failure path.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  /**
   * Empties the table in one transaction, using the shared no-parameter statement.
   */
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Same acquire-then-release order as in `delete`; there is nothing to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  /**
   * Returns a stream that keeps emitting the whole table as a list. It emits once when subscribed
   * and again after changes to `locations` are reported to Room's tracker.
   */
  @Override
  public Flowable<List<Location>> getAll() {
    final String _sql = "SELECT `locations`.`id` AS `id`, `locations`.`locationId` AS `locationId`, `locations`.`ci` AS `ci`, `locations`.`sbcn` AS `sbcn`, `locations`.`dcn` AS `dcn`, `locations`.`gcn` AS `gcn`, `locations`.`sn` AS `sn`, `locations`.`cn` AS `cn`, `locations`.`tn` AS `tn`, `locations`.`ta` AS `ta`, `locations`.`ctrysn` AS `ctrysn`, `locations`.`ctryi2` AS `ctryi2`, `locations`.`ctryi3` AS `ctryi3`, `locations`.`la` AS `la`, `locations`.`lo` AS `lo`, `locations`.`d` AS `d`, `locations`.`pc` AS `pc` FROM locations";
    // The query is built once, outside the callable, and has 0 arguments. Every re-run of the
    // Flowable reuses this same statement object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the table name `locations`: each write from this DAO that commits a change to it
    // triggers a fresh query and a new list. The `false` argument means the query is not wrapped
    // in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"locations"}, new Callable<List<Location>>() {
      @Override
      public List<Location> call() throws Exception {
        // Runs the query on the subscriber's thread each time the callable is invoked; the cursor
        // is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by alias, and the lookup throws if an alias is missing.
          // Renaming a column in the SELECT without renaming it here breaks every read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
          final int _cursorIndexOfShowBothCompositeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "sbcn");
          final int _cursorIndexOfDisplayCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "dcn");
          final int _cursorIndexOfGeographicCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gcn");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn");
          final int _cursorIndexOfTerritoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tn");
          final int _cursorIndexOfTerritoryAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "ta");
          final int _cursorIndexOfCtrysn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctrysn");
          final int _cursorIndexOfCtryi2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi2");
          final int _cursorIndexOfCtryi3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi3");
          final int _cursorIndexOfLa = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
          final int _cursorIndexOfLo = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
          final int _cursorIndexOfDma = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
          // The list is presized to the row count; an empty table gives an empty list, not an
          // error.
          final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Location _item;
            _item = new Location();
            // Reads `id` with `getInt` and `locationId` directly into the public fields; the other
            // properties go through setters.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpCityCode;
            _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
            _item.setCityCode(_tmpCityCode);
            // Decodes the three-state integer written by `bind`: NULL becomes null, and any other
            // value becomes `value != 0`. For example, 1 gives true, 0 gives false, and a stored 2
            // also gives true.
            final Boolean _tmpShowBothCompositeNames;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfShowBothCompositeNames)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfShowBothCompositeNames);
            }
            if (_tmp == null) {
              _tmpShowBothCompositeNames = null;
            } else {
              _tmpShowBothCompositeNames = _tmp != 0;
            }
            _item.setShowBothCompositeNames(_tmpShowBothCompositeNames);
            final String _tmpDisplayCompositeName;
            _tmpDisplayCompositeName = _cursor.getString(_cursorIndexOfDisplayCompositeName);
            _item.setDisplayCompositeName(_tmpDisplayCompositeName);
            final String _tmpGeographicCompositeName;
            _tmpGeographicCompositeName = _cursor.getString(_cursorIndexOfGeographicCompositeName);
            _item.setGeographicCompositeName(_tmpGeographicCompositeName);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            _item.setStationName(_tmpStationName);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            _item.setCityName(_tmpCityName);
            final String _tmpTerritoryName;
            _tmpTerritoryName = _cursor.getString(_cursorIndexOfTerritoryName);
            _item.setTerritoryName(_tmpTerritoryName);
            final String _tmpTerritoryAbbreviation;
            _tmpTerritoryAbbreviation = _cursor.getString(_cursorIndexOfTerritoryAbbreviation);
            _item.setTerritoryAbbreviation(_tmpTerritoryAbbreviation);
            final String _tmpCtrysn;
            _tmpCtrysn = _cursor.getString(_cursorIndexOfCtrysn);
            _item.setCtrysn(_tmpCtrysn);
            final String _tmpCountry;
            // Column `ctryi2` is read into setCountry, which mirrors how the insert and update
            // adapters bind getCountry.
            _tmpCountry = _cursor.getString(_cursorIndexOfCtryi2);
            _item.setCountry(_tmpCountry);
            final String _tmpCtryi3;
            _tmpCtryi3 = _cursor.getString(_cursorIndexOfCtryi3);
            _item.setCtryi3(_tmpCtryi3);
            final Double _tmpLa;
            // The NULL check comes before `getDouble`, so a missing value reaches setLa as null
            // and not as a number.
            if (_cursor.isNull(_cursorIndexOfLa)) {
              _tmpLa = null;
            } else {
              _tmpLa = _cursor.getDouble(_cursorIndexOfLa);
            }
            _item.setLa(_tmpLa);
            final Double _tmpLo;
            if (_cursor.isNull(_cursorIndexOfLo)) {
              _tmpLo = null;
            } else {
              _tmpLo = _cursor.getDouble(_cursorIndexOfLo);
            }
            _item.setLo(_tmpLo);
            final String _tmpDma;
            // Column `d` is loaded through setDma, matching parameter 16 in the write adapters.
            _tmpDma = _cursor.getString(_cursorIndexOfDma);
            _item.setDma(_tmpDma);
            final String _tmpPostalCode;
            _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            _item.setPostalCode(_tmpPostalCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a column lookup or a setter throws partway through the
          // rows.
          _cursor.close();
        }
      }

      // The shared query is released only when this callable is garbage collected, because the
      // Flowable may run it many times before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the whole table once for each subscription, with the same SELECT and row mapping as
   * `getAll`, but it does not watch for later changes.
   */
  @Override
  public Single<List<Location>> getLocations() {
    final String _sql = "SELECT `locations`.`id` AS `id`, `locations`.`locationId` AS `locationId`, `locations`.`ci` AS `ci`, `locations`.`sbcn` AS `sbcn`, `locations`.`dcn` AS `dcn`, `locations`.`gcn` AS `gcn`, `locations`.`sn` AS `sn`, `locations`.`cn` AS `cn`, `locations`.`tn` AS `tn`, `locations`.`ta` AS `ta`, `locations`.`ctrysn` AS `ctrysn`, `locations`.`ctryi2` AS `ctryi2`, `locations`.`ctryi3` AS `ctryi3`, `locations`.`la` AS `la`, `locations`.`lo` AS `lo`, `locations`.`d` AS `d`, `locations`.`pc` AS `pc` FROM locations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `createSingle` runs the callable when subscribed and emits either the list or the exception
    // thrown while reading.
    return RxRoom.createSingle(new Callable<List<Location>>() {
      @Override
      public List<Location> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
          final int _cursorIndexOfShowBothCompositeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "sbcn");
          final int _cursorIndexOfDisplayCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "dcn");
          final int _cursorIndexOfGeographicCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gcn");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn");
          final int _cursorIndexOfTerritoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tn");
          final int _cursorIndexOfTerritoryAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "ta");
          final int _cursorIndexOfCtrysn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctrysn");
          final int _cursorIndexOfCtryi2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi2");
          final int _cursorIndexOfCtryi3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi3");
          final int _cursorIndexOfLa = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
          final int _cursorIndexOfLo = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
          final int _cursorIndexOfDma = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
          // An empty table gives an empty list as a successful value, not an error; the single-row
          // queries below differ here.
          final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Location _item;
            _item = new Location();
            // Row mapping is the same as in `getAll`: the Boolean keeps three states, the Doubles
            // keep null, and `ctryi2` and `d` go to setCountry and setDma.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpCityCode;
            _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
            _item.setCityCode(_tmpCityCode);
            final Boolean _tmpShowBothCompositeNames;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfShowBothCompositeNames)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfShowBothCompositeNames);
            }
            if (_tmp == null) {
              _tmpShowBothCompositeNames = null;
            } else {
              _tmpShowBothCompositeNames = _tmp != 0;
            }
            _item.setShowBothCompositeNames(_tmpShowBothCompositeNames);
            final String _tmpDisplayCompositeName;
            _tmpDisplayCompositeName = _cursor.getString(_cursorIndexOfDisplayCompositeName);
            _item.setDisplayCompositeName(_tmpDisplayCompositeName);
            final String _tmpGeographicCompositeName;
            _tmpGeographicCompositeName = _cursor.getString(_cursorIndexOfGeographicCompositeName);
            _item.setGeographicCompositeName(_tmpGeographicCompositeName);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            _item.setStationName(_tmpStationName);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            _item.setCityName(_tmpCityName);
            final String _tmpTerritoryName;
            _tmpTerritoryName = _cursor.getString(_cursorIndexOfTerritoryName);
            _item.setTerritoryName(_tmpTerritoryName);
            final String _tmpTerritoryAbbreviation;
            _tmpTerritoryAbbreviation = _cursor.getString(_cursorIndexOfTerritoryAbbreviation);
            _item.setTerritoryAbbreviation(_tmpTerritoryAbbreviation);
            final String _tmpCtrysn;
            _tmpCtrysn = _cursor.getString(_cursorIndexOfCtrysn);
            _item.setCtrysn(_tmpCtrysn);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCtryi2);
            _item.setCountry(_tmpCountry);
            final String _tmpCtryi3;
            _tmpCtryi3 = _cursor.getString(_cursorIndexOfCtryi3);
            _item.setCtryi3(_tmpCtryi3);
            final Double _tmpLa;
            if (_cursor.isNull(_cursorIndexOfLa)) {
              _tmpLa = null;
            } else {
              _tmpLa = _cursor.getDouble(_cursorIndexOfLa);
            }
            _item.setLa(_tmpLa);
            final Double _tmpLo;
            if (_cursor.isNull(_cursorIndexOfLo)) {
              _tmpLo = null;
            } else {
              _tmpLo = _cursor.getDouble(_cursorIndexOfLo);
            }
            _item.setLo(_tmpLo);
            final String _tmpDma;
            _tmpDma = _cursor.getString(_cursorIndexOfDma);
            _item.setDma(_tmpDma);
            final String _tmpPostalCode;
            _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            _item.setPostalCode(_tmpPostalCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the callable is garbage collected, not after the
      // single query run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one Location by `locationId`. The argument is bound when the method is called, while
   * the query itself runs on subscription.
   */
  @Override
  public Single<Location> findByLocationId(final String locationId) {
    // `LIMIT 1` means that if several rows share a `locationId`, only the first row SQLite returns
    // is used, and the others are ignored.
    final String _sql = "SELECT `locations`.`id` AS `id`, `locations`.`locationId` AS `locationId`, `locations`.`ci` AS `ci`, `locations`.`sbcn` AS `sbcn`, `locations`.`dcn` AS `dcn`, `locations`.`gcn` AS `gcn`, `locations`.`sn` AS `sn`, `locations`.`cn` AS `cn`, `locations`.`tn` AS `tn`, `locations`.`ta` AS `ta`, `locations`.`ctrysn` AS `ctrysn`, `locations`.`ctryi2` AS `ctryi2`, `locations`.`ctryi3` AS `ctryi3`, `locations`.`la` AS `la`, `locations`.`lo` AS `lo`, `locations`.`d` AS `d`, `locations`.`pc` AS `pc` FROM locations WHERE locationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL; `locationId = NULL` matches no row, so the Single then fails
    // with EmptyResultSetException.
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    // Each subscription reruns the query with the argument bound earlier, so later changes to the
    // table are seen, but the id cannot change.
    return RxRoom.createSingle(new Callable<Location>() {
      @Override
      public Location call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
          final int _cursorIndexOfShowBothCompositeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "sbcn");
          final int _cursorIndexOfDisplayCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "dcn");
          final int _cursorIndexOfGeographicCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gcn");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn");
          final int _cursorIndexOfTerritoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tn");
          final int _cursorIndexOfTerritoryAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "ta");
          final int _cursorIndexOfCtrysn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctrysn");
          final int _cursorIndexOfCtryi2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi2");
          final int _cursorIndexOfCtryi3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi3");
          final int _cursorIndexOfLa = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
          final int _cursorIndexOfLo = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
          final int _cursorIndexOfDma = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
          final Location _result;
          // `moveToFirst` is false when no row matched, and that case leaves `_result` null.
          if (_cursor.moveToFirst()) {
            _result = new Location();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpCityCode;
            _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
            _result.setCityCode(_tmpCityCode);
            final Boolean _tmpShowBothCompositeNames;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfShowBothCompositeNames)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfShowBothCompositeNames);
            }
            if (_tmp == null) {
              _tmpShowBothCompositeNames = null;
            } else {
              _tmpShowBothCompositeNames = _tmp != 0;
            }
            _result.setShowBothCompositeNames(_tmpShowBothCompositeNames);
            final String _tmpDisplayCompositeName;
            _tmpDisplayCompositeName = _cursor.getString(_cursorIndexOfDisplayCompositeName);
            _result.setDisplayCompositeName(_tmpDisplayCompositeName);
            final String _tmpGeographicCompositeName;
            _tmpGeographicCompositeName = _cursor.getString(_cursorIndexOfGeographicCompositeName);
            _result.setGeographicCompositeName(_tmpGeographicCompositeName);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            _result.setStationName(_tmpStationName);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            _result.setCityName(_tmpCityName);
            final String _tmpTerritoryName;
            _tmpTerritoryName = _cursor.getString(_cursorIndexOfTerritoryName);
            _result.setTerritoryName(_tmpTerritoryName);
            final String _tmpTerritoryAbbreviation;
            _tmpTerritoryAbbreviation = _cursor.getString(_cursorIndexOfTerritoryAbbreviation);
            _result.setTerritoryAbbreviation(_tmpTerritoryAbbreviation);
            final String _tmpCtrysn;
            _tmpCtrysn = _cursor.getString(_cursorIndexOfCtrysn);
            _result.setCtrysn(_tmpCtrysn);
            final String _tmpCountry;
            // Here too, `ctryi2` maps to setCountry, the same as in the list readers.
            _tmpCountry = _cursor.getString(_cursorIndexOfCtryi2);
            _result.setCountry(_tmpCountry);
            final String _tmpCtryi3;
            _tmpCtryi3 = _cursor.getString(_cursorIndexOfCtryi3);
            _result.setCtryi3(_tmpCtryi3);
            final Double _tmpLa;
            if (_cursor.isNull(_cursorIndexOfLa)) {
              _tmpLa = null;
            } else {
              _tmpLa = _cursor.getDouble(_cursorIndexOfLa);
            }
            _result.setLa(_tmpLa);
            final Double _tmpLo;
            if (_cursor.isNull(_cursorIndexOfLo)) {
              _tmpLo = null;
            } else {
              _tmpLo = _cursor.getDouble(_cursorIndexOfLo);
            }
            _result.setLo(_tmpLo);
            final String _tmpDma;
            _tmpDma = _cursor.getString(_cursorIndexOfDma);
            _result.setDma(_tmpDma);
            final String _tmpPostalCode;
            _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            _result.setPostalCode(_tmpPostalCode);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result is reported as an
          // EmptyResultSetException; the message carries the SQL text, not the bound id.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed both after a successful read and after the exception above is
          // thrown.
          _cursor.close();
        }
      }

      // Statement release is tied to garbage collection of the callable, so resubscribing to the
      // Single can still use the bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one Location whose `la` and `lo` columns equal the two arguments. Both are
   * primitives, so NULL can never be bound and rows with NULL `la` or `lo` never match.
   */
  @Override
  public Single<Location> findByLocationLatLong(final double la, final double lo) {
    // Uses exact `=` on floating-point values: the stored value must equal the argument bit for
    // bit. For example, a row stored with 10.1 is found with 10.1 but not with 10.100001, which
    // fails with EmptyResultSetException.
    final String _sql = "SELECT `locations`.`id` AS `id`, `locations`.`locationId` AS `locationId`, `locations`.`ci` AS `ci`, `locations`.`sbcn` AS `sbcn`, `locations`.`dcn` AS `dcn`, `locations`.`gcn` AS `gcn`, `locations`.`sn` AS `sn`, `locations`.`cn` AS `cn`, `locations`.`tn` AS `tn`, `locations`.`ta` AS `ta`, `locations`.`ctrysn` AS `ctrysn`, `locations`.`ctryi2` AS `ctryi2`, `locations`.`ctryi3` AS `ctryi3`, `locations`.`la` AS `la`, `locations`.`lo` AS `lo`, `locations`.`d` AS `d`, `locations`.`pc` AS `pc` FROM locations WHERE la = ? AND lo = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Parameter 1 takes `la` and parameter 2 takes `lo`, in the order the WHERE clause names them;
    // both are bound now, before any subscription.
    _statement.bindDouble(_argIndex, la);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lo);
    // Runs the query once for each subscription and emits the first matching row, or an error when
    // no row matches.
    return RxRoom.createSingle(new Callable<Location>() {
      @Override
      public Location call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
          final int _cursorIndexOfShowBothCompositeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "sbcn");
          final int _cursorIndexOfDisplayCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "dcn");
          final int _cursorIndexOfGeographicCompositeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gcn");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn");
          final int _cursorIndexOfTerritoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tn");
          final int _cursorIndexOfTerritoryAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "ta");
          final int _cursorIndexOfCtrysn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctrysn");
          final int _cursorIndexOfCtryi2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi2");
          final int _cursorIndexOfCtryi3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ctryi3");
          final int _cursorIndexOfLa = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
          final int _cursorIndexOfLo = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
          final int _cursorIndexOfDma = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
          final Location _result;
          // With `LIMIT 1`, when several rows share the same two values, only the first row
          // returned is mapped.
          if (_cursor.moveToFirst()) {
            _result = new Location();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpCityCode;
            _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
            _result.setCityCode(_tmpCityCode);
            final Boolean _tmpShowBothCompositeNames;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfShowBothCompositeNames)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfShowBothCompositeNames);
            }
            if (_tmp == null) {
              _tmpShowBothCompositeNames = null;
            } else {
              _tmpShowBothCompositeNames = _tmp != 0;
            }
            _result.setShowBothCompositeNames(_tmpShowBothCompositeNames);
            final String _tmpDisplayCompositeName;
            _tmpDisplayCompositeName = _cursor.getString(_cursorIndexOfDisplayCompositeName);
            _result.setDisplayCompositeName(_tmpDisplayCompositeName);
            final String _tmpGeographicCompositeName;
            _tmpGeographicCompositeName = _cursor.getString(_cursorIndexOfGeographicCompositeName);
            _result.setGeographicCompositeName(_tmpGeographicCompositeName);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            _result.setStationName(_tmpStationName);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            _result.setCityName(_tmpCityName);
            final String _tmpTerritoryName;
            _tmpTerritoryName = _cursor.getString(_cursorIndexOfTerritoryName);
            _result.setTerritoryName(_tmpTerritoryName);
            final String _tmpTerritoryAbbreviation;
            _tmpTerritoryAbbreviation = _cursor.getString(_cursorIndexOfTerritoryAbbreviation);
            _result.setTerritoryAbbreviation(_tmpTerritoryAbbreviation);
            final String _tmpCtrysn;
            _tmpCtrysn = _cursor.getString(_cursorIndexOfCtrysn);
            _result.setCtrysn(_tmpCtrysn);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCtryi2);
            _result.setCountry(_tmpCountry);
            final String _tmpCtryi3;
            _tmpCtryi3 = _cursor.getString(_cursorIndexOfCtryi3);
            _result.setCtryi3(_tmpCtryi3);
            final Double _tmpLa;
            // The columns just used for matching are still read back with a NULL check, so the
            // returned Location has boxed values set through setLa and setLo.
            if (_cursor.isNull(_cursorIndexOfLa)) {
              _tmpLa = null;
            } else {
              _tmpLa = _cursor.getDouble(_cursorIndexOfLa);
            }
            _result.setLa(_tmpLa);
            final Double _tmpLo;
            if (_cursor.isNull(_cursorIndexOfLo)) {
              _tmpLo = null;
            } else {
              _tmpLo = _cursor.getDouble(_cursorIndexOfLo);
            }
            _result.setLo(_tmpLo);
            final String _tmpDma;
            _tmpDma = _cursor.getString(_cursorIndexOfDma);
            _result.setDma(_tmpDma);
            final String _tmpPostalCode;
            _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            _result.setPostalCode(_tmpPostalCode);
          } else {
            _result = null;
          }
          // No matching row ends in EmptyResultSetException, never in a null Location, which is
          // the same rule as in `findByLocationId`.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement that holds the two bound values is released only when this callable is
        // garbage collected.
        _statement.release();
      }
    });
  }
}
