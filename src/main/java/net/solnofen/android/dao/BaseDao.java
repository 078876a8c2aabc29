package net.solnofen.android.dao;

import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Update;

/**
 * TypeParameters T is the return type of Query and ID is the Paramter of the @Query("...(:id)") function
 */
public interface BaseDao<T, ID> {

    /**
     * Varargs lets callers pass one entity or many; Room also accepts an empty call.
     */
    @Insert
    void insertAll(T... t);

    @Delete
    void deleteAll(T... t);

    /**
     * Room matches rows by primary key; a missing key updates nothing.
     */
    @Update
    void update(T t);

    @Update
    void updateAll(T... t);

}
