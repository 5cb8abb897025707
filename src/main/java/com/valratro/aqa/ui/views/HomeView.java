package com.valratro.aqa.ui.views;

/**
 * The public timeline.
 */
public interface HomeView extends ListView {
}
