package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import net.solnofen.android.rest.domain.response.QuestionResponse;

/**
 * Room DAO for the `questions` table. Its rows are keyed by the question's Long id.
 */
@Dao
public interface QuestionDao extends BaseDao<QuestionResponse, Long> {

    @Query("SELECT * FROM questions")
    QuestionResponse[] findAll();

    @Insert
    void insertAll(QuestionResponse... questions);

    @Query("DELETE FROM questions")
    void truncate();

    @Delete
    void deleteQuestion(QuestionResponse question);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM questions WHERE id = (:id)")
    QuestionResponse findById(long id);
}
