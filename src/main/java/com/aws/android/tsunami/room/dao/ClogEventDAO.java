/*
 * Declares the operations on the events table as RxJava results, so nothing touches the database
 * until the returned Completable or Single is subscribed. insert skips a row whose id already
 * exists.
 */
package com.aws.android.tsunami.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.aws.android.tsunami.room.entities.ClogEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface ClogEventDAO {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(ClogEvent clogEvent);

    @Query("DELETE FROM events WHERE id = :id")
    Completable delete(int id);

    @Query("DELETE FROM events")
    Completable deleteAll();

    @Query("SELECT * FROM events")
    Single<List<ClogEvent>> getAll();
}
