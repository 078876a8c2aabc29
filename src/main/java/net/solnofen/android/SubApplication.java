/*
 * Holds process-wide state for the application. It keeps a static instance and a foreground flag
 * that ProcessLifecycleOwner updates through the ON_START and ON_STOP handlers. Going to the
 * background closes the communication socket and resets the sync manager; coming to the foreground
 * starts a sync. Other classes call the static isForeground and reconnectSocket without a
 * reference to the application. updateLocation sends a rounded location to the profile, at most
 * once per process.
 */
package net.solnofen.android;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.location.Location;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.messaging.SocketConnectionManager;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.response.UserResponse;

public class SubApplication extends Application implements LifecycleObserver {
    /**
     * Set in onCreate. reconnectSocket does nothing while it is still null.
     */
    private static SubApplication instance = null;
    /**
     * Atomic because lifecycle callbacks and service code, such as the push handler, read it from
     * different threads.
     */
    private static AtomicBoolean foreground = new AtomicBoolean(false);



    public static boolean isForeground() {
        return foreground.get();
    }


    public static void reconnectSocket() {
       if (SubApplication.instance != null) {
           SocketConnectionManager.getInstance(instance).reconnect();
       }
    }

    ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean locationUpdated = false;

    public boolean ready = false;
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object for process-wide ON_START and ON_STOP events, which drive the
        // foreground flag.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        SubApplication.instance = this;
        initCrashlytics();
    }
    private void initCrashlytics() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
    }

    public void updateLocation(Location location, Context context) {
        // Only the first non-null location is handled. Once locationUpdated is set, later calls in
        // the same process are ignored, even if the update below is skipped.
        if(location != null && !this.locationUpdated) {
            this.locationUpdated = true;
            // The int cast truncates toward zero to two decimals. For example, 41.0389 becomes
            // 4103.89, then 4103, then 41.03, and -33.867 becomes -33.86.
            final float lat = (int) (location.getLatitude() *100) / 100f;
            final float lon = (int) (location.getLongitude() *100) / 100f;
            // if lat or lon changed
            User user = SessionManager.getInstance().getCurrentUser(context);
            if(user != null) {
                // The profile is updated only when the new position moves more than 0.1 degrees in
                // latitude or longitude from the stored one.
                if (lat < user.getLat() - 0.1f || lat > user.getLat() + 0.1f || lon < user.getLon() - 0.1f || lon > user.getLon() + 0.1f) {
                    Map<String, String> params = new HashMap<>();
                    params.put("lat", String.valueOf(lat));
                    params.put("lon", String.valueOf(lon));
                    UserRepository.getInstance(getApplicationContext()).updateProfile(null, params, new ResponseCallback<UserResponse>() {
                        @Override
                        public void onSuccess(UserResponse response) {

                        }
                    });
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex as soon as the base context is attached, so classes from secondary dex
        // files can load in the code that runs after it.
        MultiDex.install(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        foreground.set(false);
        System.out.println("____**_____+ ONSTOP");
        // Closes the socket when the whole app goes to the background. reconnectSocket reopens it
        // once the app is in the foreground again.
        SocketConnectionManager.getInstance(getApplicationContext()).forceClose();
        CommunicationSyncManager.getInstance().reset();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        foreground.set(true);
        System.out.println("____**_____+ ON_START");
        CommunicationSyncManager.getInstance().sync(this);
    }
}
