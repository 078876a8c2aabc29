/*
 * Reconciles the local communication store with the server for the current user, and lets other
 * code wait for that. sync runs at most once until reset. It fetches communications and sorts each
 * one into an insert, update or delete list by matching ids against the local copies. It then
 * applies the lists, marks completion and releases the waiting callbacks. whenSynced answers at
 * once or queues the callback until a fetch succeeds or fails. reset, called from the logout
 * teardown, restores the starting state.
 */
package net.solnofen.android.helpers;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;

public class CommunicationSyncManager {

    private static CommunicationSyncManager instance;
    private AtomicBoolean syncComplete = new AtomicBoolean(false);
    /**
     * Holds the callbacks waiting for the sync. They are drained on success, on failure, and by
     * whenSynced once the sync is complete. Adding the same callback object twice keeps one entry.
     */
    private Set<ResponseCallback<Void>> pendingCallbacks = new HashSet<>();
    /**
     * Becomes false on the first sync that finds a user, even if that fetch later fails. Further
     * sync calls then do nothing until reset.
     */
    private boolean canSync = true;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized CommunicationSyncManager getInstance() {
        if (instance == null) {
            instance = new CommunicationSyncManager();
        }

        return instance;
    }

    private CommunicationSyncManager() {

    }

    /**
     * Synchronized so that two concurrent calls cannot both pass the canSync check and start two
     * fetches.
     */
    public synchronized void sync(final Context context) {
        if (!canSync) {
            return;
        }

        // May block while the session loads the user. With no user the method returns and canSync
        // stays true, so a later call can try again.
        User user = SessionManager.getInstance().getCurrentUser(context);
        if (user == null) {
            return;
        }

        canSync = false;

        final CommunicationRepository repository = CommunicationRepository.getInstance(context);
        repository.fetchSince(user.getUserID(), null, new ResponseCallback<CommunicationResponse[]>() {
            @Override
            public void onSuccess(CommunicationResponse[] communications) {
                List<CommunicationResponse> localCommunications = repository.getAllCommunications();
                List<CommunicationResponse> deleteCommunications = new ArrayList<>();
                List<CommunicationResponse> updateCommunications = new ArrayList<>();
                List<CommunicationResponse> insertCommunications = new ArrayList<>();

                LongSparseArray<CommunicationResponse> localCommunicationsById = new LongSparseArray<>();
                for (CommunicationResponse communication : localCommunications) {
                    localCommunicationsById.put(communication.getId(), communication);
                }

                long lastFetched = SharedPrefManager.getInstance(context).getCommunicationLastFetch();

                // When the stored last-fetch value equals 1, the response is treated as the
                // complete set. Example: local ids 1, 2, 3 and fetched 1 (same updated value), 2
                // (deleted), 4. This deletes 2, inserts 4, leaves 1 alone, and deletes 3 because 3
                // was not fetched. Any other stored value merges only what was fetched, so 3 would
                // stay.
                if (lastFetched == 1L) {
                    // collect fetched ids
                    Set<Long> ids = new HashSet<>();
                    if (communications != null) {
                        for (CommunicationResponse communication : communications) {
                            ids.add(communication.getId());
                            CommunicationResponse localCommunication = localCommunicationsById.get(communication.getId().longValue());

                            // A deleted row is removed only if it exists locally. A deleted row
                            // unknown locally is ignored rather than inserted.
                            if (communication.getDeleted()) {
                                if (localCommunication != null)
                                    deleteCommunications.add(communication);
                            } else if (localCommunication != null) {
                                // Updates only when the updated values differ, so unchanged rows
                                // cause no writes.
                                if (!localCommunication.getUpdated().equals(communication.getUpdated())) {
                                    updateCommunications.add(communication);
                                }
                            } else {
                                insertCommunications.add(communication);
                            }
                        }
                    }

                    // existing communications with ids not fetched, should be deleted as well
                    for (CommunicationResponse communication : localCommunications) {
                        // The id set includes fetched rows marked deleted, so a row already queued
                        // for deletion above is not queued a second time.
                        if (!ids.contains(communication.getId())) {
                            deleteCommunications.add(communication);
                        }
                    }
                } else if (communications != null) {
                    // Incremental mode uses the same classification, but local rows missing from
                    // the response are kept.
                    for (CommunicationResponse communication : communications) {
                        CommunicationResponse localCommunication = localCommunicationsById.get(communication.getId().longValue());

                        if (communication.getDeleted()) {
                            if (localCommunication != null)
                                deleteCommunications.add(communication);
                        } else if (localCommunication != null) {
                            if (!localCommunication.getUpdated().equals(communication.getUpdated())) {
                                updateCommunications.add(communication);
                            }
                        } else {
                            insertCommunications.add(communication);
                        }
                    }
                }

                repository.saveAll(insertCommunications.toArray(new CommunicationResponse[0]));
                repository.updateAll(updateCommunications.toArray(new CommunicationResponse[0]));
                repository.delete(deleteCommunications.toArray(new CommunicationResponse[0]));

                // Marked complete before notifying, so a whenSynced call made from inside a
                // callback runs at once instead of being queued. The waiters are taken out of the
                // set first, so such a call finds none left to notify again.
                syncComplete.set(true);

                List<ResponseCallback<Void>> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (ResponseCallback<Void> callback : callbacks) {
                    if (callback != null) callback.onSuccess(null);
                }
            }

            // On failure, waiters get onFail with a null error and are dropped. syncComplete stays
            // false and canSync stays false, so no retry happens until reset.
            @Override
            public void onFail(RestError error) {
                List<ResponseCallback<Void>> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (ResponseCallback<Void> callback : callbacks) {
                    if (callback != null) callback.onFail(null);
                }
            }
        });
    }

    /**
     * Not synchronized with sync. If the sync already completed, the callback runs at once on the
     * caller's thread. Otherwise it waits in the set until the fetch's success or failure handler
     * runs.
     */
    public void whenSynced(ResponseCallback<Void> callback) {
        if (syncComplete.get()) {
            callback.onSuccess(null);

            // Also flushes any callbacks still queued; each gets onSuccess once and is then
            // removed.
            List<ResponseCallback<Void>> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (ResponseCallback<Void> _callback : callbacks) {
                if (_callback != null) _callback.onSuccess(null);
            }
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Drops queued callbacks without notifying them, and lets the next sync call fetch again.
     */
    public void reset() {
        syncComplete.set(false);
        canSync = true;
        pendingCallbacks.clear();
    }

}
