/*
 * Checks the experts list and the online-experts drawer against the server's data. It also checks
 * that the ask buttons and the My stream entry follow the server's user after it changes without
 * the app's involvement. The second test sends a question straight through CommunicationService,
 * cycles MainActivity through pause, stop, restart, start and resume, and checks what the screen
 * shows when it returns. A server that has lost its users must then lead to a fresh user key. The
 * last test asks for the same page twice while the first answer is pending.
 */
package com.valratro.aqa;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.services.impl.CommunicationServiceImpl;
import com.valratro.aqa.ui.activities.MainActivity;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.fragments.ExpertsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the experts list and the online-experts drawer; the user sync behind the ask button. */
public class ExpertsTest extends StoryTestBase {

    /**
     * Text of the TextView with the given id inside a screen's view.
     */
    private static String shown(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void expertsAndOnlineDrawerShowNamesTimesPrices() throws Exception {
        MainActivity activity = launch("experts@example.com");
        click(activity, R.id.left_drawer, R.id.experts);
        View experts = fragment(activity, R.id.content_frame).getView();
        ListView list = (ListView) experts.findViewById(android.R.id.list);
        // The list holds all five experts: row 0 is Stella Marin with 9 min and 2.69€, and row 4
        // is Rafael Sol.
        assertEquals(5, list.getAdapter().getCount());
        String row = row(list, 0);
        assertTrue(row, row.contains("Stella Marin") && row.contains("9 min") && row.contains("2.69€"));
        assertTrue(row(list, 4).contains("Rafael Sol"));
        assertEquals("Average response time: 47 min", shown(experts, R.id.time));
        assertEquals("Ask a random expert (Free)", shown(experts, R.id.ask));

        // The right drawer lists only the three online experts. It shows the same average time and
        // free ask button as the list.
        View drawer = fragment(activity, R.id.right_drawer).getView();
        ListView online = (ListView) drawer.findViewById(android.R.id.list);
        assertEquals(3, online.getAdapter().getCount());
        row = row(online, 2);
        assertTrue(row, row.contains("Celeste Amari") && row.contains("1 h") && row.contains("2.69€"));
        assertEquals("Average response time: 47 min", shown(drawer, R.id.time));
        assertEquals("Ask a random expert (Free)", shown(drawer, R.id.ask));
    }

    /** Back on the main screen after registering and spending the free question elsewhere. */
    @Test
    public void askButtonsAndMyStreamFollowTheServerUser() throws Exception {
        Start.addAccount("sync@example.com");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity activity = screen.get();
        // My stream is hidden before the account is registered.
        View myStream = fragment(activity, R.id.left_drawer).getView().findViewById(R.id.mystream);
        assertEquals(View.GONE, myStream.getVisibility());
        String id = inject(AppPreferences.class).getAccountId();
        UserRepository users = inject(UserRepository.class);
        CommunicationService service = inject(CommunicationService.class);
        register(id);
        click(activity, R.id.left_drawer, R.id.experts);
        View experts = fragment(activity, R.id.content_frame).getView();
        assertEquals("Ask a random expert (Free)", shown(experts, R.id.ask));
        // The free question is spent on the server directly, so the app's local user still says
        // Free at this point.
        service.sendQuestion(new QuestionRequestData("My free question"), null, id, null);
        screen.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, myStream.getVisibility());
        // Back on screen, the drawer shows the paid price 1.79€, and the local user has no free
        // questions left. The list opened before the question shows the same price.
        assertEquals("Ask a random expert (1.79€)", shown(fragment(activity, R.id.right_drawer).getView(), R.id.ask));
        assertEquals(0, users.load(id).getFreeQuestionsLeft());
        assertEquals("Ask a random expert (1.79€)", shown(experts, R.id.ask));

        String key = users.load(id).getUserKey();
        // The action is empty, but afterwards the server no longer knows the user. Opening the
        // experts list must then produce a new user key that matches the server's, and the ask
        // button is Free again.
        serverDown(() -> { });  // a restarted server has lost its users
        click(activity, R.id.left_drawer, R.id.experts);
        User again = users.load(id);
        assertNotEquals(key, again.getUserKey());
        assertEquals(again.getUserKey(), inject(CommunicationService.class).getUser(id).getUserKey());
        assertEquals("Ask a random expert (Free)", shown(fragment(activity, R.id.content_frame).getView(), R.id.ask));
    }

    @Test
    public void samePageLoadedTwiceAddsNoDuplicates() throws Exception {
        MainActivity activity = launch("pages@example.com");
        // Both private fields are read by reflection, and the lock is static, hence get(null)
        // below.
        Field lock = CommunicationServiceImpl.class.getDeclaredField("httpHelperLock");
        Field controller = ExpertsFragment.class.getDeclaredField("controller");
        lock.setAccessible(true);
        controller.setAccessible(true);
        // Holding this lock while both loads start is meant to make the page be asked for again
        // before the first answer arrives.
        synchronized (lock.get(null)) {
            // the list opens and asks for its first page; the same page is asked for again
            // before the first one has arrived
            fragment(activity, R.id.left_drawer).getView().findViewById(R.id.experts).performClick();
            // Runs the click's main-thread work so the experts fragment exists before its
            // controller is read.
            ShadowLooper.idleMainLooper();
            ((ListController) controller.get(fragment(activity, R.id.content_frame))).load();
        }
        awaitBackground();
        settle();
        ListView list = (ListView) fragment(activity, R.id.content_frame).getView().findViewById(android.R.id.list);
        // Five rows, not ten: the second answer for the same page adds nothing.
        assertEquals(5, list.getAdapter().getCount());
    }
}
