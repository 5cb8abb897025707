/*
 * Launches MainActivity in four ways a start can go: a new device account, an account already
 * stored, no account at all, and an unreachable server. Each case checks what the preferences, the
 * user repository and the server hold afterwards, along with the fragments shown and the screens
 * started.
 */
package com.valratro.aqa;

import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.IntroActivity;
import com.valratro.aqa.ui.activities.MainActivity;
import com.valratro.aqa.ui.fragments.LeftDrawerFragment;
import com.valratro.aqa.ui.fragments.TimelineFragment;
import com.valratro.core.util.SimpleSha1;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the launch. */
public class LaunchTest extends ScreenTestBase {

    @Test
    public void firstLaunchRegistersLurkerAndOpensIntro() throws Exception {
        MainActivity activity = launch("launch@example.com");
        String id = inject(AppPreferences.class).getAccountId();
        // The stored account id is the SHA-1 of the account's email, so the same email always
        // gives the same id.
        assertEquals(SimpleSha1.Sha1("launch@example.com"), id);
        User stored = inject(UserRepository.class).load(id);
        assertEquals(UserType.LURKER, stored.getUserType());
        // Comparing keys ties the locally stored user to the server's record for the same id.
        assertEquals(stored.getUserKey(), inject(CommunicationService.class).getUser(id).getUserKey());
        assertTrue(fragment(activity, R.id.content_frame) instanceof TimelineFragment);
        assertTrue(fragment(activity, R.id.left_drawer) instanceof LeftDrawerFragment);
        assertEquals(Arrays.asList(IntroActivity.class.getName()), opened(activity));
    }

    @Test
    public void knownAccountGoesStraightToNavigationAndRebuildsMissingUser() throws Exception {
        // The first launch opens the intro, and opened() drains those started screens, so the
        // second launch's list starts empty.
        opened(launch("again@example.com"));
        UserRepository users = inject(UserRepository.class);
        String id = inject(AppPreferences.class).getAccountId();
        String key = users.load(id).getUserKey();
        // With the stored user deleted, the second launch must rebuild it, and its key must match
        // the one read before the deletion.
        users.delete();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(fragment(again, R.id.content_frame) instanceof TimelineFragment);
        assertEquals(Collections.emptyList(), opened(again));
        assertEquals(key, users.load(id).getUserKey());
    }

    @Test
    public void noDeviceAccountShowsErrorThenCloses() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(activity.getString(R.string.missing_account), errorMessage());
        // The dialog holds the activity open, which finishes only once OK is pressed.
        assertFalse(activity.isFinishing());
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsNetworkError() throws Exception {
        serverDown(() -> {
            MainActivity activity = launch("down@example.com");
            assertEquals(activity.getString(R.string.network_error), errorMessage());
            // A launch that could not reach the server saves no account id.
            assertNull(inject(AppPreferences.class).getAccountId());
            pressOk();
            assertTrue(activity.isFinishing());
        });
    }
}
