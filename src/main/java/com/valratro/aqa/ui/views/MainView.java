package com.valratro.aqa.ui.views;

/**
 * The main screen with the navigation drawers and the timeline, experts and My stream content.
 */
public interface MainView extends BaseView {
    /**
     * Called once the account is checked; it fills the drawers and the first content.
     */
    void prepareNavigation();

    void finish();

    void askRandomQuestion();

    void askQuestion();

    void hideDrawer();

    void showTimeline();

    void showExperts();

    void showMyStream();

    void contactSupport();
}
