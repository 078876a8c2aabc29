/*
 * Keeps the local database of communications in step with the server. Network calls go through
 * OauthRequest subclasses whose onSuccess casts the untyped result and passes it to a typed
 * handler. That handler usually writes the result through save before handing it to the caller's
 * callback. Reads and writes go straight to the CommunicationDao on the calling thread, and the
 * liked-profile queries also pass the ID of the user SessionManager reports as current.
 */
package net.solnofen.android.repository;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.dao.CommunicationDao;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.CommunicationResponse;

public class CommunicationRepository extends Repository<CommunicationResponse, Long> {
    /**
     * Process-wide instance; it keeps only the application context, so no activity is retained.
     */
    private static CommunicationRepository instance;

    private Context appContext;

    private CommunicationDao communicationDao;

    /**
     * Double-checked creation: the first caller's context decides which application context and
     * DAO the instance uses, and later contexts are ignored.
     */
    public static CommunicationRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CommunicationRepository.class) {
                if (instance == null) {
                    instance = new CommunicationRepository();
                    instance.appContext = context.getApplicationContext();
                    instance.communicationDao = AppDatabase.getInstance(context.getApplicationContext()).communicationDao();
                }
            }
        }

        return instance;
    }

    public List<CommunicationResponse> getAllCommunications() {
        String userID = SessionManager.getInstance().getCurrentUser(appContext).getUserID();
        return communicationDao.getAll();
    }

    /**
     * Passes the current user's ID, with limit and startFrom, straight to the DAO for paging.
     */
    public List<CommunicationResponse> getLikedProfiles(int limit, long startFrom) {
        String userID = SessionManager.getInstance().getCurrentUser(appContext).getUserID();
        return communicationDao.findProfilesLikedUser(userID, limit, startFrom);
    }

    /** Find a single communication by id */
    @Override
    public CommunicationResponse findById(Long id) {
        return communicationDao.findById(id);
    }

    public CommunicationResponse findByUserId(String userId) {
        return communicationDao.findCommunicationByUserID(userId);
    }

    @Override
    @Deprecated
    public void fetchById(final Long id, final ResponseCallback<CommunicationResponse> callback) {
        new OauthRequest(RestEndpoint.GET_SINGLE_COMMUNICATION, Request.Method.GET, appContext, null, String.valueOf(id)) {
            public void handleResponse(CommunicationResponse response) {
                save(response);

                callback.onSuccess(response);
            }

            @Override
            public void onFail(RestError e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommunicationResponse) o);
            }
        }.execute();
    }

    /**
     * Requests conversations with the stored last-fetch time as the request value and passes the
     * returned array to the callback; nothing is written to the database here.
     */
    public void fetchSince(String unreadMessageId, LoadingView loadingView, final ResponseCallback<CommunicationResponse[]> callback) {
        long commFetchUnix = SharedPrefManager.getInstance(appContext).getCommunicationLastFetch();
        // Captured before the request is sent, so the stored mark is the send time in
        // milliseconds, not the time of the reply.
        final long now = System.currentTimeMillis();

        new OauthRequest(RestEndpoint.USER_CONVERSATIONS, Request.Method.GET, appContext, loadingView, String.valueOf(commFetchUnix)) {
            public void handleData(CollectionData<CommunicationResponse> data) {
                callback.onSuccess(data.getDataArray());

                // The mark advances only after the callback returns. If saving it throws, the
                // exception is swallowed and the old mark stays in place.
                try {
                    SharedPrefManager.getInstance(appContext).saveCommunicationLastFetch(now);
                } catch (Exception e) {}
            }

            @Override
            public void onFail(RestError e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(Object o) {
                handleData((CollectionData) o);
            }
        }.execute();
    }

    /**
     * Reads only local storage and makes no network request.
     */
    public void fetchByUserId(String userId, ResponseCallback<CommunicationResponse> callback) {
        final CommunicationResponse communicationResponse = findByUserId(userId);
        if (communicationResponse != null) {
            callback.onSuccess(communicationResponse);
        }
    }

    /**
     * Reacting to the current user's own ID fails at once with a null error and sends nothing.
     * Otherwise the target ID and the enum name of the reaction are posted. The reply is marked
     * read and stored before the optional callback sees it.
     */
    public void react(final String userTo, UserReaction reaction, LoadingView loadingView, final ResponseCallback<CommunicationResponse> callback) {
        // Reacting to oneself is not allowed.

        if (userTo.equals(SessionManager.getInstance().getCurrentUser(appContext).getUserID())) {
            if (callback != null) {
                callback.onFail(null);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("to", userTo);
            params.put("reaction", reaction.name());

            OauthRequest request = new OauthRequest(params, RestEndpoint.REACT_PERSON, Request.Method.POST, appContext, loadingView) {
                public void handleResponse(final CommunicationResponse response) {
                    // Set before save, so the stored copy carries the read flag.
                    response.setReadByUser(true);
                    CommunicationRepository.this.save(response);

                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFail(RestError e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    handleResponse((CommunicationResponse) o);
                }
            };

            request.execute();
        }
    }

    protected void insert(CommunicationResponse communicationResponse) {
        communicationDao.insertAll(communicationResponse);
    }

    public void updateAll(CommunicationResponse[] communicationResponse) {
        communicationDao.updateAll(communicationResponse);
    }

    public List<CommunicationResponse> getConversations() {
        String userID = SessionManager.getInstance().getCurrentUser(appContext).getUserID();
        return communicationDao.getConversationsWithMatches();
    }

    public List<CommunicationResponse> getLikedByUser(int limit, long startFrom) {
        String userID = SessionManager.getInstance().getCurrentUser(appContext).getUserID();
        return communicationDao.findProfilesLikedByUser(userID, limit, startFrom);
    }

    public void update(CommunicationResponse communicationResponse) {
        communicationDao.update(communicationResponse);
    }

    public void delete(CommunicationResponse... communicationResponses) {
        communicationDao.deleteAll(communicationResponses);
    }

    /**
     * Counts whatever the DAO treats as unread; react marks its reply read before storing it.
     */
    public int getUnreadCount() {
        return communicationDao.getUnreadCommunicationCount();
    }

    /**
     * Chooses insert or update by looking up the response's ID: a new ID is inserted, and a known
     * one goes through update.
     */
    public void save(CommunicationResponse communicationResponse) {
        CommunicationResponse communication = communicationDao.findById(communicationResponse.getId());

        if (communication == null) {
            insert(communicationResponse);
        } else {
            update(communicationResponse);
        }
    }

    /**
     * A null array is ignored; each element costs its own lookup and write.
     */
    public void saveAll(CommunicationResponse[] communicationResponses) {
        if (communicationResponses != null) {
            for (CommunicationResponse communicationResponse : communicationResponses) {
                save(communicationResponse);
            }
        }
    }
}
