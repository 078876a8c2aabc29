/*
 * Shows a network error page and, while offline, listens for connectivity broadcasts. As soon as a
 * network is connected, it restarts the app at PreloaderActivity in a fresh task and closes
 * itself. The connection state is read once at creation and passed to the fragment.
 */
package net.solnofen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.NetworkErrorFragment;

public class NetworkErrorActivity extends LoadingActivity {

    /**
     * State at creation; decides whether the fragment is built as connected and whether onResume
     * registers the receiver.
     */
    private boolean connected = false;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, NetworkErrorActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return NetworkErrorFragment.newInstance(connected);
    }

    /**
     * Returns true only when an active network exists and is connected; a missing service or any
     * exception gives false.
     */
    public boolean isNetworkAvailable(Context context) {

        boolean available = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            available = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ex) {

        }

        return available;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Computed before super.onCreate, so the value is already set when the base class runs.
        this.connected = this.isNetworkAvailable(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver was never registered, as when connected was
        // true in onResume; that exception is ignored.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch(Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only when offline at creation; once connected there is nothing to wait for.
        if (!this.connected) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast triggers a fresh check; a disconnect leaves the activity
            // as it is.
            if (isNetworkAvailable(context)) {
                Intent i = PreloaderActivity.createIntent(context);
                // CLEAR_TASK with NEW_TASK discards the current task so the preloader becomes its
                // root, and finish closes this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }
    };
}
