package com.valratro.aqa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valratro.aqa.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.RoboGuice;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server stand-in on a free loopback port, a Google account on the device,
 * then MainActivity under Robolectric. Prints the text the screen shows and writes target/start.png.
 * Run: mvn -q test -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("aqa.server", server.getBaseUrl());
        addAccount(System.getProperty("aqa.account", "user@example.com"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("=== server: " + server.getBaseUrl());
        System.out.println("=== screen of " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (closing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        System.out.println("=== account id: " + RoboGuice.getInjector(activity.getApplication())
                .getInstance(AppPreferences.class).getAccountId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("=== opened next: " + (next == null ? "-" : next.getComponent().getShortClassName()));
        File shot = new File("target/start.png");
        screenshot(activity, shot);
        System.out.println("=== screenshot: " + shot.getAbsolutePath());
        server.stop();
    }

    /** Adds a Google account to the device's AccountManager. */
    public static void addAccount(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(email, "com.google"));
    }

    /** Runs the main looper while background tasks finish, until nothing changes for a while. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            boolean ran = !ShadowLooper.getShadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            quiet = ran ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** Prints the text of every shown TextView, top to bottom. */
    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
