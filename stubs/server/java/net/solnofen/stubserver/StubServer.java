/*
 * A stand-in for the app's server, for running and testing the app on this machine. It serves
 * every RestEndpoint over HTTP and the notification socket on the ports of server.properties, keeps
 * all its state in memory and answers from that state only. Start it in a test with
 * StubServer.start(), or on its own with
 *   mvn -q -B test-compile exec:java -Dexec.mainClass=net.solnofen.stubserver.StubServer -Dexec.classpathScope=test
 * (-Dstubserver.users=N also creates N complete users to meet; exec.args would reach the build's
 * own exec step too).
 */
package net.solnofen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError.ErrorCode;
import net.solnofen.android.rest.domain.response.UserType;

public class StubServer {
    /** reCAPTCHA tokens are accepted when they start with this (the app's reCAPTCHA stand-in makes them). */
    public static final String RECAPTCHA_TOKEN_PREFIX = "stub-recaptcha";
    /** Daily swipes (LIKE or UNLIKE reactions) and first messages to unmatched users, by user type. */
    public static final int BASIC_DAILY_SWIPES = 20;
    public static final int PREMIUM_DAILY_SWIPES = 500;
    public static final int BASIC_DAILY_MESSAGES = 1;
    public static final int PREMIUM_DAILY_MESSAGES = 5;

    private static final String[] NAMES = {"Alex", "Sam", "Robin", "Kim", "Charlie", "Jamie", "Taylor", "Morgan", "Jordan", "Casey"};
    private static StubServer running;

    private final Gson gson;
    private final String baseUrl;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(SocketHub.daemon("stub-server-http"));
    private final SocketHub hub;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    /** Set by refuseEveryRequest: the refusal every request gets until reset(). */
    private volatile ApiException refusal;

    /** An endpoint's path as a regex, its HTTP method and the names of its query arguments. */
    private static class Route {
        final RestEndpoint endpoint;
        final String method;
        final Pattern path;
        final List<String> query = new ArrayList<>();

        Route(RestEndpoint endpoint) {
            this.endpoint = endpoint;
            String[] parts = endpoint.getEndpoint().substring(RestEndpoint.BASE_URL.length()).split("\\?", 2);
            StringBuilder regex = new StringBuilder();
            String[] pieces = parts[0].split("%s", -1);
            for (int i = 0; i < pieces.length; i++) {
                if (i > 0) regex.append("([^/]+)");
                regex.append(Pattern.quote(pieces[i]));
            }
            path = Pattern.compile(regex.toString());
            if (parts.length > 1) {
                for (String pair : parts[1].split("&")) query.add(pair.substring(0, pair.indexOf('=')));
            }
            method = methodOf(endpoint);
        }
    }

    private StubServer() throws IOException {
        // The app's own settings (server.properties, each overridable by a system property).
        baseUrl = RestEndpoint.BASE_URL;
        int httpPort = URI.create(baseUrl).getPort();
        int socketPort = RestEndpoint.SOCKET_PORT;
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                return new JsonPrimitive(date.getTime());
            }
        }).create();
        for (RestEndpoint endpoint : RestEndpoint.values()) routes.add(new Route(endpoint));
        hub = new SocketHub(socketPort, gson, new SocketHub.TokenCheck() {
            @Override
            public String userIdFor(String token) {
                synchronized (store) {
                    return store.userIdForToken(token);
                }
            }
        });
        store = new Store(gson, baseUrl, hub);
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        } catch (IOException e) {
            hub.stop();
            throw e;
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(httpThreads);
        http.start();
        log("listening on " + baseUrl + " (HTTP) and port " + socketPort + " (notification socket)");
    }

    /** Starts the server, or returns the one already running in this class loader. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            httpThreads.shutdownNow();
            hub.stop();
            if (running == this) running = null;
        }
        log("stopped");
    }

    /** Forgets every account, token, image, reaction and message. */
    public void reset() {
        synchronized (store) {
            store.clear();
        }
        refusal = null;
        hub.closeAll();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---- seeding for tests: each goes through the store like a request would

    /** Signs up an account as SIGNUPWITHEMAIL does (no answers, no image); returns its access token. birthDate is MM-dd-yyyy. */
    public String createNewAccount(String name, String email, String password, Gender gender, String birthDate) {
        synchronized (store) {
            Map<String, String> signUp = new HashMap<>();
            signUp.put("name", name);
            signUp.put("email", email);
            signUp.put("password", password);
            signUp.put("gender", gender.name());
            signUp.put("birthDate", birthDate);
            signUp.put("recaptchaToken", RECAPTCHA_TOKEN_PREFIX);
            return store.signUp(signUp);
        }
    }

    /**
     * Creates an account that has answered every question and has one image; returns its access
     * token. birthDate is MM-dd-yyyy.
     */
    public String createAccount(String name, String email, String password, Gender gender, String birthDate) {
        synchronized (store) {
            String token = createNewAccount(name, email, password, gender, birthDate);
            Store.Account account = store.accountForToken(token);
            for (Store.Question question : store.questions()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("questionId", question.id);
                answer.addProperty("answerIndex", Math.abs(email.hashCode() + question.id.intValue()) % question.choiceCount);
                answer.addProperty("expectationAnswerIndex", (1 << question.choiceCount) - 1);
                store.answer(account, answer);
            }
            store.addImage(account, "0", jpeg(Color.HSBtoRGB((email.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
            return token;
        }
    }

    /** Creates count complete accounts (user1@stub.example, ... password "password"); returns their tokens. */
    public List<String> createUsers(int count) {
        List<String> tokens = new ArrayList<>();
        synchronized (store) {
            for (int n = 1; tokens.size() < count; n++) {
                Map<String, String> email = new HashMap<>();
                email.put("email", "user" + n + "@stub.example");
                if (store.emailExists(email)) continue;
                tokens.add(createAccount(NAMES[n % NAMES.length], email.get("email"), "password",
                        n % 2 == 0 ? Gender.MALE : Gender.FEMALE, String.format("%02d-15-%d", n % 12 + 1, 1980 + n % 20)));
            }
        }
        return tokens;
    }

    /** The user id of an access token, or null. */
    public String userId(String token) {
        synchronized (store) {
            return store.userIdForToken(token);
        }
    }

    /** The user of token reacts to another user, as REACT_PERSON does; returns the communication id. */
    public Long react(String token, String toUserId, UserReaction reaction) {
        synchronized (store) {
            Map<String, String> p = new HashMap<>();
            p.put("to", toUserId);
            p.put("reaction", reaction.name());
            return store.react(store.authenticate(token), p).id;
        }
    }

    /** The user of token writes to another user in their existing communication, as SEND_MESSAGE does. */
    public Long sendMessage(String token, String toUserId, String content) {
        synchronized (store) {
            Store.Account me = store.authenticate(token);
            Store.Communication c = store.between(me.id, toUserId);
            if (c == null) throw new IllegalStateException("no communication between " + me.id + " and " + toUserId);
            Map<String, String> p = new HashMap<>();
            p.put("msgTo", toUserId);
            p.put("communicationId", String.valueOf(c.id));
            p.put("content", content);
            return store.sendMessage(me, p).id;
        }
    }

    /** Makes the account of token BASIC or PRE, as a validated purchase or a downgrade would. */
    public void setUserType(String token, UserType type) {
        synchronized (store) {
            store.authenticate(token).userType = type;
        }
    }

    /** Disables (blocks) or enables the account of token, as the server's moderation would. */
    public void setEnabled(String token, boolean enabled) {
        synchronized (store) {
            store.authenticate(token).enabled = enabled;
        }
    }

    /**
     * Until reset(), answers every request with this status and error code, as a server that
     * requires a newer app (FORCED_UPDATE) or that fails (5xx) would.
     */
    public void refuseEveryRequest(int status, ErrorCode errorCode) {
        refusal = new ApiException(status, errorCode, "refused: " + errorCode.name());
    }

    /** Closes every notification socket, as a dropped network would. */
    public void dropSockets() {
        hub.closeAll();
    }

    /** Whether an app holds a notification socket open with the token. */
    public boolean socketOpen(String token) {
        return hub.connected(token);
    }

    /** The PIN of the last password reset mail to that address, or null. */
    public String passwordResetPin(String email) {
        synchronized (store) {
            return store.pinFor(email);
        }
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String name = "-";
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] response;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (refusal != null) throw refusal;
            Matcher image = Pattern.compile("/images/([0-9a-f]+)\\.jpg").matcher(path);
            if (method.equals("GET") && image.matches()) {
                synchronized (store) {
                    response = store.imageData(image.group(1));
                }
                if (response == null) throw new ApiException(404, ErrorCode.NOT_FOUND, "no such image");
                contentType = "image/jpeg";
            } else {
                Route route = null;
                Matcher matcher = null;
                boolean pathKnown = false;
                for (Route r : routes) {
                    Matcher m = r.path.matcher(path);
                    if (!m.matches()) continue;
                    pathKnown = true;
                    if (r.method.equals(method)) {
                        route = r;
                        matcher = m;
                        break;
                    }
                }
                if (route == null) {
                    // This stub answers 405 without an Allow header, unlike the HTTP standard,
                    // under which a 405 response lists the methods the path does take.
                    throw pathKnown ? new ApiException(405, ErrorCode.OTHER, method + " not allowed here")
                            : new ApiException(404, ErrorCode.NOT_FOUND, "no such endpoint");
                }
                name = route.endpoint.name();
                String[] args = arguments(route, matcher, exchange.getRequestURI().getRawQuery());
                String token = bearerToken(exchange.getRequestHeaders().getFirst("Authorization"));
                synchronized (store) {
                    Store.Account me = isOpen(route.endpoint) ? store.accountForToken(token) : store.authenticate(token);
                    Object result = dispatch(route.endpoint, me, token, args, body, exchange.getRequestHeaders().getFirst("Content-Type"));
                    response = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (ApiException e) {
            status = e.status;
            response = error(e.status, e.errorCode, e.getMessage(), path);
        } catch (JsonParseException e) {
            status = 400;
            response = error(400, ErrorCode.OTHER, "body is not the JSON expected: " + e.getMessage(), path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            response = error(500, ErrorCode.OTHER, String.valueOf(e), path);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
        log(method + " " + exchange.getRequestURI() + " " + name + " -> " + status + " (" + (System.nanoTime() - started) / 1000000 + " ms)");
    }

    private Object dispatch(RestEndpoint endpoint, Store.Account me, String token, String[] args, byte[] body, String contentType) {
        switch (endpoint) {
            case ANSWER_QUESTION: return store.answer(me, json(body));
            case CONTACT: return store.contact(me, map(body));
            case CONVERSATION_MESSAGES: return embedded(gson.toJsonTree(store.messages(me, args[0], args[1])));
            case DELETE_ACCOUNT: return store.deleteAccount(me);
            case EMAILEXIST: return store.emailExists(map(body));
            case FIND_PEOPLE: return store.findPeople(me);
            case FORGOTPASSWORD: return store.forgotPassword(map(body));
            case GET_QUESTIONS: return embedded(gson.toJsonTree(store.questions()));
            case GET_SINGLE_COMMUNICATION: return store.communication(me, args[0]);
            case GET_SINGLE_QUESTION: return store.question(args[0]);
            case LOGINWITHEMAIL: return accessToken(store.login(map(body)));
            case LOGINWITHFBTOKEN: return accessToken(store.loginWithFacebook(map(body)));
            case LOGOUT: return store.logout(token);
            case MEMBERSHIP_DOWNGRADE: return store.downgrade(me);
            case PINVALIDATE: return store.validatePin(map(body));
            case PROFILE_UPDATE: return store.updateProfile(me, map(body));
            case PUBLIC_PROFILE: return store.publicProfile(me, args[0]);
            case PURCHASE_VALIDATE: return store.validatePurchase(me, json(body));
            case REACT_PERSON: return store.react(me, map(body));
            case RECOVERPASSWORD: return accessToken(store.recoverPassword(map(body)));
            case REGISTER_FB: return store.registerFacebook(map(body));
            case REMOVE_PROFILE_IMAGE: return store.removeImage(me, args[0]);
            case SEND_MESSAGE: return store.sendMessage(me, map(body));
            case SIGNUPWITHEMAIL: return accessToken(store.signUp(map(body)));
            case UPLOAD_PROFILE_IMAGE:
                Map<String, byte[]> parts = multipart(body, contentType);
                return store.addImage(me, parts.containsKey("no") ? new String(parts.get("no"), StandardCharsets.UTF_8) : null, parts.get("img"));
            case USER_CONVERSATIONS: return embedded(gson.toJsonTree(store.conversations(me, args[0])));
            case USER_STATUS: return store.status(me, args[0]);
            default: throw new ApiException(404, ErrorCode.NOT_FOUND, "no such endpoint");
        }
    }

    private static String methodOf(RestEndpoint endpoint) {
        switch (endpoint) {
            case DELETE_ACCOUNT:
            case LOGOUT:
            case REMOVE_PROFILE_IMAGE:
                return "DELETE";
            case CONVERSATION_MESSAGES:
            case FIND_PEOPLE:
            case GET_QUESTIONS:
            case GET_SINGLE_COMMUNICATION:
            case GET_SINGLE_QUESTION:
            case PUBLIC_PROFILE:
            case USER_CONVERSATIONS:
            case USER_STATUS:
                return "GET";
            default:
                return "POST";
        }
    }

    /**
     * Endpoints served without an access token (CONTACT takes one when it is there; LOGOUT after
     * an account deletion has revoked it).
     */
    private static boolean isOpen(RestEndpoint endpoint) {
        switch (endpoint) {
            case SIGNUPWITHEMAIL:
            case LOGINWITHEMAIL:
            case LOGINWITHFBTOKEN:
            case REGISTER_FB:
            case EMAILEXIST:
            case FORGOTPASSWORD:
            case PINVALIDATE:
            case RECOVERPASSWORD:
            case GET_QUESTIONS:
            case GET_SINGLE_QUESTION:
            case CONTACT:
            case LOGOUT:
                return true;
            default:
                return false;
        }
    }

    /** The endpoint's %s values in order: the path's, then the query's. */
    private static String[] arguments(Route route, Matcher matcher, String rawQuery) {
        List<String> args = new ArrayList<>();
        for (int i = 1; i <= matcher.groupCount(); i++) args.add(matcher.group(i));
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String name : route.query) args.add(query.get(name));
        return args.toArray(new String[0]);
    }

    private static String bearerToken(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return header.substring(7).trim();
    }

    private Map<String, String> map(byte[] body) {
        Map<String, String> map = gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    private JsonObject json(byte[] body) {
        JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        if (!element.isJsonObject()) throw new ApiException(400, ErrorCode.OTHER, "a JSON object body is required");
        return element.getAsJsonObject();
    }

    private static JsonObject accessToken(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        return o;
    }

    /** A collection as the app parses it: {"_embedded":{"items":[...]}}. */
    static JsonObject embedded(JsonElement items) {
        JsonObject embedded = new JsonObject();
        embedded.add("items", items);
        JsonObject o = new JsonObject();
        o.add("_embedded", embedded);
        return o;
    }

    private byte[] error(int status, ErrorCode errorCode, String message, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", Store.now());
        o.addProperty("status", status);
        o.addProperty("statusCode", status);
        // Any status not named here, such as 403 or 422, gets "Bad Request" as its error text in
        // this stub, unlike the standard HTTP reason phrases ("Forbidden", "Unprocessable
        // Content").
        o.addProperty("error", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed"
                : status == 409 ? "Conflict" : status == 410 ? "Gone" : status == 429 ? "Too Many Requests"
                : status >= 500 ? "Internal Server Error" : "Bad Request");
        o.addProperty("errorCode", errorCode.getErrorCode());
        o.addProperty("exception", errorCode.name());
        o.addProperty("message", message);
        o.addProperty("path", path);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new ApiException(400, ErrorCode.OTHER, "a multipart/form-data body is required");
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            int contentStart = indexOf(body, headersEnd, start);
            if (contentStart < 0) break;
            int next = indexOf(body, delimiter, contentStart + 4);
            if (next < 0) break;
            Matcher m = name.matcher(new String(body, start, contentStart - start, StandardCharsets.ISO_8859_1));
            // the part's content ends with the CRLF before the next delimiter
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, contentStart + 4, Math.max(contentStart + 4, next - 2)));
            position = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A plain square JPEG of one colour, for seeded profiles. */
    static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /**
     * Runs the server until the process is stopped; the system property stubserver.users (or the
     * first argument) creates that many users.
     */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        final StubServer server = start();
        int users = Integer.getInteger("stubserver.users", args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (users > 0) {
            for (String token : server.createUsers(users)) {
                log("created user " + server.userId(token) + " with access token " + token);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        Thread.currentThread().join();
    }
}
