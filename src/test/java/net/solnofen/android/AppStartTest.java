/*
 * Starts the app from the preloader with different stored sessions and checks which activity it
 * settles on. Each test prepares accounts on the stub server inherited from AppTestCase, stores a
 * token with signIn, and calls start, which follows the app's own navigation to its landing
 * activity. report prints the visible texts and renders that activity's decor view to a PNG.
 */
package net.solnofen.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.NetworkErrorActivity;
import net.solnofen.android.rest.domain.enums.Gender;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The app's start, as the launcher runs it. startsTheApp is also the README's start command:
 * -Dstart.account=none|new|complete picks the stored session; it reports the screen it lands on
 * and saves it as target/start.png, drawn at a phone's density (xxhdpi).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppStartTest extends AppTestCase {

    @Test
    public void startsTheApp() throws Exception {
        // Any value other than complete or new stores no session, and the login screen is
        // expected.
        String account = System.getProperty("start.account", "none");
        if (account.equals("complete")) {
            // Three users are created on the server before Ada's account.
            server.createUsers(3);
            signIn(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        } else if (account.equals("new")) {
            signIn(server.createNewAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        }
        Activity landing = start();
        report(landing);
        Class<?> expected = account.equals("complete") ? MainActivity.class
                : account.equals("new") ? AnswerQuestionActivity.class : LoginActivity.class;
        assertEquals(expected, landing.getClass());
    }

    @Test
    public void startsOnTheQuestionsForANewAccountAndOnMainForACompleteOne() throws Exception {
        signIn(server.createNewAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988"));
        assertEquals(AnswerQuestionActivity.class, start().getClass());
        // Cancels pending requests and resets the app singletons between the two starts, so the
        // second start reads Cem's session from fresh state.
        forgetApp();
        signIn(server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "01-20-1988"));
        assertEquals(MainActivity.class, start().getClass());
    }

    @Test
    public void startsOnTheNetworkErrorScreenWhenTheServerIsDown() throws Exception {
        signIn(server.createAccount("Dan", "dan@stub.example", "password", Gender.MALE, "01-20-1988"));
        // Stopped after the account exists, so the app's start-up requests fail.
        server.stop();
        try {
            assertEquals(NetworkErrorActivity.class, start().getClass());
        } finally {
            // Runs even when the assertion fails, and assigns a running server again, because
            // later tests and stopServer use it.
            server = net.solnofen.stubserver.StubServer.start();
        }
    }

    private void report(Activity activity) throws Exception {
        System.out.println("Landed on " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        // Creates target when it is missing, so FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }
}
