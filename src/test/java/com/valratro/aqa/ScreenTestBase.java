package com.valratro.aqa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.valratro.aqa.ui.activities.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the program launched as a user starts it, what a screen shows, the
 * error dialog, the screens opened, and the server taken down for a while.
 */
public abstract class ScreenTestBase extends AppTestBase {

    @Before
    public void countTasks() {
        // Runs before every screen test, so the counting of background tasks is in place before
        // any activity starts.
        Start.countTasks();
    }

    protected static void settle() throws InterruptedException {
        Start.settle();
    }

    /** Waits for the background tasks without running the main looper. */
    protected static void awaitBackground() throws InterruptedException {
        // Polls every 20 ms until no task is counted; the main looper does not run, so work posted
        // back to it waits.
        while (Start.RUNNING.get() > 0) {
            Thread.sleep(20);
        }
    }

    /** The device account, then MainActivity, with its background work finished. */
    protected static MainActivity launch(String email) throws InterruptedException {
        Start.addAccount(email);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    protected static String text(View view) {
        return Start.text(view);
    }

    /** The fragment shown in the activity's frame. */
    protected static Fragment fragment(FragmentActivity activity, int frame) {
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    /** Taps a view of the fragment shown in the frame. */
    protected static void click(FragmentActivity activity, int frame, int view) throws InterruptedException {
        fragment(activity, frame).getView().findViewById(view).performClick();
        settle();
    }

    /** The texts of a list row as the list shows it. */
    protected static String row(ListView list, int position) {
        // A null convertView builds a fresh row each time.
        return text(list.getAdapter().getView(position, null, list));
    }

    /** No active network: HttpHelper.isNetworkAvailable() turns false. */
    protected static void goOffline() {
        // A null active network means no network at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The message of the error dialog on screen, or null. */
    protected static String errorMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts; a dismissed latest dialog gives null.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Presses OK on the error dialog. */
    protected static void pressOk() throws InterruptedException {
        // Needs a dialog to have been shown; the latest one's OK is pressed even if it is no
        // longer showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Class names of the screens the activity opened, in order. */
    protected static List<String> opened(Activity activity) {
        List<String> names = new ArrayList<String>();
        // Draining the queue means a second call returns only screens started after the first.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent with no component, such as an implicit one, is recorded by its action.
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the steps with the server stopped, then brings a fresh one up at the same address. */
    protected static void serverDown(Steps steps) throws Exception {
        // The port is kept so the new server listens where the app sends its requests.
        int port = server.getPort();
        server.stop();
        try {
            steps.run();
        } finally {
            // In finally, so a server is up again even when the steps fail; it starts without the
            // old server's users and data.
            server = StubServer.start(port);
        }
    }

    protected interface Steps {
        void run() throws Exception;
    }
}
