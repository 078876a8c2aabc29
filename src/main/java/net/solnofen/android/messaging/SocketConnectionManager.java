/*
 * Process-wide singleton that keeps a TCP connection to the notification server and routes what
 * arrives to the current NotificationActivity. A SocketReader on a single-thread executor opens a
 * blocking channel, sends the stored access token as the first frame, then reads length-prefixed
 * frames until the stream fails. Frames become Notifications; MESSAGE and MATCH data is saved as
 * unread before dispatch. Notifications the attached activity does not display, or that arrive
 * with none attached, are queued and offered again on the next attach. The autoReconnect flag lets
 * startConnection start only one reader until that reader ends or forceClose runs.
 */
package net.solnofen.android.messaging;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.solnofen.android.activity.NotificationActivity;
import net.solnofen.android.helpers.StringUtils;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.socket.Notification;
import net.solnofen.android.socket.NotificationType;

public class SocketConnectionManager {
    /**
     * Activity that currently receives notifications; while it is null, dispatched notifications
     * go straight to the pending list.
     */
    private NotificationActivity listener;
    private Context appContext;
    /**
     * True means startConnection may start a reader; it turns false when a reader starts and back
     * to true when that reader ends or forceClose runs.
     */
    private boolean autoReconnect = true;
    private static SocketConnectionManager instance = null;
    /**
     * Read from shared preferences just before each connection attempt and sent as the first
     * frame.
     */
    String accessToken;
    public boolean forcedClose = false;
    Future<Void> connectFuture;
    ExecutorService executor;
    /**
     * Notifications not yet shown; changed under this object's lock from both the reader thread
     * and the main thread.
     */
    private List<Notification> pendingNotifications = new ArrayList<>();
    /**
     * Reader of the latest connection attempt; an ending reader compares itself with it to decide
     * whether to re-arm autoReconnect.
     */
    private SocketReader socketReader;

    /**
     * One connection attempt that connects, reads until failure and closes its channel; a new
     * instance is made for each attempt.
     */
    private static class SocketReader implements Callable {
        private int retryCount = 0;
        SocketChannel channel = null;
        SocketConnectionManager socketConnectionManager;

        public SocketReader(SocketConnectionManager socketConnectionManager) {
            this.socketConnectionManager = socketConnectionManager;
        }

        // frame: int length (message length + 1), a zero byte, then the message bytes
        private void writeMessage(String message) throws IOException {
            // Not closed here, since closing a socket's stream closes the socket itself.
            DataOutputStream out = new DataOutputStream(channel.socket().getOutputStream());
            // writeBytes writes the low byte of each char, so the prefix counts the zero byte plus
            // one byte per char.
            out.writeInt(message.length() + 1);
            out.writeByte(0);
            out.writeBytes(message);
            out.flush();
        }

        public Void runSocket() {
            try {
                // connect only leaves through an exception, such as EOF or a closed channel,
                // because its read loop has no other exit.
                connect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The connection has ended (the server or the network closed it, or forceClose): its
            // channel is closed, and unless a newer reader has taken over, the next
            // startConnection opens a new one.
            disconnect();
            // A reader already replaced by startConnection or reconnect must not re-arm
            // autoReconnect while the newer reader runs.
            if (socketConnectionManager.socketReader == this) socketConnectionManager.setAutoReconnect(true);
            return null;
        }

        public final void onMessage(String message) {
            // Runs on the executor thread; dispatchNotification then moves the display work to the
            // listener's handler.
            Notification notification = NotificationParser.parseNotification(message);

            if(NotificationType.MESSAGE.equals(notification.getType()) || NotificationType.MATCH.equals(notification.getType())){
                CommunicationResponse communication = (CommunicationResponse) notification.getData();
                // Saved as unread before dispatch, so the stored copy exists even when no activity
                // shows it.
                communication.setReadByUser(false);
                CommunicationRepository.getInstance(instance.appContext).save(communication);
            }
            socketConnectionManager.dispatchNotification(notification);
            Log.d("sse received message",message);
        }

        public void connect() throws IOException {
            // Blocks until connected; a failure here ends runSocket through its catch blocks.
            channel =
                    SocketChannel.open(new InetSocketAddress(RestEndpoint.SOCKET_ENDPOINT, RestEndpoint.SOCKET_PORT));
            // The streams from channel.socket() need blocking mode; in non-blocking mode they
            // throw IllegalBlockingModeException.
            channel.configureBlocking(true);
            System.out.println(" TCPSOCK Client... started");


            // The token must be the first frame; the server's frames come back in the same
            // length-prefixed form.
            writeMessage(socketConnectionManager.accessToken);

            DataInputStream in = new DataInputStream(channel.socket().getInputStream());
            while (true) {
                String messagein = "";
                // read the  header
                int len = in.readInt();
                // Example: a header of 42 reads the next 42 bytes as one message; 1000 or more
                // goes to the skip branch; zero or negative reads nothing more.
                if (len > 0 && len < 1000) {
                    // read the message
                    byte[] buffer = new byte[len];
                    in.readFully(buffer, 0, buffer.length);
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    messagein = new String(buffer);

                    System.out.println(len + "  TCPSOCK : " + messagein);
                    onMessage(messagein);
                } else if (len > 0) {
                    // a frame too long to take is skipped whole, so the next header is read where
                    // it starts
                    in.skipBytes(len);
                }
            }
        }

        /**
         * Also called from forceClose on another thread; closing the channel makes a read blocked
         * in connect throw, which ends runSocket.
         */
        public void disconnect() {
            try {
                if (channel != null)
                    channel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Object call() {
            return runSocket();
        }
    }

    /**
     * Lazy singleton: the first caller's application context is kept, and the first connection
     * attempt starts here.
     */
    public static synchronized SocketConnectionManager getInstance(Context context){
        if(instance == null){
            instance = new SocketConnectionManager();
            instance.appContext = context.getApplicationContext();
            instance.socketReader = new SocketReader(instance);
            instance.startConnection();
        }
        return instance;
    }

    /**
     * Synchronized with the copy-and-clear in attachListener so that no notification is lost
     * between the two.
     */
    private synchronized void addPending(List<Notification> pendingNotifications){
        this.pendingNotifications.addAll(pendingNotifications);
    }

    private synchronized void setAutoReconnect(boolean autoReconnect){
        this.autoReconnect = autoReconnect;
    }

    /**
     * Does nothing without a stored token or while a reader is active (autoReconnect false).
     * Otherwise it marks a reader active, cancels any earlier future with interrupt and submits
     * the new reader; with one executor thread, the new reader waits until an earlier reader's
     * call returns.
     */
    private void startConnection(){
        // An executor shut down by forceClose accepts no tasks, so a new one is made.
        if (executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        forcedClose = false;
        accessToken = SharedPrefManager.getInstance(appContext).getAccessToken();
        if(!StringUtils.isEmpty(accessToken) && autoReconnect) {
            setAutoReconnect(false);
            socketReader = new SocketReader(instance);
            if (connectFuture != null) {
                connectFuture.cancel(true);
            }
            connectFuture = executor.submit(socketReader);
        }
    }

    /**
     * Acts only while a reader is active: re-arms autoReconnect so a later attachListener can
     * connect again, closes the reader's channel, cancels its future and shuts the executor down,
     * so the next startConnection builds a new executor.
     */
    public void forceClose(){
        System.out.println("forced closee");
        forcedClose = true;
        if(!autoReconnect) {
            setAutoReconnect(true);

            socketReader.disconnect();
            if (connectFuture != null)
                connectFuture.cancel(true);
            if (executor != null) {
                executor.shutdownNow();
            }
        }
    }

    /**
     * Each attach first tries to connect, which does nothing while a reader is active. A listener
     * different from the current one becomes current, and any waiting notifications are handed to
     * it on its handler thread.
     */
    public void attachListener(NotificationActivity listener){
        this.startConnection();
        if(!listener.equals(this.listener)){
            this.listener = listener;
            if(!pendingNotifications.isEmpty()){
                this.listener.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<Notification> localList;
                        // Copy and clear under the lock so notifications queued by the reader in
                        // the meantime are not dropped.
                        synchronized (SocketConnectionManager.this) {
                            localList = new ArrayList<>(pendingNotifications);
                            instance.pendingNotifications.clear();
                        }
                        if(instance.listener != null){
                            // The list that filterNotifications returns is queued again as pending
                            // for a later attach.
                            instance.addPending(instance.listener.filterNotifications(localList));

                        }
                    }
                });
            }
        }
    }

    /**
     * Called on the reader thread; the display check runs on the listener's handler. If
     * shouldDisplay returns false or throws, or the listener has detached by then, the
     * notification is queued as pending.
     */
    public void dispatchNotification(final Notification notification){
        // Captured once so a detach between the null check and the post cannot leave a null here.
        final NotificationActivity current = listener;
        if(current != null){
            current.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(listener == null || !listener.shouldDisplay(notification)){
                            List<Notification> localList = new ArrayList<>();
                            localList.add(notification);
                            addPending(localList);
                        }
                    }catch (Exception ex){
                        List<Notification> localList = new ArrayList<>();
                        localList.add(notification);
                        addPending(localList);
                    }
                }
            });
        }else{
            List<Notification> localList = new ArrayList<>();
            localList.add(notification);
            addPending(localList);
        }
    }

    /**
     * Unlike startConnection, ignores autoReconnect and leaves it unchanged, replacing the reader
     * whenever a token is stored.
     */
    public void reconnect() {
        forcedClose = false;
        accessToken = SharedPrefManager.getInstance(appContext).getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            socketReader = new SocketReader(instance);
            if (connectFuture != null) {
                connectFuture.cancel(true);
            }
            connectFuture = executor.submit(socketReader);
        }
    }

    /**
     * Only the current listener can detach; a stale activity detaching after another one attached
     * leaves the newer one in place.
     */
    public void detachListener(NotificationActivity listener){
        if(listener == this.listener){
            this.listener = null;
        }
    }
}
