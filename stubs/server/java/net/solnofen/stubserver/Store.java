package net.solnofen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError.ErrorCode;
import net.solnofen.android.rest.domain.response.UserType;
import net.solnofen.android.socket.NotificationType;

/**
 * The stand-in server's state, all in memory, and the work of each endpoint. Not thread-safe by
 * itself: StubServer calls it while holding the store's lock.
 */
class Store {
    static final int PAGE_SIZE = 10;
    static final int MAX_IMAGES = 4;
    /** Fields of a profile that PROFILE_UPDATE may change; the rest belong to the server. */
    private static final List<String> UPDATABLE = Arrays.asList("name", "lastName", "description", "occupation",
            "location", "gender", "height", "weight", "minAge", "maxAge", "searchDistance", "notifEnabled",
            "notifEnabledMessages", "lat", "lon");
    /** Fields left out when a profile is shown to someone else. */
    private static final List<String> PRIVATE = Arrays.asList("email", "swipeLimit", "goldMessageLimit", "lat", "lon");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user; the non-transient fields carry UserResponse's names. */
    static class Account {
        String id;
        String email;
        String name;
        String lastName;
        Integer age;
        Gender gender;
        String description;
        String occupation;
        String location;
        Boolean enabled = true;
        int height;
        int weight;
        Integer minAge = 18;
        Integer maxAge = 85;
        int searchDistance = 50;
        boolean notifEnabled = true;
        boolean notifEnabledMessages = true;
        float lat;
        float lon;
        UserType userType = UserType.BASIC;
        int swipeLimit;
        int goldMessageLimit;
        List<Answer> answers = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        transient String passwordSalt;
        transient String passwordHash;
        transient String facebookToken;
        transient String fcmToken;
        transient boolean deleted;
        transient LocalDate countersDay;
        transient int swipesToday;
        transient int goldMessagesToday;
    }

    static class Answer {
        Long id;
        String userId;
        Long questionId;
        int answerIndex;
        int expectationAnswerIndex;
    }

    static class Image {
        String id;
        String userId;
        String url;
        int no;
    }

    static class Question {
        Long id;
        String text;
        String choicesJson;
        transient int choiceCount;
    }

    static class Communication {
        Long id;
        String starter;
        UserReaction starterReaction;
        String counter;
        UserReaction counterReaction;
        Date created;
        Date updated;
        Boolean deleted = false;
        String lastMessage;
        String lastMessager;
        boolean isMatch;
        boolean isReadByUser;
        boolean isMessagingUnlocked;
    }

    static class Message {
        Long id;
        Long communicationId;
        String content;
        Long created;
        String msgFrom;
        String msgTo;
        boolean st;
        Date updated;
    }

    private final Gson gson;
    private final String baseUrl;
    private final SocketHub hub;
    private final List<Question> questions = loadQuestions();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> imageData = new HashMap<>();
    private final Map<Long, Communication> communications = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, String> pins = new HashMap<>();
    private long lastId;
    /** Messages get strictly increasing creation times, so "created after" never skips one. */
    private long lastMessageTime;

    Store(Gson gson, String baseUrl, SocketHub hub) {
        this.gson = gson;
        this.baseUrl = baseUrl;
        this.hub = hub;
    }

    void clear() {
        accounts.clear();
        tokens.clear();
        imageData.clear();
        communications.clear();
        messages.clear();
        pins.clear();
    }

    // ---- accounts and tokens

    Account authenticate(String token) {
        Account account = accountForToken(token);
        if (account == null) throw new ApiException(401, ErrorCode.UNAUTHORIZED, "missing or unknown access token");
        return account;
    }

    Account accountForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : accounts.get(userId);
    }

    String userIdForToken(String token) {
        Account account = accountForToken(token);
        return account == null ? null : account.id;
    }

    String issueToken(Account account) {
        String token = randomHex(24);
        tokens.put(token, account.id);
        return token;
    }

    /** Creates an account from the sign-up fields (name, birthDate MM-dd-yyyy, gender, lat, lon). */
    Account register(String name, Map<String, String> p) {
        Account a = new Account();
        a.id = UUID.randomUUID().toString();
        a.name = name;
        a.gender = parse(Gender.class, require(p, "gender"), "gender");
        a.age = ageFrom(require(p, "birthDate"));
        a.lat = p.get("lat") == null ? 0 : parse(Float.class, p.get("lat"), "lat");
        a.lon = p.get("lon") == null ? 0 : parse(Float.class, p.get("lon"), "lon");
        a.fcmToken = p.get("fcm_token");
        accounts.put(a.id, a);
        return a;
    }

    String signUp(Map<String, String> p) {
        checkRecaptcha(p);
        String email = require(p, "email").trim().toLowerCase(Locale.ENGLISH);
        String name = require(p, "name");
        String password = require(p, "password");
        if (findByEmail(email) != null) throw new ApiException(409, ErrorCode.EMAIL_ALREADY_EXISTS, "email already registered");
        Account a = register(name, p);
        a.email = email;
        setPassword(a, password);
        return issueToken(a);
    }

    String login(Map<String, String> p) {
        checkRecaptcha(p);
        Account a = findByEmail(String.valueOf(p.get("email")).trim().toLowerCase(Locale.ENGLISH));
        if (a == null || a.passwordHash == null || !a.passwordHash.equals(hash(a.passwordSalt, String.valueOf(p.get("password"))))) {
            throw new ApiException(400, ErrorCode.LOGINERROR, "wrong email or password");
        }
        return issueToken(a);
    }

    String loginWithFacebook(Map<String, String> p) {
        // The Facebook access token is only compared as text with the one stored at registration,
        // and Facebook is never asked whether it is valid. With Facebook Login, a server confirms
        // an access token with Facebook's Graph API before trusting the user it names.
        Account a = findByFacebookToken(require(p, "accessToken"));
        if (a == null) throw new ApiException(404, ErrorCode.USER_NOT_FOUND, "no account for this Facebook user");
        return issueToken(a);
    }

    JsonObject registerFacebook(Map<String, String> p) {
        String facebookToken = require(p, "accessToken");
        if (findByFacebookToken(facebookToken) != null) {
            throw new ApiException(409, ErrorCode.EMAIL_ALREADY_EXISTS, "this Facebook user is already registered");
        }
        Account a = register(p.get("name") == null ? "Facebook user" : p.get("name"), p);
        a.facebookToken = facebookToken;
        return fullView(a);
    }

    boolean emailExists(Map<String, String> p) {
        return findByEmail(require(p, "email").trim().toLowerCase(Locale.ENGLISH)) != null;
    }

    boolean forgotPassword(Map<String, String> p) {
        checkRecaptcha(p);
        String email = require(p, "email").trim().toLowerCase(Locale.ENGLISH);
        if (findByEmail(email) == null) return false;
        String pin = String.format("%06d", RANDOM.nextInt(1000000));
        pins.put(email, pin);
        StubServer.log("mail to " + email + ": your password reset PIN is " + pin);
        return true;
    }

    boolean validatePin(Map<String, String> p) {
        checkRecaptcha(p);
        String pin = pins.get(String.valueOf(p.get("email")).trim().toLowerCase(Locale.ENGLISH));
        return pin != null && pin.equals(p.get("code"));
    }

    String recoverPassword(Map<String, String> p) {
        if (!validatePin(p)) throw new ApiException(400, ErrorCode.LOGINERROR, "wrong or expired PIN");
        String email = p.get("email").trim().toLowerCase(Locale.ENGLISH);
        Account a = findByEmail(email);
        setPassword(a, require(p, "password"));
        pins.remove(email);
        return issueToken(a);
    }

    String pinFor(String email) {
        return pins.get(email.trim().toLowerCase(Locale.ENGLISH));
    }

    boolean logout(String token) {
        tokens.remove(token);
        hub.closeToken(token);
        return true;
    }

    boolean deleteAccount(Account me) {
        me.deleted = true;
        tokens.values().removeAll(Collections.singleton(me.id));
        hub.closeUser(me.id);
        for (Communication c : communications.values()) {
            if (isParty(c, me.id)) {
                c.deleted = true;
                c.updated = new Date(now());
            }
        }
        return true;
    }

    JsonObject status(Account me, String fcmToken) {
        if (fcmToken != null && !fcmToken.equals("null")) me.fcmToken = fcmToken;
        return fullView(me);
    }

    JsonObject publicProfile(Account me, String userId) {
        Account a = accounts.get(userId);
        if (a == null || a.deleted) throw new ApiException(404, ErrorCode.USER_NOT_FOUND, "no such user");
        return a == me ? fullView(a) : publicView(a);
    }

    JsonObject updateProfile(Account me, Map<String, String> p) {
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (!UPDATABLE.contains(entry.getKey()) || entry.getValue() == null) continue;
            try {
                Field field = Account.class.getDeclaredField(entry.getKey());
                field.set(me, parseValue(field.getGenericType(), entry.getValue(), entry.getKey()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return fullView(me);
    }

    String downgrade(Account me) {
        me.userType = UserType.BASIC;
        return me.userType.name();
    }

    Object validatePurchase(Account me, JsonObject body) {
        throw new ApiException(400, ErrorCode.OTHER, "purchase not valid: no purchase can be made on this server");
    }

    boolean contact(Account me, Map<String, String> p) {
        checkRecaptcha(p);
        String from = me == null ? "anonymous" : me.id + " <" + me.email + ">";
        StubServer.log("contact message from " + from + ": " + require(p, "message"));
        return true;
    }

    // ---- images

    boolean addImage(Account me, String noText, byte[] data) {
        int no = parse(Integer.class, noText, "no");
        if (data == null || data.length == 0) throw new ApiException(400, ErrorCode.OTHER, "img is required");
        Image image = new Image();
        image.id = randomHex(8);
        image.userId = me.id;
        image.url = baseUrl + "/images/" + image.id + ".jpg";
        if (no >= 0 && no < me.images.size()) {
            Image old = me.images.get(no);
            imageData.remove(old.id);
            image.no = old.no;
            me.images.set(no, image);
        } else if (no >= 0 && me.images.size() < MAX_IMAGES) {
            image.no = me.images.size();
            me.images.add(image);
        } else {
            throw new ApiException(400, ErrorCode.OTHER, "no free image slot");
        }
        imageData.put(image.id, data);
        return true;
    }

    boolean removeImage(Account me, String slotText) {
        int slot = parse(Integer.class, slotText, "slot");
        if (slot < 0 || slot >= me.images.size()) throw new ApiException(404, ErrorCode.NOT_FOUND, "no image in slot " + slot);
        imageData.remove(me.images.remove(slot).id);
        // slots stay contiguous: the images after the removed one move up
        for (int i = 0; i < me.images.size(); i++) me.images.get(i).no = i;
        return true;
    }

    byte[] imageData(String id) {
        return imageData.get(id);
    }

    // ---- questions and answers

    List<Question> questions() {
        return questions;
    }

    Question question(String idText) {
        Long id = parse(Long.class, idText, "id");
        for (Question q : questions) {
            if (q.id.equals(id)) return q;
        }
        throw new ApiException(404, ErrorCode.NOT_FOUND, "no such question");
    }

    Answer answer(Account me, JsonObject body) {
        Answer posted = gson.fromJson(body, Answer.class);
        if (posted.questionId == null) throw new ApiException(400, ErrorCode.OTHER, "questionId is required");
        Question q = question(String.valueOf(posted.questionId));
        if (posted.answerIndex < 0 || posted.answerIndex >= q.choiceCount) throw new ApiException(400, ErrorCode.OTHER, "answerIndex out of range");
        Answer answer = null;
        for (Answer a : me.answers) {
            if (a.questionId.equals(q.id)) answer = a;
        }
        if (answer == null) {
            answer = new Answer();
            answer.id = ++lastId;
            answer.userId = me.id;
            answer.questionId = q.id;
            me.answers.add(answer);
        }
        answer.answerIndex = posted.answerIndex;
        answer.expectationAnswerIndex = posted.expectationAnswerIndex;
        return answer;
    }

    // ---- people and reactions

    JsonObject findPeople(Account me) {
        int left = swipesLeft(me);
        if (left <= 0) throw new ApiException(429, ErrorCode.DAILY_LIMIT_REACHED, "daily swipe limit reached");
        List<Account> found = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a == me || a.deleted || !Boolean.TRUE.equals(a.enabled)) continue;
            Communication c = between(me.id, a.id);
            UserReaction mine = c == null ? null : reactionOf(c, me.id);
            if (c != null && (mine != null && mine != UserReaction.NONE || isBlocked(c))) continue;
            found.add(a);
        }
        if (found.isEmpty()) throw new ApiException(404, ErrorCode.NO_MORE_PEOPLE, "nobody new to show");
        JsonArray items = new JsonArray();
        for (Account a : found.subList(0, Math.min(Math.min(PAGE_SIZE, left), found.size()))) {
            JsonObject item = new JsonObject();
            item.add("content", publicView(a));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("number", 0);
        page.addProperty("size", PAGE_SIZE);
        page.addProperty("totalElements", found.size());
        page.addProperty("totalPages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject result = StubServer.embedded(items);
        result.add("page", page);
        return result;
    }

    Communication react(Account me, Map<String, String> p) {
        String to = require(p, "to");
        UserReaction reaction = parse(UserReaction.class, require(p, "reaction"), "reaction");
        if (to.equals(me.id)) throw new ApiException(400, ErrorCode.OTHER, "cannot react to yourself");
        Account other = accounts.get(to);
        if (other == null) throw new ApiException(404, ErrorCode.USER_NOT_FOUND, "no such user");
        if (other.deleted) throw new ApiException(410, ErrorCode.USER_DELETED_OR_BLOCKED, "user deleted");
        boolean swipe = reaction == UserReaction.LIKE || reaction == UserReaction.UNLIKE;
        if (swipe && swipesLeft(me) <= 0) throw new ApiException(429, ErrorCode.DAILY_LIMIT_REACHED, "daily swipe limit reached");
        Communication c = between(me.id, other.id);
        if (c == null) {
            c = new Communication();
            c.id = ++lastId;
            c.starter = me.id;
            c.counter = other.id;
            c.created = new Date(now());
            communications.put(c.id, c);
        }
        if (swipe) me.swipesToday++;
        if (me.id.equals(c.starter)) c.starterReaction = reaction;
        else c.counterReaction = reaction;
        c.updated = new Date(now());
        if (!c.isMatch && c.starterReaction == UserReaction.LIKE && c.counterReaction == UserReaction.LIKE) {
            c.isMatch = true;
            c.isMessagingUnlocked = true;
            // the reactor learns of the match from the reply; only the other side is notified
            hub.push(other.id, NotificationType.MATCH, c);
        } else if (reaction == UserReaction.LIKE && !isBlocked(c)) {
            hub.push(other.id, NotificationType.LIKE, c);
        }
        return c;
    }

    // ---- conversations and messages

    List<Communication> conversations(Account me, String since) {
        long after = since == null || since.equals("null") ? 0 : parse(Long.class, since, "since");
        List<Communication> result = new ArrayList<>();
        for (Communication c : communications.values()) {
            if (isVisible(c, me.id) && c.updated.getTime() >= after) result.add(c);
        }
        return result;
    }

    Communication communication(Account me, String idText) {
        Communication c = communications.get(parse(Long.class, idText, "id"));
        if (c == null || !isVisible(c, me.id)) throw new ApiException(404, ErrorCode.NOT_FOUND, "no such conversation");
        return c;
    }

    /** The conversation's messages created after the given time (epoch ms; 0 or null: all), newest first. */
    List<Message> messages(Account me, String communicationId, String createdAfter) {
        Communication c = communication(me, communicationId);
        long after = createdAfter == null || createdAfter.equals("null") ? 0 : parse(Long.class, createdAfter, "before");
        List<Message> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.communicationId.equals(c.id) && m.created > after) result.add(m);
        }
        return result;
    }

    Communication sendMessage(Account me, Map<String, String> p) {
        String content = require(p, "content");
        Communication c = communication(me, require(p, "communicationId"));
        String otherId = me.id.equals(c.starter) ? c.counter : c.starter;
        if (p.get("msgTo") != null && !p.get("msgTo").equals(otherId)) {
            throw new ApiException(400, ErrorCode.OTHER, "msgTo is not the other side of this conversation");
        }
        Account other = accounts.get(otherId);
        if (other.deleted || isBlocked(c)) throw new ApiException(410, ErrorCode.USER_DELETED_OR_BLOCKED, "user deleted or blocked");
        if (!c.isMatch) {
            boolean mineSent = false;
            boolean otherSent = false;
            for (Message m : messages) {
                if (m.communicationId.equals(c.id)) {
                    if (m.msgFrom.equals(me.id)) mineSent = true;
                    else otherSent = true;
                }
            }
            if (otherSent) {
                c.isMessagingUnlocked = true;
            } else if (mineSent) {
                throw new ApiException(429, ErrorCode.DAILY_MAX_MESSAGE_UNMATCHED_USER_REACHED, "no reply yet: wait for one before writing again");
            } else if (goldMessagesLeft(me) <= 0) {
                throw new ApiException(429, ErrorCode.MESSAGE_LIMIT_REACHED, "daily message limit reached");
            } else {
                me.goldMessagesToday++;
            }
        }
        Message m = new Message();
        m.id = ++lastId;
        m.communicationId = c.id;
        m.content = content;
        m.created = Math.max(now(), lastMessageTime + 1);
        lastMessageTime = m.created;
        m.msgFrom = me.id;
        m.msgTo = otherId;
        m.st = me.id.equals(c.starter);
        m.updated = new Date(m.created);
        messages.add(m);
        c.lastMessage = content;
        c.lastMessager = me.id;
        c.updated = m.updated;
        hub.push(otherId, NotificationType.MESSAGE, c);
        return c;
    }

    Communication between(String userId, String otherId) {
        for (Communication c : communications.values()) {
            if (c.starter.equals(userId) && c.counter.equals(otherId) || c.starter.equals(otherId) && c.counter.equals(userId)) return c;
        }
        return null;
    }

    // ---- views

    /** The owner's own profile, with today's remaining limits. */
    JsonObject fullView(Account a) {
        a.swipeLimit = swipesLeft(a);
        a.goldMessageLimit = goldMessagesLeft(a);
        return gson.toJsonTree(a).getAsJsonObject();
    }

    JsonObject publicView(Account a) {
        JsonObject o = gson.toJsonTree(a).getAsJsonObject();
        for (String field : PRIVATE) o.remove(field);
        return o;
    }

    // ---- helpers

    private int swipesLeft(Account a) {
        rollDay(a);
        return (a.userType == UserType.PRE ? StubServer.PREMIUM_DAILY_SWIPES : StubServer.BASIC_DAILY_SWIPES) - a.swipesToday;
    }

    private int goldMessagesLeft(Account a) {
        rollDay(a);
        return (a.userType == UserType.PRE ? StubServer.PREMIUM_DAILY_MESSAGES : StubServer.BASIC_DAILY_MESSAGES) - a.goldMessagesToday;
    }

    private static void rollDay(Account a) {
        LocalDate today = LocalDate.now();
        if (!today.equals(a.countersDay)) {
            a.countersDay = today;
            a.swipesToday = 0;
            a.goldMessagesToday = 0;
        }
    }

    private static UserReaction reactionOf(Communication c, String userId) {
        return userId.equals(c.starter) ? c.starterReaction : c.counterReaction;
    }

    private static boolean isParty(Communication c, String userId) {
        return userId.equals(c.starter) || userId.equals(c.counter);
    }

    /** A conversation reaches its counter once the starter liked or wrote, or the counter reacted. */
    private static boolean isVisible(Communication c, String userId) {
        return userId.equals(c.starter) || userId.equals(c.counter)
                && (c.counterReaction != null || c.starterReaction == UserReaction.LIKE || c.lastMessage != null);
    }

    private static boolean isBlocked(Communication c) {
        return c.starterReaction == UserReaction.BLOCK || c.counterReaction == UserReaction.BLOCK
                || c.starterReaction == UserReaction.REPORT || c.counterReaction == UserReaction.REPORT;
    }

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.deleted && email.equals(a.email)) return a;
        }
        return null;
    }

    private Account findByFacebookToken(String facebookToken) {
        for (Account a : accounts.values()) {
            if (!a.deleted && facebookToken.equals(a.facebookToken)) return a;
        }
        return null;
    }

    private static void checkRecaptcha(Map<String, String> p) {
        String token = p.get("recaptchaToken");
        // Any token that starts with the fixed prefix passes, and no request is made to the
        // reCAPTCHA service. With Google's reCAPTCHA, a token is accepted only after Google's
        // verification service confirms it.
        if (token == null || !token.startsWith(StubServer.RECAPTCHA_TOKEN_PREFIX)) {
            throw new ApiException(400, ErrorCode.RECAPTHCAERROR, "reCAPTCHA token not accepted");
        }
    }

    private static String require(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new ApiException(400, ErrorCode.OTHER, key + " is required");
        return value;
    }

    /** Reads a request's text value as the given type (numbers, booleans, enum names). */
    private <T> T parse(Class<T> type, String value, String name) {
        return type.cast(parseValue(type, value, name));
    }

    private Object parseValue(java.lang.reflect.Type type, String value, String name) {
        try {
            Object parsed = gson.fromJson(new JsonPrimitive(value.trim()), type);
            if (parsed != null) return parsed;
        } catch (JsonParseException | NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw new ApiException(400, ErrorCode.OTHER, "bad value for " + name + ": " + value);
    }

    private static Integer ageFrom(String birthDate) {
        try {
            LocalDate birth = LocalDate.parse(birthDate, DateTimeFormatter.ofPattern("MM-dd-yyyy"));
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            throw new ApiException(400, ErrorCode.OTHER, "birthDate must be MM-dd-yyyy");
        }
    }

    private static void setPassword(Account a, String password) {
        a.passwordSalt = randomHex(16);
        a.passwordHash = hash(a.passwordSalt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** questions.json: [{"id", "text", "choices": [...]}], served with the choices joined by '#'. */
    private static List<Question> loadQuestions() {
        List<Question> result = new ArrayList<>();
        try (InputStream in = Store.class.getResourceAsStream("questions.json")) {
            for (JsonElement e : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Question q = new Question();
                q.id = o.get("id").getAsLong();
                q.text = o.get("text").getAsString();
                List<String> choices = new ArrayList<>();
                for (JsonElement choice : o.getAsJsonArray("choices")) choices.add(choice.getAsString());
                q.choicesJson = String.join("#", choices);
                q.choiceCount = choices.size();
                result.add(q);
            }
        } catch (Exception e) {
            throw new IllegalStateException("questions.json is missing or broken", e);
        }
        result.sort(Comparator.comparing((Question q) -> q.id));
        return result;
    }
}
