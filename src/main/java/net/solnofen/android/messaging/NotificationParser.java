/*
 * Turns JSON text from the socket, or a stored message body, into app objects with the shared Gson
 * instance from OauthRequest. parseNotification reads the text twice: first as a raw Notification
 * to learn its type, then, for MESSAGE and MATCH, again with a generic TypeToken so the data field
 * comes back as a CommunicationResponse rather than Gson's default map. parseCommunication maps a
 * type string to the same response class for MESSAGE, MATCH and LIKE, and returns null for any
 * other type.
 */
package net.solnofen.android.messaging;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.socket.Notification;
import net.solnofen.android.socket.NotificationType;

public class NotificationParser {
    public static Notification parseNotification(String message){
        Notification notification = OauthRequest.GSON.fromJson(message,Notification.class);
        if(NotificationType.MESSAGE.equals(notification.getType())){
            notification = OauthRequest.GSON.fromJson(message,new TypeToken<Notification<CommunicationResponse>>(){}.getType());
        }else if(NotificationType.MATCH.equals(notification.getType())){
            notification = OauthRequest.GSON.fromJson(message,new TypeToken<Notification<CommunicationResponse>>(){}.getType());
        }
        return notification;
    }
    public static CommunicationResponse parseCommunication(String communicationBody,String type){
        NotificationType notificationType = NotificationType.parseType(type);
        CommunicationResponse communication = null;
        if(NotificationType.MESSAGE.equals(notificationType)){
            communication = OauthRequest.GSON.fromJson(communicationBody,CommunicationResponse.class);
        }else if(NotificationType.MATCH.equals(notificationType) || NotificationType.LIKE.equals(notificationType)){
            communication = OauthRequest.GSON.fromJson(communicationBody,CommunicationResponse.class);
        }
        return communication;
    }
}
