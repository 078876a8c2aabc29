/*
 * Base class for full-screen activities that take notifications from the shared
 * SocketConnectionManager. A subclass attaches itself by calling register and supplies the
 * filtering, the display check and a Handler as abstract hooks. onPause always detaches it again,
 * so register must be called each time the activity returns to the foreground.
 */
package net.solnofen.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.List;

import net.solnofen.android.messaging.SocketConnectionManager;
import net.solnofen.android.socket.Notification;

public abstract class NotificationActivity extends AppCompatActivity {

    /**
     * Nothing in this class calls these three hooks.
     */
    public abstract List<Notification> filterNotifications(List<Notification> notifications);

    public abstract boolean shouldDisplay(Notification notification);

    public abstract Handler getHandler();

    public void register() {
        SocketConnectionManager.getInstance(getApplicationContext()).attachListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Detaches on every pause, before the superclass runs its own pause handling.
        SocketConnectionManager.getInstance(getApplicationContext()).detachListener(this);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
