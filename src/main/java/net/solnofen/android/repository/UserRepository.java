/*
 * Keeps user profiles in a Room table behind a bounded in-memory map and wraps the account REST
 * calls. Each network method builds an anonymous OauthRequest, overrides its success and failure
 * hooks to forward to the caller's ResponseCallback, and calls execute. Users returned by
 * fetchById, findPeople and fetchUserStatus go through upsertUser, which writes the table and then
 * the map. findById reads the map first and falls back to the table. The DAO and context are set
 * only inside getInstance, so the repository has to come from there.
 */
package net.solnofen.android.repository;

import android.content.Context;

import com.android.volley.Request;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.dao.UserDao;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.model.User;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AccessTokenResponse;
import net.solnofen.android.rest.domain.response.CollectionDataWithContent;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;

public class UserRepository extends Repository<UserResponse, String> {

    /**
     * Holds the application context set in getInstance. Every OauthRequest and the
     * SharedPrefManager and SessionManager calls receive it.
     */
    private Context context;

    /**
     * In-memory copies keyed by user id, filled only through insertUser and updateUser.
     * ConcurrentHashMap rejects null keys, so ids passed here must be non-null.
     */
    private Map<String, UserResponse> cache = new ConcurrentHashMap<>();

    private UserDao userDao;

    /**
     * volatile lets the unlocked null check in getInstance see a repository whose fields are
     * already set.
     */
    private static volatile UserRepository instance;

    /**
     * Double-checked locking on the class; the first caller's context is only used to reach the
     * application context, so later calls ignore their argument. The instance is published only
     * once its DAO and context are set.
     */
    public static UserRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    UserRepository repository = new UserRepository();
                    repository.userDao = AppDatabase.getInstance(context.getApplicationContext()).userDao();
                    repository.context = context.getApplicationContext();
                    instance = repository;
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an id that is not in the map.
     */
    private UserResponse getCached(String key) {
        return cache.get(key);
    }

    /**
     * Puts the given instance itself into the map, so later changes to that object show through
     * findById.
     */
    private void cacheUser(UserResponse user) {
        UserResponse found = cache.get(user.getId());
        // only known users are refreshed once the cache holds 100 entries
        if (found != null || cache.size() < 100) {
            cache.put(user.getId(), user);
        }
    }

    @Override
    public UserResponse findById(String id) {
        // On a miss the table row is returned but not put into the map, so each later miss for
        // that id queries the table again. The result is null when neither the map nor the table
        // holds the id.
        UserResponse cached = getCached(id);
        if (cached == null) {
            return userDao.findById(id);
        } else {
            return cached;
        }
    }

    /**
     * Empties only the map. Stored rows stay, so findById keeps answering from the table.
     */
    public void clearCache() {
        cache.clear();
    }

    @Override
    public void fetchById(String userId, ResponseCallback<UserResponse> callback) {

        // A GET with the user id as extra argument; the profile is stored via upsertUser before
        // the caller hears about it, so callbacks can read it back through findById.
        OauthRequest<UserResponse> request = new OauthRequest<UserResponse>(RestEndpoint.PUBLIC_PROFILE, Request.Method.GET, context, null, userId) {
            @Override
            public void onSuccess(UserResponse userResponse) {
                handleProfileLoaded(userResponse);
            }

            public void handleProfileLoaded(UserResponse userResponse) {
                // The user is stored before the callback runs. The callback receives the response
                // object as parsed, not the merged row that upsertUser may write for an existing
                // user.
                upsertUser(userResponse);
                callback.onSuccess(userResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    /**
     * POST requests carry the parameter map; the boolean result is passed through untouched.
     */
    public void uploadContacts(final Map<String, String> parameters, final ResponseCallback<Boolean> callback) {
        OauthRequest<Boolean> request = new OauthRequest<Boolean>(parameters, RestEndpoint.CONTACT, Request.Method.POST, context, null) {
            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b) {
                callback.onSuccess(b);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    public void registerWithFacebook(final LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<UserResponse> callback) {
        // The returned user is handed on without being written to the table or the map.
        OauthRequest<UserResponse> request = new OauthRequest<UserResponse>(parameters, RestEndpoint.REGISTER_FB, Request.Method.POST, context, loadingView) {
            @Override
            public void onSuccess(UserResponse userResponse) {
                handleUser(userResponse);
            }

            public void handleUser(UserResponse userResponse) {
                callback.onSuccess(userResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    public void findPeople(LoadingView loadingView, final ResponseCallback<List<UserResponse>> callback) {
        OauthRequest<CollectionDataWithContent<UserResponse>> request = new OauthRequest<CollectionDataWithContent<UserResponse>>(RestEndpoint.FIND_PEOPLE, Request.Method.GET, context, loadingView) {
            @Override
            public void onSuccess(CollectionDataWithContent<UserResponse> content) {
                handleContent(content);
            }

            public void handleContent(CollectionDataWithContent<UserResponse> content) {
                // When the data list is null, nothing is stored and the callback still receives
                // null. An empty list gives onSuccess with an empty list. Each user is upserted
                // separately, with its own table lookup and write.
                if (content.getDataList() != null) {
                    for (UserResponse userResponse : content.getDataList()) {
                        upsertUser(userResponse);
                    }
                }
                callback.onSuccess(content.getDataList());
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    public void fetchUserStatus(final ResponseCallback<UserResponse> callback) {
        // The Firebase Cloud Messaging token from SharedPrefManager is sent as the extra request
        // argument.
        OauthRequest<UserResponse> request = new OauthRequest<UserResponse>(RestEndpoint.USER_STATUS,
                Request.Method.GET, context, null, SharedPrefManager.getInstance(context).getFirebaseCloudMessagingToken()) {

            @Override
            public void onSuccess(UserResponse user) {
                handleResponse(user);
            }

            @Override
            public void onWorkerThreadAfterParse(UserResponse user) {
                // Forwards the parsed user to afterNetworkRequestParsed from the after-parse hook.
                // Storing happens only in onSuccess.
                handleParsed(user);
            }

            public void handleResponse(UserResponse user) {
                upsertUser(user);
                callback.onSuccess(user);
            }

            public void handleParsed(UserResponse user) {
                callback.afterNetworkRequestParsed(user);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }

            @Override
            public void onComplete() {
                // Only this request relays onComplete to the caller.
                callback.onComplete();
            }
        };

        request.execute();
    }

    protected void insertUser(UserResponse user) {
        userDao.insertAll(user);
        cacheUser(user);
    }

    public void signUpWithEmail(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<AccessTokenResponse> callback) {

        OauthRequest<AccessTokenResponse> oauthRequest = new OauthRequest<AccessTokenResponse>(parameters, RestEndpoint.SIGNUPWITHEMAIL, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(AccessTokenResponse accessTokenResponse) {
                // Login, sign-up and recovery hand the token response on untouched. Nothing in
                // this repository stores it.
                handleResponse(accessTokenResponse);
            }

            public void handleResponse(AccessTokenResponse accessTokenResponse) {
                callback.onSuccess(accessTokenResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();
    }

    public void deleteAccount(LoadingView loadingView, final ResponseCallback<Boolean> callback) {

        // Delete and logout use a DELETE request with no parameters.
        OauthRequest<Boolean> request = new OauthRequest<Boolean>(RestEndpoint.DELETE_ACCOUNT, Request.Method.DELETE, context, loadingView) {
            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b) {
                callback.onSuccess(b);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    public void logout(final ResponseCallback<Boolean> callback) {
        OauthRequest<Boolean> request = new OauthRequest<Boolean>(RestEndpoint.LOGOUT, Request.Method.DELETE, context, null) {
            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b) {
                callback.onSuccess(b);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    protected void updateUser(UserResponse user) {
        userDao.update(user);
        cacheUser(user);
    }

    public void loginWithEmail(LoadingView loadingView, Map<String, String> parameters, final ResponseCallback<AccessTokenResponse> callback) {

        OauthRequest<AccessTokenResponse> request = new OauthRequest<AccessTokenResponse>(parameters, RestEndpoint.LOGINWITHEMAIL, Request.Method.POST, context,
                loadingView) {
            @Override
            public void onSuccess(AccessTokenResponse accessTokenResponse) {

                handleResponse(accessTokenResponse);
            }

            public void handleResponse(AccessTokenResponse accessTokenResponse) {
                callback.onSuccess(accessTokenResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }

    /**
     * Writes a user to the table and the map, inserting when no row has the id and merging into
     * the stored row otherwise.
     */
    public void upsertUser(UserResponse userResponse) {
        // Returns early on null so callers can pass a response without checking it.
        if (userResponse == null) {
            return;
        }

        // Checks the table rather than the map, because the map may lack the user or may have been
        // cleared.
        UserResponse existing = userDao.findById(userResponse.getId());

        // The expiry is set to the current time in milliseconds plus maxExpiry. For example, a
        // maxExpiry of 3600000 sets an expiry one hour ahead.
        userResponse.setCacheExpiry(new Date(System.currentTimeMillis() + userResponse.getMaxExpiry()));

        if (existing == null) {
            insertUser(userResponse);
        } else {

            int existingImagesCount = existing.getImages().size();
            int responseImagesCount = userResponse.getImages().size();
            int max = Math.max(existingImagesCount, responseImagesCount);

            // The stored row takes the new values and is the object written and cached. The
            // incoming response is not written directly.
            existing.updateValues(userResponse);

            updateUser(existing);
        }

    }

    public void checkEmailExists(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<Boolean> callback) {
        OauthRequest<Boolean> oauthRequest = new OauthRequest<Boolean>(parameters, RestEndpoint.EMAILEXIST, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(Boolean isExist) {
                handleResult(isExist);
            }

            public void handleResult(Boolean isExist) {

                callback.onSuccess(isExist);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();

    }


    public void downgradeMembership(LoadingView loadingView, final ResponseCallback<String> callback) {
        OauthRequest<String> oauthRequest = new OauthRequest<String>(RestEndpoint.MEMBERSHIP_DOWNGRADE, 1,
                context, loadingView) {
            @Override
            public void onSuccess(String response) {
                handleResult(response);
            }

            public void handleResult(String message) {
                // After server success, the session's current user is marked BASIC before the
                // callback runs. The table and the map are not changed.
                SessionManager.getInstance().getCurrentUser(UserRepository.this.context).setUserType(UserType.BASIC);

                callback.onSuccess(message);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();

    }

    public void forgotPassword(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<Boolean> callback) {
        OauthRequest<Boolean> oauthRequest = new OauthRequest<Boolean>(parameters, RestEndpoint.FORGOTPASSWORD, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(Boolean isPinSent) {
                handleResult(isPinSent);
            }

            public void handleResult(Boolean isPinSent) {

                callback.onSuccess(isPinSent);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();

    }

    public void validatePin(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<Boolean> callback) {
        OauthRequest<Boolean> oauthRequest = new OauthRequest<Boolean>(parameters, RestEndpoint.PINVALIDATE, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(Boolean isValid) {
                handleResult(isValid);
            }

            public void handleResult(Boolean isValid) {
                callback.onSuccess(isValid);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();
    }

    public void recoverPassword(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<AccessTokenResponse> callback) {
        OauthRequest<AccessTokenResponse> oauthRequest = new OauthRequest<AccessTokenResponse>(parameters, RestEndpoint.RECOVERPASSWORD, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(AccessTokenResponse accessTokenResponse) {
                handleResponse(accessTokenResponse);
            }

            public void handleResponse(AccessTokenResponse accessTokenResponse) {
                callback.onSuccess(accessTokenResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        oauthRequest.execute();
    }

    public void updateProfile(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<UserResponse> callback) {
        OauthRequest<UserResponse> oauthRequest = new OauthRequest<UserResponse>(parameters, RestEndpoint.PROFILE_UPDATE, Request.Method.POST,
                context, loadingView) {
            @Override
            public void onSuccess(UserResponse response) {
                handleResponse(response);
            }

            // The updated profile goes to the session and shared preferences only, so findById can
            // still return the older values held in the table or map.
            public void handleResponse(UserResponse userResponse) {
                User authenticatedUser = new User(userResponse);
                SessionManager.getInstance().setCurrentUser(authenticatedUser);
                SharedPrefManager.getInstance(UserRepository.this.context).saveUserData(authenticatedUser);

                // Only this method accepts a null callback, and both the success and failure paths
                // check for it.
                if (callback != null) {
                    callback.onSuccess(userResponse);
                }
            }

            @Override
            public void onFail(RestError restError) {
                if (callback != null) {
                    callback.onFail(restError);
                }
            }
        };
        oauthRequest.execute();

    }

    public void loginWithFacebookToken(LoadingView loadingView, final Map<String, String> parameters, final ResponseCallback<AccessTokenResponse> callback) {

        OauthRequest<AccessTokenResponse> request = new OauthRequest<AccessTokenResponse>(parameters, RestEndpoint.LOGINWITHFBTOKEN, Request.Method.POST, context,
                loadingView) {
            @Override
            public void onSuccess(AccessTokenResponse accessTokenResponse) {
                // The token response is passed through unchanged, the same as in loginWithEmail.
                handleResponse(accessTokenResponse);
            }

            public void handleResponse(AccessTokenResponse accessTokenResponse) {
                callback.onSuccess(accessTokenResponse);
            }

            @Override
            public void onFail(RestError restError) {
                callback.onFail(restError);
            }
        };
        request.execute();
    }


}
