/*
 * Room queries over the user table, returning its rows as UserResponse objects keyed by a String
 * id.
 */
package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import net.solnofen.android.rest.domain.response.UserResponse;

@Dao
public interface UserDao extends  BaseDao<UserResponse, String> {

    @Query("SELECT * FROM user")
    List<UserResponse> getAll();

    @Query("SELECT * FROM user WHERE id IN (:id)")
    List<UserResponse> loadAllByIds(int[] id);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM user WHERE id = (:id)")
    UserResponse findById(String id);

    @Query("DELETE FROM user")
    void truncate();
}
