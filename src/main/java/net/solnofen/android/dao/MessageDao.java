/*
 * Room DAO for stored chat messages. It reads a conversation newest first in pages of count rows,
 * and finds messages sent to or from a user. Entity inserts and updates come from BaseDao, and
 * truncate clears the table.
 */
package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import net.solnofen.android.rest.domain.response.MessageResponse;

@Dao
public interface MessageDao extends  BaseDao<MessageResponse, Long> {

    @Query("SELECT * FROM messages")
    List<MessageResponse> getAll();

    /**
     * Returns the newest count messages of the communication, newest first.
     */
    @Query("SELECT * FROM messages WHERE communicationId = (:id) ORDER BY created DESC LIMIT (:count)")
    List<MessageResponse> getByCommunicationID(Long id, int count);

    /**
     * Fetches the next older page. The created < sinceDate test is strict, so passing the created
     * value of the oldest message already shown skips that message. For example, with sinceDate
     * 1000 and count 30, it returns up to 30 messages created before 1000.
     */
    @Query("SELECT * FROM messages WHERE communicationId = (:id) AND created < (:sinceDate) ORDER BY created DESC LIMIT (:count)")
    List<MessageResponse> getByCommunicationID(Long id, Long sinceDate, int count);

    /**
     * Returns messages where the id is sender or recipient, in no stated order.
     */
    @Query("SELECT * FROM messages WHERE msgTo = (:id) or msgFrom = (:id) ")
    List<MessageResponse> loadAllMessagesBetweenUser(String id);

    @Query("DELETE FROM messages")
    void truncate();

}
