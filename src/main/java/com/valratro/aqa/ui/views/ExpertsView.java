package com.valratro.aqa.ui.views;

/**
 * A list of experts with the ask-random-question button.
 */
public interface ExpertsView extends ListView {
    /**
     * Callbacks from the controller after a question is asked or an expert is picked.
     */
    void onQuestionAsked();

    void onExpertSelected();
}
