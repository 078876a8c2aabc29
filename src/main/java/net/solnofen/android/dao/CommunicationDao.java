/*
 * Room DAO for the communication table. Each row pairs a starter and a counter user, with one
 * reaction from each side. The profile-like queries page through rows by id, newest first. The
 * conversation queries leave out any row where either side reported the other, and keep only rows
 * that have a message or a match.
 */
package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import net.solnofen.android.rest.domain.response.CommunicationResponse;

@Dao
public interface CommunicationDao extends  BaseDao<CommunicationResponse, Long> {

    /**
     * Returns all rows, lowest id first, with no filtering on reactions.
     */
    @Query("SELECT * FROM communication ORDER BY id ASC")
    List<CommunicationResponse> getAll();

    @Query("SELECT * FROM communication WHERE id = (:id)")
    CommunicationResponse findById(Long id);

    /**
     * Returns the row where the id is either participant. If several rows match, Room returns the
     * first one; it returns null if none match.
     */
    @Query("SELECT * FROM communication WHERE starter = (:id) or counter = (:id) ")
    CommunicationResponse findCommunicationByUserID(String id);

    /**
     * The id < startFrom bound covers both branches, paging by id descending with pageSize rows.
     */
    @Query("SELECT * FROM communication WHERE  id < (:startFrom) and ((starter = (:userID) and starterReaction='LIKE' and (counterReaction is NULL or counterReaction!='REPORT')) or (counter = (:userID) and counterReaction='LIKE' and (starterReaction is NULL or starterReaction!='REPORT'))) order by id DESC LIMIT (:pageSize)")
    List<CommunicationResponse> findProfilesLikedByUser(String userID, int pageSize, long startFrom);

    /**
     * Same grouping: the startFrom bound covers both branches, paging by id descending with
     * pageSize rows.
     */
    @Query("SELECT * FROM communication WHERE id < (:startFrom) and  ((starter != (:userID) and starterReaction='LIKE' and (counterReaction is NULL or counterReaction!='REPORT')) or (counter != (:userID) and counterReaction='LIKE' and (starterReaction is NULL or  starterReaction!='REPORT'))) order by id DESC LIMIT (:pageSize)")
    List<CommunicationResponse> findProfilesLikedUser(String userID, int pageSize, long startFrom);

    /**
     * The oldest updated row comes first. A row with no messages stays hidden until isMatch is 1.
     */
    @Query("SELECT * FROM communication WHERE (starterReaction is NULL or starterReaction!='REPORT') and (counterReaction is NULL or counterReaction!='REPORT') and (lastMessager is not NULL or isMatch = 1) order by updated ASC")
    List<CommunicationResponse> getConversationsWithMatches();

    /**
     * Uses the same filter as getConversationsWithMatches plus isReadByUser = 0, so the count
     * equals the unread rows of that list.
     */
    @Query("SELECT COUNT(id) FROM communication WHERE isReadByUser = 0 and (starterReaction is NULL or starterReaction!='REPORT') and (counterReaction is NULL or counterReaction!='REPORT') and (lastMessager is not NULL or isMatch = 1)")
    int getUnreadCommunicationCount();

    @Query("DELETE FROM communication")
    void truncate();
}
