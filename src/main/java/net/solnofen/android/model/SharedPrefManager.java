/*
 * Keeps one process-wide store for login tokens, the push-messaging token, the user's ID and name,
 * the user's locale and a last-fetch timestamp, all in one private preferences file. Callers get
 * the shared instance from getInstance and then use paired save and get methods. Each of these
 * opens the same named file and reads or writes one key. Every write goes through apply, so the
 * in-memory value changes at once and the disk write happens later. clearSharedPreferences wipes
 * all keys together.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SharedPrefManager mInstance;
    /**
     * Every key lives in this one file, so changing the name leaves all values saved under the old
     * name unread.
     */
    private static final String SHARED_PREF_NAME = "userdatasharedprefs";
    private static final String KEY_ACCESSTOKEN = "keyaccesstoken";
    private static final String KEY_FACEBOOK_ACCESSTOKEN = "key_facebook_accesstoken";
    private static final String KEY_FCM_TOKEN = "key_fcm_token";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_ID = "keyid";
    private static final String KEY_LAST_COMMUNICATION_FETCH = "KEY_LAST_COMMUNICATION_FETCH_LONG_SINCE";
    private static final String KEY_USER_LOCALE = "key_user_locale";
    /**
     * Always the application context, so keeping it in a static field does not hold on to an
     * activity.
     */
    private Context mContext;

    private SharedPrefManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized so two threads cannot each build an instance. Only the first caller's context
     * is used; later context arguments are ignored once mInstance exists.
     */
    public static synchronized SharedPrefManager getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(mContext
                    .getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Removes every key in the file: both access tokens, the push token, the stored ID and name,
     * the locale and the last-fetch time. After this, each getter returns its default.
     */
    public void clearSharedPreferences() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public String getAccessToken() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // Returns null when no token has been saved.
        return mSharedPreferences.getString(KEY_ACCESSTOKEN, null);
    }

    public long getCommunicationLastFetch() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // Before the first save this returns 1, not 0.
        return mSharedPreferences.getLong(KEY_LAST_COMMUNICATION_FETCH, 1L);
    }

    public String getFacebookAccessToken() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved.
        return mSharedPreferences.getString(KEY_FACEBOOK_ACCESSTOKEN, "");
    }

    public String getFirebaseCloudMessagingToken() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // Returns the literal "xxxx" until a token is saved.
        return mSharedPreferences.getString(KEY_FCM_TOKEN, "xxxx");
    }

    public String getUserLocale() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getString(KEY_USER_LOCALE, "");
    }

    public void saveAccessToken(String accesstoken) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        // apply updates the in-memory copy immediately and writes to disk in the background
        // without reporting failure, so a getter called right after sees the new value.
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_ACCESSTOKEN, accesstoken);
        editor.apply();
    }

    public void saveCommunicationLastFetch(long LastFetchSince) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(KEY_LAST_COMMUNICATION_FETCH, LastFetchSince);
        editor.apply();
    }

    public void saveFacebookAccessToken(String accesstoken) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_FACEBOOK_ACCESSTOKEN, accesstoken);
        editor.apply();
    }

    public void saveFirebaseCloudMessagingToken(String token) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_FCM_TOKEN, token);
        editor.apply();
    }

    public void saveUserData(User user) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        // Only the ID and the name are written; no other field of the User is stored. A null user
        // throws NullPointerException here.
        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_ID, user.getUserID());
        editor.putString(KEY_USERNAME, user.getName());
        editor.apply();
    }

    public void saveUserLocale(String locale) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_USER_LOCALE, locale);
        editor.apply();
    }
}
