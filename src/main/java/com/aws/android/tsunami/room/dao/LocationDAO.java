/*
 * Declares the reads and writes of the locations table, all as RxJava types that run on
 * subscription. getAll emits again whenever the table changes, while getLocations reads once. The
 * single-row finders emit an error instead of a value when no row matches. insert skips a
 * conflicting id, but insertAll uses the default strategy and fails on one.
 */
package com.aws.android.tsunami.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.aws.android.tsunami.room.entities.Location;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface LocationDAO {

    @Query("SELECT * FROM locations")
    Flowable<List<Location>> getAll();

    @Query("SELECT * FROM locations")
    Single<List<Location>> getLocations();

    @Query("SELECT * FROM locations WHERE locationId = :lid LIMIT 1")
    Single<Location> findByLocationId(String lid);

    /**
     * Matches by exact equality on the stored REAL values, so a coordinate that differs in its
     * last digit finds no row.
     */
    @Query("SELECT * FROM locations WHERE la = :lat AND lo = :lon LIMIT 1")
    Single<Location> findByLocationLatLong(double lat, double lon);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(Location location);

    @Insert
    Completable insertAll(Location... locations);

    @Update
    Completable update(Location... locations);

    @Query("DELETE FROM locations WHERE locationId = :locationId")
    Completable delete(String locationId);

    @Query("DELETE FROM locations")
    Completable deleteAll();
}
