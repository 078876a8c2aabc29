/*
 * Maps each server operation to a URL template and the Gson type its body parses to. The enum
 * constants are built first, then the static settings in textual order. server.properties is
 * loaded once from the classpath, and a JVM system property of the same name can override any key.
 * The HTTP base URL and the socket host and port are derived from those settings. getEndpoint
 * joins the base URL to a constant's path at call time and leaves the %s placeholders for the
 * caller to fill.
 */
package net.solnofen.android.rest.domain;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Properties;

import net.solnofen.android.rest.domain.response.AccessTokenResponse;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.CollectionDataWithContent;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.MessageResponse;
import net.solnofen.android.rest.domain.response.QuestionResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

/**
 * The server's endpoints: each a path (with %s for the request's arguments, in order) and the type
 * its response body parses to. The host and ports come from server.properties.
 */
public enum RestEndpoint {
    ANSWER_QUESTION("/questions/answers", AnswerResponse.class),
    CONTACT("/contact", Boolean.class),
    /**
     * The anonymous TypeToken subclass keeps the generic argument, which a class literal would
     * lose, so Gson can build a CollectionData of MessageResponse items.
     */
    CONVERSATION_MESSAGES("/conversations/%s/messages?before=%s", new TypeToken<CollectionData<MessageResponse>>() {}.getType()),
    DELETE_ACCOUNT("/users/me", Boolean.class),
    EMAILEXIST("/auth/email-exists", Boolean.class),
    FIND_PEOPLE("/people", new TypeToken<CollectionDataWithContent<UserResponse>>() {}.getType()),
    FORGOTPASSWORD("/auth/password/forgot", Boolean.class),
    GET_QUESTIONS("/questions?lang=%s", new TypeToken<CollectionData<QuestionResponse>>() {}.getType()),
    GET_SINGLE_COMMUNICATION("/conversations/%s", CommunicationResponse.class),
    GET_SINGLE_QUESTION("/questions/%s?lang=%s", QuestionResponse.class),
    LOGINWITHEMAIL("/auth/login", AccessTokenResponse.class),
    LOGINWITHFBTOKEN("/auth/login/facebook", AccessTokenResponse.class),
    LOGOUT("/auth/logout", Boolean.class),
    MEMBERSHIP_DOWNGRADE("/users/me/membership/downgrade", String.class),
    PINVALIDATE("/auth/password/pin", Boolean.class),
    PROFILE_UPDATE("/users/me", UserResponse.class),
    PUBLIC_PROFILE("/users/%s", UserResponse.class),
    PURCHASE_VALIDATE("/purchases/validate", UserResponse.class),
    REACT_PERSON("/reactions", CommunicationResponse.class),
    RECOVERPASSWORD("/auth/password/recover", AccessTokenResponse.class),
    REGISTER_FB("/auth/register/facebook", UserResponse.class),
    REMOVE_PROFILE_IMAGE("/users/me/images/%s", Boolean.class),
    SEND_MESSAGE("/messages", CommunicationResponse.class),
    SIGNUPWITHEMAIL("/auth/signup", AccessTokenResponse.class),
    UPLOAD_PROFILE_IMAGE("/users/me/images", Boolean.class),
    USER_CONVERSATIONS("/conversations?since=%s", new TypeToken<CollectionData<CommunicationResponse>>() {}.getType()),
    USER_STATUS("/users/me/status?fcmToken=%s", UserResponse.class);

    /**
     * Declared above the fields that read it: static fields initialize in textual order, so
     * setting() would find SETTINGS null if this came later.
     */
    private static final Properties SETTINGS = loadSettings();
    public static final String SERVER_HOST = setting("server.host");
    public static final String BASE_URL = "http://" + SERVER_HOST + ":" + setting("server.http.port");
    public static final String SOCKET_ENDPOINT = SERVER_HOST;
    /**
     * A missing or non-numeric port makes parseInt throw during class initialization, so the whole
     * enum fails to load.
     */
    public static final int SOCKET_PORT = Integer.parseInt(setting("server.socket.port"));

    private final String path;
    private final Type responseType;

    RestEndpoint(String path, Type responseType) {
        this.path = path;
        this.responseType = responseType;
    }

    /** The full URL; its %s stand for the request's arguments. */
    public String getEndpoint() {
        return BASE_URL + path;
    }

    public Type getResponseType() {
        return responseType;
    }

    private static Properties loadSettings() {
        Properties properties = new Properties();
        // A missing resource gives a null stream, which load rejects. The catch turns that, or any
        // read error, into one IllegalStateException.
        try (InputStream in = RestEndpoint.class.getResourceAsStream("/server.properties")) {
            properties.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("server.properties is missing", e);
        }
        return properties;
    }

    private static String setting(String name) {
        // A -D system property wins over the file, and the file value is the fallback. The result
        // is null when neither source has the key.
        return System.getProperty(name, SETTINGS.getProperty(name));
    }
}
