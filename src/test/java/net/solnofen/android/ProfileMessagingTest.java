/*
 * End-to-end tests of profiles, conversations and notifications, run under Robolectric against a
 * stub server. Each test creates several accounts, sets up likes, matches and messages directly on
 * the server, signs one account in and drives the app's activities. Effects are checked with raw
 * HTTP calls made with another account's token. The helpers at the end open the main screen
 * through the preloader, open conversation rows, send messages, hand data messages straight to
 * FCMService, find and tap posted notifications, and read report menus and message lists.
 */
package net.solnofen.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.ProfileActivity;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.response.CommunicationResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing a profile, messaging, and live and push notifications, run from the app's screens by
 * users of the stub server who meet and write to each other.
 */
public class ProfileMessagingTest extends AppTestCase {
    /** Ben's name and age as profiles show them (he was born on 01-20-1988). */
    private static final String BEN = "Ben, " + Period.between(LocalDate.of(1988, 1, 20), LocalDate.now()).getYears();

    @Test
    public void viewsAProfileFromACardAndLikesIt() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        // The profile is filled in on the server with the viewed account's own token before the
        // signed-in account opens it. The expected height, weight, occupation and description
        // texts below come from this request.
        call("POST", ben, "/users/me", "{\"height\":\"36\",\"weight\":\"31\",\"occupation\":\"Pilot\",\"description\":\"Flies gliders\"}");
        signIn(ada);
        // Location permission is granted before start(), so the main screen already holds it when
        // it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = (MainActivity) start();
        // The swipe card is shown only after the main screen's data has loaded, so the test waits
        // until the view exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.swipe_card_frame) != null;
            }
        });

        main.findViewById(R.id.swipe_card_frame).performClick();
        final ProfileActivity profile = awaitStarted(ProfileActivity.class);
        // Ben's and Ada's answers to the first question, side by side
        waitUntil(shows(profile, "Outdoors, hiking or cycling"));
        waitUntil(shows(profile, "At home with a book or a film"));
        assertTrue(visibleTexts(profile).containsAll(Arrays.asList(BEN, "Pilot", "Height: 175 cm, Weight: 70 kg",
                "Flies gliders", "How do you like to spend a free weekend?")));
        // The viewed account has one gallery page.
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.profile_fragment_gallery_viewpager)).getAdapter().getCount());

        // Liking finishes the profile with result code 2001. The server, queried with the liked
        // account's token, then lists a conversation whose starter reaction is LIKE.
        profile.findViewById(R.id.profile_fragment_like_wrapper).performClick();
        waitUntilFinishing(profile);
        assertEquals(2001, shadowOf(profile).getResultCode());
        assertTrue(call("GET", ben, "/conversations?since=0", null).contains("\"starterReaction\":\"LIKE\""));
    }

    @Test
    public void twoUsersTalkInAConversation() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        // match returns the shared conversation's id. The message is then sent on the server
        // before sign-in, so it is already there when the conversation opens.
        Long conversation = match(ada, ben);
        server.sendMessage(ben, server.userId(ada), "Hello Ada");
        signIn(ada);
        MessagingActivity messaging = openFirstRow(R.id.conversations_fragment_rlistview);
        waitUntil(shows(messaging, "Hello Ada"));

        send(messaging, "Hi Ben");
        // messageTexts lists the newest message first, so the reply comes before the greeting. The
        // other account then finds the reply on the server.
        assertEquals(Arrays.asList("Hi Ben", "Hello Ada"), messageTexts(messaging));
        assertTrue(call("GET", ben, "/conversations/" + conversation + "/messages?before=0", null).contains("\"content\":\"Hi Ben\""));
    }

    @Test
    public void aNewMatchTakesEveryMessageSentInOneVisit() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        Long conversation = match(ada, ben);
        signIn(ada);
        // A fresh match with no messages yet is opened from the matches list, not from the
        // conversations list.
        MessagingActivity messaging = openFirstRow(R.id.conversations_fragment_matches_list);

        // the first message uses Ada's one gold message; the second still goes out
        send(messaging, "Hello");
        send(messaging, "Are you there?");
        assertEquals(Arrays.asList("Are you there?", "Hello"), messageTexts(messaging));
        String onServer = call("GET", ben, "/conversations/" + conversation + "/messages?before=0", null);
        // The server lists the later message first, so its index in the JSON text must be smaller.
        // This proves that both messages arrived in sending order.
        assertTrue(onServer.indexOf("\"content\":\"Are you there?\"") < onServer.indexOf("\"content\":\"Hello\""));
    }

    @Test
    public void liveNotificationsReachTheOpenConversationOrWaitForTheMainScreen() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "03-02-1986");
        match(ada, ben);
        server.react(ada, server.userId(cem), UserReaction.LIKE);
        signIn(ada);
        // The controller is kept so that the test can pause and resume the main screen by hand,
        // the way the system would.
        ActivityController<MainActivity> mainController = openMain();
        final MainActivity main = mainController.get();
        main.bottomNavigation.getViewAtPosition(1).performClick();
        RecyclerView matches = main.findViewById(R.id.conversations_fragment_matches_list);
        waitUntil(hasRows(matches));

        // Ada opens the conversation with Ben: the main screen goes to the background
        matches.getChildAt(0).performClick();
        // The started intent is taken without launching it, and the main screen is paused first.
        // MessagingActivity then runs while main is in the background, and its calling activity is
        // set to MainActivity as a start for a result would set it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainController.pause();
        MessagingActivity messaging = launch(MessagingActivity.class, opened);
        shadowOf(messaging).setCallingActivity(new ComponentName(main, MainActivity.class));
        server.sendMessage(ben, server.userId(ada), "Are you there?");
        waitUntil(shows(messaging, "Are you there?"));

        // Cem's like back is no news for this conversation: it waits for the main screen
        final Long cemMatch = server.react(cem, server.userId(ada), UserReaction.LIKE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CommunicationResponse match = CommunicationRepository.getInstance(main).findById(cemMatch);
                return match != null && match.isMatch();
            }
        });
        messaging.findViewById(R.id.messaging_fragment_toolbar_button_back).performClick();
        assertTrue(messaging.isFinishing());
        // Only after main resumes does the "it's a match" panel become visible.
        mainController.resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.its_a_match_panel_container).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void liveNotificationsComeBackWhenTheScreenReturnsAfterTheConnectionDropped() throws Exception {
        final String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "03-02-1986");
        server.react(ada, server.userId(cem), UserReaction.LIKE);
        signIn(ada);
        final ActivityController<MainActivity> mainController = openMain();
        // The test waits until the server sees the signed-in account's socket open, so the drop
        // below closes a live connection.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.socketOpen(ada);
            }
        });

        // the network drops while the main screen is open; it goes to the back and returns
        server.dropSockets();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check pauses and resumes the main screen once more, until the server sees
                // the socket open again. The match that follows can only be shown over the
                // restored connection.
                mainController.pause().resume();
                return server.socketOpen(ada);
            }
        });
        server.react(cem, server.userId(ada), UserReaction.LIKE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mainController.get().findViewById(R.id.its_a_match_panel_container).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void eachPushNotificationOpensItsOwnScreen() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "03-02-1986");
        String dan = server.createAccount("Dan", "dan@stub.example", "password", Gender.MALE, "07-11-1984");
        String eve = server.createAccount("Eve", "eve@stub.example", "password", Gender.FEMALE, "09-23-1992");
        Long withBen = match(ada, ben);
        server.sendMessage(ben, server.userId(ada), "Hello Ada");
        Long withCem = match(ada, cem);
        Long fromDan = server.react(dan, server.userId(ada), UserReaction.LIKE);
        signIn(ada);
        // Recording starts before onNewToken, so the token upload that the new push token triggers
        // is captured and checked at the end.
        List<String> requests = recordRequests();

        // a message from Ben, then a match with Cem, then a like from Dan
        FCMService service = Robolectric.setupService(FCMService.class);
        service.onNewToken("push-token-1");
        // Each push carries the conversation JSON that the server returns to the signed-in
        // account, together with a type and a sender name.
        push(service, "MESSAGE", "Ben", call("GET", ada, "/conversations/" + withBen, null));
        push(service, "MATCH", "Cem", call("GET", ada, "/conversations/" + withCem, null));
        push(service, "LIKE", "Dan", call("GET", ada, "/conversations/" + fromDan, null));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification message = notification(notifications, "New message from Ben");
        // The message notification's channel must exist, and its tap intent must be immutable.
        assertNotNull(notifications.getNotificationChannel(message.getChannelId()));
        assertEquals("Ben sent you a message.", shadowOf(message).getContentText());
        assertTrue(message.contentIntent.isImmutable());
        assertEquals("Someone liked you!", shadowOf(notification(notifications, "New like")).getContentText());

        // each one opens its own screen: the match Cem's conversation, the like the main screen
        tap(notification(notifications, "New match"));
        assertEquals("Cem", ((TextView) awaitStarted(MessagingActivity.class).findViewById(R.id.messaging_fragment_toolbar_button_profile)).getText().toString());

        // an untapped like that a match with the same person replaces opens the match
        Long withEve = server.react(eve, server.userId(ada), UserReaction.LIKE);
        // The like and the later match concern the same conversation id. The match notification is
        // found by its text, and tapping it opens that conversation.
        push(service, "LIKE", "Eve", call("GET", ada, "/conversations/" + withEve, null));
        server.react(ada, server.userId(eve), UserReaction.LIKE);
        push(service, "MATCH", "Eve", call("GET", ada, "/conversations/" + withEve, null));
        tap(notification(notifications, "You and Eve like each other."));
        assertEquals("Eve", ((TextView) awaitStarted(MessagingActivity.class).findViewById(R.id.messaging_fragment_toolbar_button_profile)).getText().toString());
        // After the replacement, the remaining "New like" notification opens the main screen. Its
        // tab at position 2 lists the account that liked.
        tap(notification(notifications, "New like"));
        MainActivity main = awaitStarted(MainActivity.class);
        main.bottomNavigation.getViewAtPosition(2).performClick();
        waitUntil(shows(main, "Dan"));
        // The message notification is tapped last. Its conversation shows the earlier message, and
        // its back button leads to MainActivity.
        tap(message);
        MessagingActivity messaging = awaitStarted(MessagingActivity.class);
        waitUntil(shows(messaging, "Hello Ada"));
        assertTrue(requests.toString().contains("fcmToken=push-token-1"));
        messaging.findViewById(R.id.messaging_fragment_toolbar_button_back).performClick();
        awaitStarted(MainActivity.class);
    }

    @Test
    public void reactionsFollowWhereTheProfileWasOpenedFromAndAFailedLoadCloses() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        Long conversation = match(ada, ben);
        signIn(ada);
        // The conversation is opened directly, so the profile below is reached from a
        // conversation.
        MessagingActivity messaging = openConversation(ada, conversation);

        // from a conversation the profile shows no like, dislike or message, only the report menu
        messaging.findViewById(R.id.messaging_fragment_toolbar_button_profile).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ProfileActivity profile = launch(ProfileActivity.class, intent);
        waitUntil(shows(profile, BEN));
        assertFalse(profile.findViewById(R.id.profile_fragment_like_wrapper).isShown());
        assertEquals(Arrays.asList("Block", "Report"), reportOptions(profile));
        // Choosing the first option, Block, finishes the profile with result code 2003. The server
        // then records BLOCK as the starter reaction.
        optionsDialog().getListView().performItemClick(null, 0, 0);
        waitUntilFinishing(profile);
        assertEquals(2003, shadowOf(profile).getResultCode());
        assertTrue(call("GET", ben, "/conversations?since=0", null).contains("\"starterReaction\":\"BLOCK\""));

        // the block is remembered: the menu offers to lift it; an answer opens its question
        ActivityController<ProfileActivity> shown = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        waitUntil(shows(shown.get(), BEN));
        // the device turned, the menu opens on the screen now shown
        ProfileActivity again = shown.recreate().get();
        waitUntil(shows(again, BEN));
        assertEquals(Arrays.asList("Unblock", "Report"), reportOptions(again));
        // After recreate, the menu dialog must belong to the new activity, not to the destroyed
        // one.
        assertSame(again, activityOf(optionsDialog()));
        // The dialog is dismissed before the answer row is clicked, so the click reaches the
        // profile screen.
        optionsDialog().dismiss();
        ViewGroup answers = again.findViewById(R.id.profile_fragment_detail_answers_container);
        answers.getChildAt(0).findViewById(R.id.profile_fragment_answer_item_wrapper).performClick();
        // Clicking the first answer starts AnswerQuestionActivity for a result, with question id
        // 1.
        Intent question = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(AnswerQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(1L, question.getLongExtra("QuestionID", 0));

        // opened to react, its message button likes and opens the conversation
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "03-02-1986");
        final ProfileActivity toReact = launch(ProfileActivity.class,
                ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), server.userId(cem), true));
        // This profile is opened to react, so it shows a Message action instead of a read-only
        // view.
        waitUntil(shows(toReact, "Message"));
        // Robolectric keeps the earlier screens' starts for a result in one list: drop them first.
        while (shadowOf(toReact).getNextStartedActivityForResult() != null) {
        }
        toReact.findViewById(R.id.profile_fragment_message_wrapper).performClick();
        // The start for a result can come after the server's reply, so the test waits until one is
        // queued.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(toReact).peekNextStartedActivityForResult() != null;
            }
        });
        Intent conversationWithCem = shadowOf(toReact).getNextStartedActivityForResult().intent;
        assertEquals(MessagingActivity.class.getName(), conversationWithCem.getComponent().getClassName());
        // The profile's result intent carries REACT_USERID as true. The server then lists a LIKE
        // conversation for the other account.
        assertTrue(shadowOf(toReact).getResultIntent().getBooleanExtra("REACT_USERID", false));
        assertTrue(call("GET", cem, "/conversations?since=0", null).contains("\"starterReaction\":\"LIKE\""));

        // a profile that is gone shows the error, and confirming it closes the screen
        final ProfileActivity gone = launch(ProfileActivity.class,
                ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), "no-such-user", true));
        waitUntil(dialogShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilFinishing(gone);
    }

    // ---- helpers

    /** Starts the app as the launcher does and keeps the main screen's controller. */
    private ActivityController<MainActivity> openMain() throws Exception {
        // The app is entered through the preloader, as the launcher does. The test then waits for
        // the main screen and returns its controller so callers can pause and resume it.
        launch(PreloaderActivity.class, PreloaderActivity.createIntent(RuntimeEnvironment.getApplication()));
        return awaitStartedController(MainActivity.class);
    }

    /** The URLs of the requests the app sends from now on. */
    private static List<String> recordRequests() {
        // A listener on the app's shared request queue adds each request's URL. It records only
        // REQUEST_QUEUED events, so each request is counted once even though the queue reports
        // several events for it.
        final List<String> urls = new ArrayList<>();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener(new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
                    }
                });
        // The list keeps filling after this returns, so callers read it later in the test.
        return urls;
    }

    /** Starts the app, opens the conversations tab and the first row of its list with the id. */
    private MessagingActivity openFirstRow(int listId) throws Exception {
        // Position 1 of the bottom navigation is the conversations tab. The row is clicked only
        // once the list has laid out at least one row.
        MainActivity main = openMain().get();
        main.bottomNavigation.getViewAtPosition(1).performClick();
        RecyclerView list = main.findViewById(listId);
        waitUntil(hasRows(list));
        list.getChildAt(0).performClick();
        return awaitStarted(MessagingActivity.class);
    }

    /** Types the text, sends it and waits until the screen has sent it (its input is empty). */
    private void send(MessagingActivity messaging, String text) throws Exception {
        // The test waits until the input field is empty, which the screen does after sending.
        // Without this wait, a second send could start before the first has gone out.
        final EditText input = messaging.findViewById(R.id.messaging_fragment_message_edittext);
        input.setText(text);
        messaging.findViewById(R.id.messaging_fragment_send_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input.getText().length() == 0;
            }
        });
    }

    /** Hands FCMService a data message as Firebase delivers it. */
    private static void push(FCMService service, String type, String name, String content) {
        // The data message is built locally and passed straight to onMessageReceived, with the
        // keys type, name and content.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", type).addData("name", name).addData("content", content).build());
    }

    /** The posted notification with the title or text. */
    private static android.app.Notification notification(NotificationManager notifications, String text) {
        // Returns the first posted notification whose title or text equals the given string
        // exactly. If none matches, the test fails with the missing text.
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(shadowOf(notification).getContentTitle().toString())
                    || text.equals(shadowOf(notification).getContentText().toString())) return notification;
        }
        throw new AssertionError("no notification " + text);
    }

    /** Taps the notification: the system starts the activity its intent names. */
    private void tap(android.app.Notification notification) throws Exception {
        // Earlier started intents are drained first, so the intent read after send() is the one
        // the notification started.
        while (nextStarted() != null) {
        }
        notification.contentIntent.send();
        // The notification's intent is launched through PreloaderActivity. Callers then wait for
        // the screen it leads to.
        launch(PreloaderActivity.class, nextStarted());
    }

    /** Opens the profile's report menu and returns its options. */
    private static List<String> reportOptions(ProfileActivity profile) {
        // Clicking the report button opens the options dialog. Its adapter items are read in order
        // as strings.
        profile.findViewById(R.id.profile_fragment_detail_report_button).performClick();
        ListView list = optionsDialog().getListView();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) options.add(list.getAdapter().getItem(i).toString());
        return options;
    }

    /**
     * The most recently shown dialog, cast to the support library AlertDialog.
     */
    private static AlertDialog optionsDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts of the conversation's messages, newest first (notice rows have none). */
    private static List<String> messageTexts(MessagingActivity messaging) {
        RecyclerView list = messaging.findViewById(R.id.messaging_fragment_rlistview);
        List<String> texts = new ArrayList<>();
        // Each adapter position must have a bound view holder. Rows with empty content text are
        // notice rows and are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CharSequence text = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.message_list_content_text)).getText();
            if (text.length() > 0) texts.add(text.toString());
        }
        return texts;
    }

    private static Callable<Boolean> hasRows(final RecyclerView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts the laid-out child views rather than the adapter's items, so the
                // condition holds only once a row can be clicked.
                return list.getChildCount() > 0;
            }
        };
    }
}
