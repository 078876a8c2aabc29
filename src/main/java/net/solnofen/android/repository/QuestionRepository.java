/*
 * Keeps a local copy of questions fetched in the session's language and posts answers to the
 * server. fetchAll serves the stored questions when there are any and otherwise downloads the full
 * list. Every downloaded question goes through cache, which stamps it with an expiry and inserts
 * or merges it on a background thread. That expiry is what fetchIfFresh in the base class compares
 * against the current time.
 */
package net.solnofen.android.repository;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;

import java.util.Date;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.dao.QuestionDao;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.QuestionResponse;

public class QuestionRepository extends Repository<QuestionResponse, Long> {
    private static volatile QuestionRepository instance;

    private QuestionDao questionDao;

    private Context appContext;

    /**
     * Double-checked creation; the first caller's context fixes the DAO and the application
     * context kept for later requests. The instance is published only once both are set.
     */
    public static QuestionRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (QuestionRepository.class) {
                if (instance == null) {
                    QuestionRepository repository = new QuestionRepository();
                    repository.questionDao = AppDatabase.getInstance(context.getApplicationContext()).questionDao();
                    repository.appContext = context.getApplicationContext();
                    instance = repository;
                }
            }
        }

        return instance;
    }

    /** Find a single question in the database */
    @Override
    public QuestionResponse findById(Long id) {
        return questionDao.findById(id);
    }

    /**
     * Empties the question table through the DAO's truncate, so the next fetchAll goes to the
     * server.
     */
    public void clearAll() {
        questionDao.truncate();
    }

    @Override
    public void fetchById(final Long id, final ResponseCallback<QuestionResponse> callback) {
        // The request carries the ID and getSystemLanguage from SessionManager. The callback runs as
        // soon as the background write is queued, so the row may not be stored yet when it runs.
        new OauthRequest(RestEndpoint.GET_SINGLE_QUESTION, Request.Method.GET, appContext, null, String.valueOf(id), SessionManager.getInstance().getSystemLanguage()) {
            public void handleResponse(QuestionResponse response) {
                cache(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(RestError e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((QuestionResponse) o);
            }
        }.execute();
    }

    /**
     * Reads on the calling thread, ignores loadingView, never calls onFail and passes on whatever
     * findAll returns.
     */
    public void fetchCached(LoadingView loadingView, ResponseCallback<QuestionResponse[]> callback) {
        callback.onSuccess(questionDao.findAll());
    }

    /**
     * Posts the answer and relays the reply; nothing is stored locally.
     */
    public void submitAnswer(AnswerResponse answerResponse, LoadingView loadingView, final ResponseCallback<AnswerResponse> callback) {
        OauthRequest request = new OauthRequest(answerResponse, RestEndpoint.ANSWER_QUESTION, Request.Method.POST, appContext, loadingView) {
            public void handleResponse(AnswerResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(RestError e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((AnswerResponse) o);
            }
        };

        request.execute();
    }

    protected void insert(QuestionResponse questionResponse) {
        questionDao.insertAll(questionResponse);
    }

    /** Fetch all questions from the server */
    public void fetchRemote(LoadingView loadingView, final ResponseCallback<QuestionResponse[]> callback) {
        // Each question is queued for caching, and the whole array goes to the callback at once,
        // before those writes finish.
        OauthRequest request = new OauthRequest(RestEndpoint.GET_QUESTIONS, Request.Method.GET, appContext, loadingView, SessionManager.getInstance().getSystemLanguage()) {
            public void handleData(CollectionData<QuestionResponse> data) {
                for (QuestionResponse question : data.getDataArray()) {
                    QuestionRepository.getInstance(appContext).cache(question);
                }

                callback.onSuccess(data.getDataArray());
            }

            @Override
            public void onFail(RestError e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(Object o) {
                handleData((CollectionData) o);
            }
        };

        request.execute();
    }

    protected void update(QuestionResponse questionResponse) {
        questionDao.update(questionResponse);
    }

    /** Fetch all questions. Try from DB otherwise fetch from endpoint */
    @Override
    public void fetchAll(final LoadingView loadingView, final ResponseCallback<QuestionResponse[]> callback) {
        // Cache-first: a null or empty local result falls through to fetchRemote with the same
        // loading view and callback.
        fetchCached(loadingView, new ResponseCallback<QuestionResponse[]>() {
            public void handleResponses(QuestionResponse[] responses) {
                if (responses != null && responses.length != 0) {
                    callback.onSuccess(responses);
                } else {
                    fetchRemote(loadingView, callback);
                }
            }

            @Override
            public void onFail(RestError e) {

            }

            @Override
            public void onSuccess(QuestionResponse[] responses) {
                handleResponses(responses);
            }
        });
    }

    public void cache(final QuestionResponse question) {
        // Write to the database on a background thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                QuestionResponse dbQuestion = questionDao.findById(question.getId());
                // getMaxExpiry is treated as milliseconds counted from the moment the write runs.
                // For example, a value of 3600000 written at time T gives an expiry of T plus one
                // hour.
                Date maxExpiry = new Date(System.currentTimeMillis() + question.getMaxExpiry());
                question.setCacheExpiry(maxExpiry);

                // A new ID is inserted as received. For a known ID, the stored object takes the
                // new values through updateValues, and that object is written back.
                if (dbQuestion == null) {
                    QuestionRepository.this.insert(question);
                } else {
                    dbQuestion.updateValues(question);
                    QuestionRepository.this.update(dbQuestion);
                }
            }
        });

    }
}
