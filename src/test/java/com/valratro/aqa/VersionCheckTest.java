package com.valratro.aqa;

import com.valratro.aqa.ui.activities.IntroActivity;
import com.valratro.aqa.ui.activities.NewAppInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: the version check, and its hourly window. */
public class VersionCheckTest extends ScreenTestBase {

    /**
     * The new-app screen alone is what a check that fails the minimum opens.
     */
    private static final List<String> NEW_APP = Arrays.asList(NewAppInfoActivity.class.getName());

    /** Screens opened by a screen's version check on resume. */
    private static List<String> check() throws InterruptedException {
        // A new activity each time, so each call runs the check on resume.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        settle();
        return opened(activity);
    }

    @Test
    public void serverMinimumAboveBuildOpensNewAppScreen() throws Exception {
        server.setMinSupportedVersion(130);
        try {
            assertTrue(opened(launch("version@example.com")).contains(NewAppInfoActivity.class.getName()));
        } finally {
            // The minimum is set back to 1 even when the assertion fails, so later tests on the
            // same server are not sent to the new-app screen.
            server.setMinSupportedVersion(1);
        }
        // The screen is built directly to check its text.
        NewAppInfoActivity info = Robolectric.buildActivity(NewAppInfoActivity.class).setup().get();
        assertTrue(text(info.getWindow().getDecorView()).contains(info.getString(R.string.new_app_info)));
    }

    @Test
    public void minimumFetchedHourlyAndNotAgainAtOnceAfterFailure() throws Exception {
        AppPreferences preferences = inject(AppPreferences.class);
        // Taken before the checks, so a fetch stores a time at or after it.
        long now = System.currentTimeMillis();
        // inside the hour the stored minimum holds (the server's is 1)
        preferences.setMinSupportedVersion(130);
        preferences.setVersionCheckTime(now);
        assertEquals(NEW_APP, check());
        // an hour on, the server's minimum is fetched and stored
        preferences.setVersionCheckTime(now - 61 * 60 * 1000);
        assertEquals(Collections.emptyList(), check());
        assertEquals(1, preferences.getMinSupportedVersion());
        assertTrue(preferences.getVersionCheckTime() >= now);
        // a failed fetch keeps the stored minimum and time and checks once with them
        preferences.setMinSupportedVersion(130);
        // A check time of 0 makes the fetch due at once.
        preferences.setVersionCheckTime(0);
        goOffline();
        assertEquals(NEW_APP, check());
        // The time stays 0 after the failure, so the next resume tries to fetch again.
        assertEquals(0, preferences.getVersionCheckTime());
    }
}
