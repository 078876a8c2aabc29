/*
 * Turns incoming push data into system notifications. onMessageReceived hands the data map to
 * handleNotificationData. That method parses the content into a communication, picks the title and
 * body by notification type, builds a redirect intent and calls showNotification. showNotification
 * creates the notification channel on API 26 and above, reconnects the socket if the app is in the
 * foreground, and posts the notification. onNewToken saves each new messaging token to shared
 * preferences.
 */
package net.solnofen.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.messaging.NotificationParser;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.socket.NotificationType;

public class FCMService extends FirebaseMessagingService {
    private void createNotificationChannel() {

        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a second one, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "netkismetseand";
            CharSequence channelName = "solnofen";
            String channelDescription = "solnofen notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification(Intent intent,  String title, String body, String channelId, int notificationId) {
        createNotificationChannel();
        System.out.println("IS APP OPEN: " + SubApplication.isForeground());
        // if app is foreground, reopen communication socket
        if (SubApplication.isForeground()){
            SubApplication.reconnectSocket();
        }

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One request code per notification keeps each one's extras; FLAG_UPDATE_CURRENT: a push that
        // replaces the notification also replaces its extras; FLAG_ONE_SHOT: it can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(notification)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Posting with the same id replaces the earlier notification for that communication
        // instead of adding another.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    private void handleNotificationData(Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            System.out.println("KMAP -> "+entry.getKey()+" : "+ entry.getValue());
        }
        String contentData = data.get("content");
        String notificationType = data.get("type");
        String name = data.get("name");


        CommunicationResponse c = NotificationParser.parseCommunication(contentData, notificationType);
        // Data that the parser cannot turn into a communication produces no notification.
        if(c == null) {
            System.out.println("KMAP -> nullll");
            return;
        }
        long communicationId = c.getId();

        System.out.println("--contentData:" + name);
        System.out.println("--contentData:" + contentData);
        System.out.println("--notificationType:" + notificationType);
        String title = "";
        String body = "";
        // The id is the communication id reduced to at most six digits, so it fits in an int. For
        // example, 12345678 becomes 345678. Two communications whose ids differ by a multiple of
        // 1000000 share a notification slot.
        int notificationId = (int) (communicationId % 1000000);
        System.out.println("KMAP -> "+notificationId);

        // Only MATCH, LIKE and MESSAGE get text. Any other type is posted with an empty title and
        // body.
        if(notificationType.equals(NotificationType.MATCH.name())) {
            title = getResources().getString(R.string.notification_title_new_match);
            body = getResources().getString(R.string.notification_content_new_match, name);
        } else if(notificationType.equals(NotificationType.LIKE.name())) {
            title = getResources().getString(R.string.notification_title_new_like);
            body = getResources().getString(R.string.notification_content_new_like);
        } else if(notificationType.equals(NotificationType.MESSAGE.name())) {
            title = getResources().getString(R.string.notification_title_new_message, name);
            body = getResources().getString(R.string.notification_content_new_message, name);
        }
        Intent i = PreloaderActivity.createRedirectIntent(this, notificationType, contentData);
        // The channel id passed here matches the one created in createNotificationChannel.
        showNotification(i, title, body, "netkismetseand",  notificationId);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleNotificationData(message.getData());
    }

    @Override
    public void onNewToken(String s) {
        SharedPrefManager.getInstance(this).saveFirebaseCloudMessagingToken(s);
    }
}
