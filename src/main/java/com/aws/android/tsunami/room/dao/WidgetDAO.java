/*
 * Declares the widget table operations as RxJava types that run on subscription. insert emits the
 * new row id, or -1 when an existing id makes the ignore strategy skip the row. delete and
 * findByWidgetId match the widgetId column, not the id key.
 */
package com.aws.android.tsunami.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface WidgetDAO {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Single<Long> insert(Widget widget);

    @Insert
    Completable insertAll(Widget... widget);

    @Update
    Completable update(Widget... widget);

    @Query("DELETE FROM widgets WHERE widgetId = :wid")
    Completable delete(int wid);

    @Query("DELETE FROM widgets")
    Completable deleteAll();

    @Query("SELECT * FROM widgets")
    Single<List<Widget>> getAll();

    @Query("SELECT * FROM widgets WHERE locationId = :locationId")
    Single<List<Widget>> findByLocationId(String locationId);

    @Query("SELECT * FROM widgets WHERE widgetId = :wid LIMIT 1")
    Single<Widget> findByWidgetId(int wid);
}
