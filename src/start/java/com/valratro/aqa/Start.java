package com.valratro.aqa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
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
import java.util.concurrent.atomic.AtomicInteger;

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
        // Port 0 lets the system pick a free port.
        StubServer server = StubServer.start(0);
        // Must come before MainActivity is built: Const reads this property once, when it loads.
        System.setProperty("aqa.server", server.getBaseUrl());
        // Before any AsyncTask starts; a task started earlier is not counted and settle() would
        // not wait for it.
        countTasks();
        addAccount(System.getProperty("aqa.account", "user@example.com"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the launch's tasks and their callbacks finish before the screen is read.
        settle();
        System.out.println("=== server: " + server.getBaseUrl());
        System.out.println("=== screen of " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (closing)" : ""));
        System.out.print(text(activity.getWindow().getDecorView()));
        System.out.println("=== account id: " + RoboGuice.getInjector(activity.getApplication())
                .getInstance(AppPreferences.class).getAccountId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("=== opened next: " + (next == null ? "-" : next.getComponent().getShortClassName()));
        // Relative to the working directory; the target directory must exist or FileOutputStream
        // fails.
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

    /** AsyncTasks started and not yet finished (their onPostExecute may still be queued). */
    public static final AtomicInteger RUNNING = new AtomicInteger();

    /** Counts the AsyncTasks as they start and finish, so settle() knows when they are done. */
    public static void countTasks() {
        AsyncTask.setDefaultExecutor(task -> {
            // Counted before queuing, so a task still waiting in the serial queue keeps settle()
            // busy.
            RUNNING.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still leaves the count.
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until it and the background tasks (AsyncTasks) are idle. */
    public static void settle() throws InterruptedException {
        // Stops after 3 quiet rounds in a row, or after 1000 rounds: about 20 s at 20 ms a round.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            // Checked before idling, so a round that ran main-looper work resets the quiet count.
            boolean busy = !ShadowLooper.getShadowMainLooper().isIdle() || RUNNING.get() > 0;
            ShadowLooper.idleMainLooper();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Every shown text under the view, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        // INVISIBLE and GONE views are skipped along with their children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws when width or height is 0, as before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
