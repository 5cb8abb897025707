package com.valratro.aqa;

import com.valratro.aqa.ui.activities.IntroActivity;
import com.valratro.aqa.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchRegistersLurkerAndOpensIntro() throws Exception {
        Start.addAccount("launch@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        String id = inject(AppPreferences.class).getAccountId();
        assertNotNull(inject(com.valratro.aqa.domain.UserRepository.class).load(id));
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
