/*
 * Room DAO for the answer table that looks rows up by user or by id and deletes one user's rows or
 * all rows. Inserts, updates and deletes by entity come from BaseDao.
 */
package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import net.solnofen.android.rest.domain.response.AnswerResponse;

@Dao
public interface AnswerDao extends  BaseDao<AnswerResponse, Long> {

    @Query("SELECT * FROM answer WHERE userId = (:userId)")
    public List<AnswerResponse> findByUser(String userId);

    /**
     * Room returns null when no row has this id.
     */
    @Query("SELECT * FROM answer WHERE id = (:id)")
    public AnswerResponse findById(Long id);

    @Query("DELETE  FROM answer WHERE userId = (:userId)")
    void deleteAllFromUser(String userId);

    @Query("DELETE FROM answer")
    void truncate();

}
