/*
 * Implements the events table operations on the database it is given. Each method wraps its SQL in
 * a Callable, so the work runs only when the returned Completable or Single is subscribed, on the
 * thread that subscribes. Writes reuse compiled statements held for the life of this object and
 * run inside a database transaction, which also lets the invalidation tracker report the change.
 * The read maps each cursor row to a new ClogEvent.
 */
package com.aws.android.tsunami.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aws.android.tsunami.room.entities.ClogEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ClogEventDAO_Impl implements ClogEventDAO {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ClogEvent> __insertionAdapterOfClogEvent;
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ClogEventDAO_Impl(RoomDatabase database) {
        this.__db = database;
        // nullif turns a bound id of 0 into NULL, so an event with id 0 gets the next
        // AUTOINCREMENT value, while a nonzero id is kept. With OR IGNORE, a nonzero id that
        // already exists keeps the old row and inserts nothing.
        this.__insertionAdapterOfClogEvent = new EntityInsertionAdapter<ClogEvent>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `events` (`id`,`event`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClogEvent value) {
                stmt.bindLong(1, (long) value.id);
                // A null event is bound as SQL NULL, which the nullable column accepts. Android's
                // bindString rejects a null value.
                if (value.event == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.event);
                }
            }
        };
        // Each SharedSQLiteStatement reuses one compiled statement across calls. Every acquire
        // must be paired with a release.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM events WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM events";
            }
        };
    }

    @Override
    public Completable insert(final ClogEvent clogEvent) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The transaction wraps the insert so that ending it notifies observers of the
                // events table. If setTransactionSuccessful is not reached, the finally block
                // rolls the insert back.
                ClogEventDAO_Impl.this.__db.beginTransaction();
                try {
                    ClogEventDAO_Impl.this.__insertionAdapterOfClogEvent.insert(clogEvent);
                    ClogEventDAO_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ClogEventDAO_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable delete(final int id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SupportSQLiteStatement _stmt = ClogEventDAO_Impl.this.__preparedStmtOfDelete.acquire();
                // The id is bound before the transaction starts. Deleting an id that does not
                // exist changes no row and still completes normally.
                _stmt.bindLong(1, id);
                ClogEventDAO_Impl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    ClogEventDAO_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ClogEventDAO_Impl.this.__db.endTransaction();
                    // Releasing in finally returns the shared statement even when the delete
                    // throws, so later calls can reuse it.
                    ClogEventDAO_Impl.this.__preparedStmtOfDelete.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable deleteAll() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SupportSQLiteStatement _stmt = ClogEventDAO_Impl.this.__preparedStmtOfDeleteAll.acquire();
                ClogEventDAO_Impl.this.__db.beginTransaction();
                try {
                    // Removes every row in one statement; on an already empty table it changes
                    // nothing and still completes.
                    _stmt.executeUpdateDelete();
                    ClogEventDAO_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ClogEventDAO_Impl.this.__db.endTransaction();
                    ClogEventDAO_Impl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<ClogEvent>> getAll() {
        // The query is taken from Room's pool once for each getAll call, with zero arguments. The
        // same statement is run again on every subscription to the returned Single.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `events`.`id` AS `id`, `events`.`event` AS `event` FROM events", 0);
        return RxRoom.createSingle(new Callable<List<ClogEvent>>() {
            @Override
            public List<ClogEvent> call() throws Exception {
                Cursor _cursor = DBUtil.query(ClogEventDAO_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
                    // The list is presized to the row count. An empty table yields an empty list
                    // rather than an error.
                    List<ClogEvent> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        ClogEvent _item = new ClogEvent();
                        // Columns are read through the indexes looked up above, so their order in
                        // the SELECT does not matter. A NULL event comes back as null.
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.event = _cursor.getString(_cursorIndexOfEvent);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back only when this Callable is garbage-collected,
                // because each new subscription needs the statement again.
                _statement.release();
            }
        });
    }
}
