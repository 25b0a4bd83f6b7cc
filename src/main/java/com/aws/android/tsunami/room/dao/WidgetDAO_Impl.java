/*
 * Implements the widget data access interface over a Room database, mapping `Widget` objects to
 * rows of the `widgets` table (`id`, `widgetId`, `locationId`, `isFML`). The constructor builds
 * the insert, update and delete statements once, and the public methods reuse them for the life of
 * this object. Writes run inside a database transaction and are wrapped in RxJava `Single` or
 * `Completable` values. Reads turn each cursor row into a new `Widget`. Nothing touches the
 * database until a returned value is subscribed, and each subscription runs the work again.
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

import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetDAO_Impl implements WidgetDAO {
  // Database that all statements and transactions below run against; it is passed in once and
  // shared by every method.
  private final RoomDatabase __db;

  // Used only by `insert`: rows that break a table constraint are skipped instead of raising an
  // error.
  private final EntityInsertionAdapter<Widget> __insertionAdapterOfWidget;

  // Used only by `insertAll`: a constraint conflict aborts the statement with an exception, so the
  // batch fails.
  private final EntityInsertionAdapter<Widget> __insertionAdapterOfWidget_1;

  private final EntityDeletionOrUpdateAdapter<Widget> __updateAdapterOfWidget;

  // Shared delete statement: it is acquired per call and released afterwards, so concurrent calls
  // do not reuse one bound statement.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WidgetDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWidget = new EntityInsertionAdapter<Widget>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` sends an id of 0 as NULL and any other id unchanged. For example, id 0
        // binds NULL and id 7 binds 7.
        return "INSERT OR IGNORE INTO `widgets` (`id`,`widgetId`,`locationId`,`isFML`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.widgetId);
        if (value.locationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.locationId);
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers below map any nonzero value back to true.
        final int _tmp;
        _tmp = value.isFML ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfWidget_1 = new EntityInsertionAdapter<Widget>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `widgets` (`id`,`widgetId`,`locationId`,`isFML`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.widgetId);
        if (value.locationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.locationId);
        }
        final int _tmp;
        _tmp = value.isFML ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__updateAdapterOfWidget = new EntityDeletionOrUpdateAdapter<Widget>(__db) {
      @Override
      public String createQuery() {
        // Every column, `id` included, is rewritten on the row whose `id` matches the entity's. A
        // widget whose id has no row changes nothing and raises no error.
        return "UPDATE OR ABORT `widgets` SET `id` = ?,`widgetId` = ?,`locationId` = ?,`isFML` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.widgetId);
        if (value.locationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.locationId);
        }
        final int _tmp;
        _tmp = value.isFML ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The fifth parameter is the WHERE key. It binds the same `id` as the first, so the row
        // keeps its key.
        stmt.bindLong(5, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgets WHERE widgetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgets";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> insert(final Widget model) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert runs in its own transaction. Without `setTransactionSuccessful` before
        // `endTransaction`, the row would be rolled back.
        __db.beginTransaction();
        try {
          // Returns the new row id. For an ignored conflicting row, Android's insert returns -1,
          // so callers see -1 rather than an error.
          Long _result_1 = __insertionAdapterOfWidget.insertAndReturnId(model);
          __db.setTransactionSuccessful();
          return _result_1;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertAll(final Widget... models) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // All models are inserted in one transaction. If any row conflicts, the exception skips
          // `setTransactionSuccessful`, so `endTransaction` rolls back the rows already inserted
          // in this call. An empty array commits nothing.
          __insertionAdapterOfWidget_1.insert(models);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final Widget... models) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Each model is updated by its `id` inside one transaction, so a failure on any model
          // undoes the earlier updates in the same call.
          __updateAdapterOfWidget.handleMultiple(models);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final int wid) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The `widgetId` is bound before the transaction opens. Releasing the statement in
        // `finally` returns it for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, wid);
        __db.beginTransaction();
        try {
          // Removes every row with this `widgetId`, which may be zero, one or several rows. A
          // missing id still completes normally.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Clears the whole table in one transaction. The `finally` block below ends the
          // transaction, then releases the shared statement.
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

  @Override
  public Single<List<Widget>> getAll() {
    final String _sql = "SELECT `widgets`.`id` AS `id`, `widgets`.`widgetId` AS `widgetId`, `widgets`.`locationId` AS `locationId`, `widgets`.`isFML` AS `isFML` FROM widgets";
    // The query is acquired when `getAll` is called, not when the Single is subscribed. It is kept
    // until the callable's `finalize` runs, so one returned Single can be subscribed more than
    // once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Widget>>() {
      @Override
      public List<Widget> call() throws Exception {
        // `getColumnIndexOrThrow` fails fast if the result lacks an expected column, rather than
        // reading from a wrong index.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfIsFML = CursorUtil.getColumnIndexOrThrow(_cursor, "isFML");
          // The list is sized from the cursor's row count. An empty table yields an empty list,
          // not an error.
          final List<Widget> _result_1 = new ArrayList<Widget>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Widget _item;
            _item = new Widget();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
            _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFML);
            _item.isFML = _tmp != 0;
            _result_1.add(_item);
          }
          return _result_1;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query only when this callable is garbage collected, because every
      // subscription may need the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Widget> findByWidgetId(final int widgetId) {
    // `LIMIT 1` means that if several rows share a `widgetId`, only the first one SQLite returns
    // is mapped.
    final String _sql = "SELECT `widgets`.`id` AS `id`, `widgets`.`widgetId` AS `widgetId`, `widgets`.`locationId` AS `locationId`, `widgets`.`isFML` AS `isFML` FROM widgets WHERE widgetId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once here, so every subscription looks up the same `widgetId`.
    _statement.bindLong(_argIndex, widgetId);
    return RxRoom.createSingle(new Callable<Widget>() {
      @Override
      public Widget call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfIsFML = CursorUtil.getColumnIndexOrThrow(_cursor, "isFML");
          final Widget _result_1;
          if(_cursor.moveToFirst()) {
            _result_1 = new Widget();
            _result_1.id = _cursor.getInt(_cursorIndexOfId);
            _result_1.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
            _result_1.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFML);
            _result_1.isFML = _tmp != 0;
          } else {
            _result_1 = null;
          }
          // No matching row becomes an `EmptyResultSetException` that names the SQL, so a Single
          // never emits null and the subscriber receives an error instead.
          if (_result_1 == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result_1;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Widget>> findByLocationId(final String locationId) {
    final String _sql = "SELECT `widgets`.`id` AS `id`, `widgets`.`widgetId` AS `widgetId`, `widgets`.`locationId` AS `locationId`, `widgets`.`isFML` AS `isFML` FROM widgets WHERE locationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null `locationId` binds SQL NULL. In SQL, `locationId = NULL` is never true, so this
    // returns an empty list, even for rows whose `locationId` is NULL.
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    return RxRoom.createSingle(new Callable<List<Widget>>() {
      @Override
      public List<Widget> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfIsFML = CursorUtil.getColumnIndexOrThrow(_cursor, "isFML");
          final List<Widget> _result_1 = new ArrayList<Widget>(_cursor.getCount());
          // Each row becomes a new `Widget` with the same field mapping as `getAll`. The list
          // keeps the cursor's order.
          while(_cursor.moveToNext()) {
            final Widget _item;
            _item = new Widget();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
            _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFML);
            _item.isFML = _tmp != 0;
            _result_1.add(_item);
          }
          return _result_1;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query acquired in `findByLocationId` once this callable is no longer
        // reachable, as in the other read methods.
        _statement.release();
      }
    });
  }
}
