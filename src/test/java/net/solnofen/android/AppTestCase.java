package net.solnofen.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.activity.OptionsActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.messaging.SocketConnectionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.MessageRepository;
import net.solnofen.android.repository.QuestionRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server on this machine: each test starts with an
 * empty server, no stored session and fresh app singletons, and drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final Class<?>[] SINGLETONS = {SessionManager.class, UserRepository.class,
            CommunicationRepository.class, MessageRepository.class, QuestionRepository.class,
            RequestManager.class, SharedPrefManager.class, CommunicationSyncManager.class,
            SocketConnectionManager.class, AppDatabase.class};

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
    }

    /** Frees the ports: a test class with another Robolectric setup gets a sandbox of its own. */
    @AfterClass
    public static void stopServer() {
        StubServer.start().stop();
    }

    @After
    public void forgetApp() throws Exception {
        SocketConnectionManager.getInstance(RuntimeEnvironment.getApplication()).forceClose();
        // A reply still on its way must not reach the next test's app.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, newInstanceOrNull(type));
                }
            }
        }
    }

    private static Object newInstanceOrNull(Class<?> type) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0 && type == SessionManager.class) {
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        }
        return null;
    }

    // ---- starting the app and following it

    /** Stores an access token as a sign-in would. */
    protected void signIn(String token) {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken(token);
    }

    /** Starts the app as the launcher does and follows it to the screen it lands on. */
    protected Activity start() throws Exception {
        return followToLanding(launch(PreloaderActivity.class, PreloaderActivity.createIntent(RuntimeEnvironment.getApplication())));
    }

    /** Signs in with the token, then starts the app. */
    protected Activity start(String token) throws Exception {
        signIn(token);
        return start();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches an activity as the system would, with the intent the app built. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the app to start an activity of the given class (skipping any others it starts on
     * the way) and launches it.
     */
    protected <T extends Activity> T awaitStarted(Class<T> type) throws Exception {
        return awaitStartedController(type).get();
    }

    /** As awaitStarted, keeping the activity's controller. */
    protected <T extends Activity> ActivityController<T> awaitStartedController(final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = nextStarted()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** Both accounts like each other on the server; returns their conversation's id. */
    protected Long match(String token, String otherToken) {
        server.react(token, server.userId(otherToken), UserReaction.LIKE);
        return server.react(otherToken, server.userId(token), UserReaction.LIKE);
    }

    /** Taps the discovery card's message button; returns the user the messaging screen opens for. */
    protected String messagedUserId(MainActivity main) throws Exception {
        while (nextStarted() != null) {
        }
        main.findViewById(R.id.swipe_fragment_message_button).performClick();
        final Intent[] messaging = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (messaging[0] = nextStarted()) != null;
            }
        });
        assertEquals(MessagingActivity.class.getName(), messaging[0].getComponent().getClassName());
        return ((ConversationSummary) messaging[0].getSerializableExtra("ConversatiopnSummaryKey")).getOtherUser().getId();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Follows the app's own navigation from an activity: launches each activity the app starts,
     * until none is started for a second, and returns the one it lands on.
     */
    protected Activity followToLanding(Activity activity) throws Exception {
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 1_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                activity = launch(type.asSubclass(Activity.class), next);
                quietSince = System.nanoTime();
            }
            Thread.sleep(20);
        }
        return activity;
    }

    // ---- conditions to wait for

    /** Until the view is shown. */
    protected void waitUntilShown(final Activity activity, final int id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).isShown();
            }
        });
    }

    /** Until the activity is finishing. */
    protected void waitUntilFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** True once the activity shows the text. */
    protected static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(activity).contains(text);
            }
        };
    }

    /** True once a dialog is showing. */
    protected static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        };
    }

    /** The activity the dialog was opened on. */
    protected static Activity activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    /** True once a callback has put its result in result[0]. */
    protected static Callable<Boolean> done(final Object[] result) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        };
    }

    // ---- what the user sees and does

    /** The texts the user sees on the activity's screen, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts the user sees in the dialog, in layout order. */
    protected static List<String> visibleTexts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The texts the user sees in the view and its children, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the view, which must be on the screen and shown. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
    }

    /** Enters the text into the edit text. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the item with that text in the chooser list the screen shows. */
    protected static void chooseItem(String text) {
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Sets the signup screen's birth date picker (month from 0). */
    protected static void pickBirthDate(Activity signup, int year, int month, int day) {
        ViewGroup picker = (ViewGroup) signup.findViewById(R.id.fragment_signup_age);
        ((DatePicker) picker.getChildAt(0)).updateDate(year, month, day);
    }

    // ---- screens reached through the app

    /** Starts the app signed in and opens the main screen's settings tab. */
    protected MainActivity openSettingsTab(String token) throws Exception {
        MainActivity main = (MainActivity) start(token);
        main.bottomNavigation.getViewAtPosition(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The options screen, opened from the settings tab. */
    protected Activity openOptions(String token) throws Exception {
        click(openSettingsTab(token), R.id.settings_fragment_menu_button_settings);
        return awaitStarted(OptionsActivity.class);
    }

    /** Opens a conversation as a push notification about it would, from the start screen. */
    protected MessagingActivity openConversation(String token, Long conversation) throws Exception {
        launch(PreloaderActivity.class, PreloaderActivity.createRedirectIntent(RuntimeEnvironment.getApplication(),
                "MESSAGE", call("GET", token, "/conversations/" + conversation, null)));
        return awaitStarted(MessagingActivity.class);
    }

    // ---- images: the FileProvider, a gallery, the crop

    /**
     * The app's FileProvider as the system installs it for this test's app: FileProvider keeps the
     * roots it read (the files dir of the first test that used it) in a static cache.
     */
    protected static void installFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = ApplicationConstants.getFileProvider();
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    /** An app on the device that handles the intent (a gallery, a camera). */
    protected static void registerActivity(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.HandlerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A small JPEG in the cache dir, as a gallery hands it over. */
    protected static Uri testJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Slot tapped, gallery chosen, the picked image handed back, the crop run and its result handed back. */
    protected static void addImageFromGallery(Activity activity, int slot, Uri picked) throws Exception {
        registerActivity(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"));
        click(activity, slot);
        chooseItem(activity.getString(R.string.select_image_from_gallery));
        ShadowActivity shadow = shadowOf(activity);
        Intent pickRequest = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickRequest.getAction());
        shadow.receiveResult(pickRequest, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(handBackCrop(activity).isFinishing());
    }

    /** Runs the crop screen the activity started for a result and hands its result back; returns the crop screen. */
    protected static Activity handBackCrop(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(Class.forName(cropRequest.getComponent().getClassName()).asSubclass(Activity.class), cropRequest).setup().get();
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    // ---- the stub server, asked directly

    /** The profile the server holds for the token (USER_STATUS), or null when it is not accepted. */
    protected static JsonObject profileOnServer(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start().getBaseUrl() + "/users/me/status").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (connection.getResponseCode() != 200) return null;
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A request to the stub server as the user of token; returns the response body. */
    protected String call(String method, String token, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
