package com.valratro.aqa.ui.views;

/**
 * The list of the user's own stories.
 */
public interface MyStreamView extends ListView {
    /**
     * Lets the controller close this screen.
     */
    void finish();
}
