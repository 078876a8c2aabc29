/*
 * Room DAO for the image table, keyed by String ids, that looks up images by user or id and
 * removes all of one user's images.
 */
package net.solnofen.android.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import net.solnofen.android.rest.domain.response.ImageResponse;

@Dao
public interface ImageDao extends BaseDao<ImageResponse, String> {

    @Query("SELECT * FROM image WHERE userId = (:userId)")
    public List<ImageResponse> findByUser(String userId);

    /**
     * Returns null when no image has this id.
     */
    @Query("SELECT * FROM image WHERE id = (:id)")
    public ImageResponse findById(String id);

    @Query("DELETE  FROM image WHERE userId = (:userId)")
    void deleteAllFromUser(String userId);

}
