package com.valratro.aqa.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.controllers.MainController;
import com.valratro.aqa.ui.fragments.ExpertsFragment;
import com.valratro.aqa.ui.fragments.LeftDrawerFragment;
import com.valratro.aqa.ui.fragments.MyStreamFragment;
import com.valratro.aqa.ui.fragments.RightDrawerFragment;
import com.valratro.aqa.ui.fragments.TimelineFragment;
import com.valratro.aqa.ui.views.MainView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Launcher screen: once MainController has checked the account it shows the navigation drawer
 * (left), the online experts drawer (right) and the timeline, experts or My stream as content.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MainView {
    /**
     * Int extra choosing the first content; TAB_MY_STREAM shows My stream, anything else the
     * timeline.
     */
    static final String EXTRA_TAB = "tab";
    /**
     * Compared with the EXTRA_TAB value. The default 0, and any other value, opens the timeline.
     */
    static final int TAB_MY_STREAM = 1;

    @Inject
    MainController controller;

    @InjectView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    private LeftDrawerFragment leftDrawer;

    private RightDrawerFragment rightDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Main";
        controller.onCreateView();
        // Once the controller has checked the account, it calls prepareNavigation, which fills the
        // drawers and the first content.
        controller.setView(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen the user may have registered, so the account is checked again.
        controller.refreshAccount();
    }

    @Override
    protected void onDestroy() {
        // The controller is told before super.onDestroy, while the activity is still intact.
        controller.viewDestroyed();
        super.onDestroy();
    }

    @Override
    protected void checkSupportedVersion() {
        controller.checkSupportedVersion();
    }

    @Override
    public void prepareNavigation() {
        Ln.d("prepareNavigation() - start");
        // The left drawer is built for the registration state at this moment. updateUserData
        // refreshes it later.
        leftDrawer = LeftDrawerFragment.getInstance(controller.isRegistered());
        rightDrawer = new RightDrawerFragment();
        // commitAllowingStateLoss does not throw if this runs after the state was saved, as a
        // plain commit would. Instead the change may be lost.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_drawer, leftDrawer)
                .replace(R.id.right_drawer, rightDrawer)
                .commitAllowingStateLoss();
        // An intent without EXTRA_TAB reads as 0 and opens the timeline.
        if (getIntent().getIntExtra(EXTRA_TAB, 0) == TAB_MY_STREAM) {
            showMyStream();
        } else {
            showTimeline();
        }
        Ln.d("prepareNavigation() - stop");
    }

    /**
     * Shows My stream in the left drawer once the user has registered, and refreshes the free
     * questions and response time of the online experts drawer and of the experts page.
     */
    @Override
    public void updateUserData(User user) {
        // The drawers are null until prepareNavigation has run, so user data arriving earlier
        // reaches only the content.
        if (leftDrawer != null) {
            leftDrawer.refresh(user.isValidUser());
        }
        if (rightDrawer != null) {
            rightDrawer.refresh();
        }
        // Only the experts page is refreshed; other content is left as it is.
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (content instanceof ExpertsFragment) {
            ((ExpertsFragment) content).refresh();
        }
    }

    @Override
    public void askRandomQuestion() {
        showNewWindow(QuestionActivity.class);
    }

    @Override
    public void askQuestion() {
        // Both askQuestion and askRandomQuestion open the same question screen.
        askRandomQuestion();
    }

    @Override
    public void hideDrawer() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void showTimeline() {
        showContent(new TimelineFragment());
    }

    @Override
    public void showExperts() {
        showContent(new ExpertsFragment());
    }

    @Override
    public void showMyStream() {
        showContent(new MyStreamFragment());
    }

    @Override
    public void contactSupport() {
        startActivity(controller.getSupportEmailIntent());
        hideDrawer();
    }

    /**
     * Each call puts a fresh fragment in the content frame and closes the drawers, so picking an
     * entry in a drawer also hides it.
     */
    private void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        hideDrawer();
    }
}
