/*
 * Stores and fetches chat messages for each communication. fetchMessages downloads a page from the
 * server, returns it to the caller and writes it to the MessageDao in the background. The local
 * read methods serve pages of 20 from the database. sendMessage posts a new message and records
 * the updated communication through CommunicationRepository.
 */
package net.solnofen.android.repository;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;

import java.util.List;
import java.util.Map;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.dao.MessageDao;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.BaseResponse;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.MessageResponse;

/**
 * Extends the raw Repository type, so the overridden findById and fetchById take Object and cast
 * it to Long; any other ID type fails with a ClassCastException.
 */
public class MessageRepository extends Repository {
    private static MessageRepository instance;

    private Context appContext;

    private MessageDao messageDao;

    public static MessageRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageRepository.class) {
                if (instance == null) {
                    instance = new MessageRepository();
                    instance.appContext = context.getApplicationContext();
                    instance.messageDao = AppDatabase.getInstance(context.getApplicationContext()).messageDao();
                }
            }
        }

        return instance;
    }

    public List<MessageResponse> getMessages(final Long communicationId) {
        // Both reads pass a fixed page size of 20; getMessagesBefore also passes the before
        // timestamp to the DAO.
        return messageDao.getByCommunicationID(communicationId, 20);
    }

    public List<MessageResponse> getMessagesBefore(Long communicationId, Long before) {
        return messageDao.getByCommunicationID(communicationId, before, 20);
    }

    @Override
    public BaseResponse findById(Object id) {
        return findMessageById((Long) id);
    }

    /**
     * The before timestamp goes through String.valueOf, so a null value is sent as the text null.
     */
    public void fetchMessages(final long communicationId, final Long before, LoadingView loadingView, final ResponseCallback<CollectionData<MessageResponse>> callback) {
        String[] params = new String[]{
                String.valueOf(communicationId),
                String.valueOf(before)
        };

        new OauthRequest(RestEndpoint.CONVERSATION_MESSAGES, Request.Method.GET, appContext, loadingView, params) {
            public void handleData(CollectionData<MessageResponse> data) {
                // The callback runs right after the background write is queued, so a database read
                // made inside it may not see these messages yet.
                saveMessages(communicationId, data.getDataArray());
                callback.onSuccess(data);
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
     * Runs on AsyncTask's shared serial executor, so writes from successive calls are applied in
     * order. Each message is stamped with communicationId before it is inserted, and a null array
     * writes nothing.
     */
    public void saveMessages(final long communicationId, final MessageResponse[] messages) {
        // Write to the database on a background thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (messages != null) {
                    for (final MessageResponse message : messages) {
                        message.setCommunicationId(communicationId);
                        insert(message);
                    }
                }
            }
        });
    }

    public void insert(MessageResponse messageResponse) {
        messageDao.insertAll(messageResponse);
    }

    public MessageResponse findMessageById(Long id) {
        return null;
    }

    public void fetchById(Long id, ResponseCallback<MessageResponse> callback) {
    }

    @Override
    public void fetchById(Object communicationId, ResponseCallback callback) {
        // The cast makes the call resolve to the Long overload rather than to this method again.
        fetchById((Long)communicationId, callback);
    }

    /**
     * A reply counts as success only when it is non-null and has an ID; otherwise the callback
     * gets a new RestError() instead of an error from the server.
     */
    public void sendMessage(Map<String, String> params, LoadingView loadingView, final ResponseCallback<CommunicationResponse> callback) {
        OauthRequest request = new OauthRequest(params, RestEndpoint.SEND_MESSAGE, Request.Method.POST, appContext, loadingView) {
            public void handleResponse(final CommunicationResponse response) {
                if (response != null && response.getId() != null) {
                    response.setReadByUser(true);
                    // Uses update rather than save, so no lookup or insert is done for the
                    // communication; the reply is marked read first.
                    CommunicationRepository.getInstance(appContext).update(response);

                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(new RestError());
                    }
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
