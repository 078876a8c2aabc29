package net.solnofen.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the conversation screen: the order of its messages, paging back through the stored
 * ones, and what stops a message from being sent.
 */
public class MessagingRulesTest extends AppTestCase {

    @Test
    public void listsNewestAtTheBottomAndPagesOlderMessagesFromTheDatabase() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        Long conversation = match(ada, ben);
        for (int i = 1; i <= 25; i++) {
            if (i % 2 == 1) server.sendMessage(ben, server.userId(ada), String.format("m%02d", i));
            else server.sendMessage(ada, server.userId(ben), String.format("m%02d", i));
        }
        signIn(ada);

        // the first visit fetches the whole conversation: the newest at the bottom, Ada's own
        // messages on the sending side
        MessagingActivity first = openConversation(ada, conversation);
        RecyclerView list = first.findViewById(R.id.messaging_fragment_rlistview);
        waitUntil(itemCount(list, 25));
        View newest = row(list, 0);
        View before = row(list, 1);
        assertTrue(newest.getTop() > before.getTop());
        assertEquals("m25", text(newest));
        assertEquals(Gravity.START, side(newest));
        assertEquals(Gravity.END, side(before));
        waitUntil(storedMessages(25));

        // the next visit starts from the 20 stored newest; scrolling up pages in the older ones
        // once, without repeats, and then stops
        ActivityController<MessagingActivity> second = revisit(ada, conversation);
        list = second.get().findViewById(R.id.messaging_fragment_rlistview);
        waitUntil(itemCount(list, 20));
        list.scrollToPosition(19);
        waitUntil(itemCount(list, 25));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 25; i++) texts.add(textAt(list, i));
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("m25", texts.get(0));
        assertEquals("m01", texts.get(24));
        assertEquals(25, texts.stream().distinct().count());

        // back on the screen, scrolling up before the server answers shows the stored messages
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        second.pause().resume();
        list.scrollBy(0, -10 * list.getHeight());
        assertEquals("m06", text(row(list, 19)));
    }

    @Test
    public void pagingBackStartsAgainWhenTheScreenReturns() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        Long conversation = match(ada, ben);
        for (int i = 1; i <= 65; i++) server.sendMessage(ben, server.userId(ada), String.format("m%02d", i));
        signIn(ada);
        openConversation(ada, conversation);
        waitUntil(storedMessages(65));

        // a later visit pages back twice and goes to the back; on return it starts again from the
        // 20 newest, and scrolling up pages again
        ActivityController<MessagingActivity> controller = revisit(ada, conversation);
        RecyclerView list = controller.get().findViewById(R.id.messaging_fragment_rlistview);
        waitUntil(itemCount(list, 20));
        list.scrollToPosition(19);
        waitUntil(itemCount(list, 40));
        list.scrollToPosition(39);
        waitUntil(itemCount(list, 60));
        controller.pause().resume();
        waitUntil(itemCount(list, 20));
        list.scrollToPosition(19);
        waitUntil(itemCount(list, 40));
    }

    @Test
    public void goldMessagesLimitsAndBlocksDecideWhatCanBeSent() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String ben = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "03-02-1986");
        String dan = server.createAccount("Dan", "dan@stub.example", "password", Gender.MALE, "07-11-1984");
        Long withBen = server.react(ada, server.userId(ben), UserReaction.LIKE);
        Long withCem = server.react(ada, server.userId(cem), UserReaction.LIKE);
        Long withDan = match(ada, dan);
        server.sendMessage(dan, server.userId(ada), "Hi Ada");
        signIn(ada);

        // started without a conversation, the screen closes (the system resumes no closing screen)
        assertTrue(Robolectric.buildActivity(MessagingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MessagingActivity.class)).create().start().get().isFinishing());

        // before a match, opening an empty conversation tells how many gold messages are left;
        // the first message uses one, and a second one waits for Ben's reply
        MessagingActivity messaging = openConversation(ada, withBen);
        waitUntil(dialogShown());
        assertEquals("You have 1 gold messages left.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gold_message_left_count)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        send(messaging, "Hi Ben");
        waitUntil(shows(messaging, "You used a gold message for this conversation."));
        // the gold-message notice is no reply: the app does not even ask the server
        final List<String> sent = recordSends();
        send(messaging, "Anyone there?");
        waitUntil(dialogShown());
        assertEquals("You cannot send more messages to this person until you match.", dialogMessage());
        assertEquals(0, sent.size());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, count(call("GET", ben, "/conversations/" + withBen + "/messages?before=0", null), "\"content\""));

        // with none left, another unmatched conversation offers premium
        MessagingActivity toCem = openConversation(ada, withCem);
        waitUntil(dialogShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetPremiumActivity.class.getName().equals(nextStartedClass());
            }
        });
        toCem.finish();

        // a match who blocks Ada while she answers
        messaging = openConversation(ada, withDan);
        waitUntil(shows(messaging, "Hi Ada"));
        server.react(dan, server.userId(ada), UserReaction.BLOCK);
        send(messaging, "Hi Dan");
        waitUntil(dialogShown());
        assertEquals("This person is no longer available.", dialogMessage());
        assertEquals(1, count(call("GET", dan, "/conversations/" + withDan + "/messages?before=0", null), "\"content\""));
    }

    // ---- helpers

    /** The class of the next activity the app started, or null. */
    private static String nextStartedClass() {
        android.content.Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The message sends the app queues from now on. */
    private static List<String> recordSends() {
        final List<String> sends = java.util.Collections.synchronizedList(new ArrayList<String>());
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener(new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/messages")) sends.add(request.getUrl());
                    }
                });
        return sends;
    }

    private static void send(MessagingActivity messaging, String text) {
        ((EditText) messaging.findViewById(R.id.messaging_fragment_message_edittext)).setText(text);
        messaging.findViewById(R.id.messaging_fragment_send_button).performClick();
    }

    /** Scrolls the list to the position and returns that message's text. */
    private static String textAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return text(row(list, position));
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.message_list_content_text)).getText().toString();
    }

    /** Gravity.START for a received message's row, Gravity.END for a sent one's. */
    private static int side(View row) {
        return ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the conversation again as a tapped notification does, from the preloader. */
    private ActivityController<MessagingActivity> revisit(String token, Long conversation) throws Exception {
        launch(PreloaderActivity.class, PreloaderActivity.createRedirectIntent(RuntimeEnvironment.getApplication(),
                "MESSAGE", call("GET", token, "/conversations/" + conversation, null)));
        return awaitStartedController(MessagingActivity.class);
    }

    private static Callable<Boolean> storedMessages(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).messageDao().getAll().size() == count;
            }
        };
    }

    private static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
