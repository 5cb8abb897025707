package com.valratro.aqa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valratro.aqa.R;

/**
 * A question and its answer, one under the other: the asker's picture on the right of the
 * question, the expert's on the left of the answer.
 */
public class ConversationView extends LinearLayout {

    private final UtteranceView question;

    private final UtteranceView answer;

    public ConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.widget_conversation, this, true);
        question = (UtteranceView) findViewById(R.id.utteranceQuestion);
        answer = (UtteranceView) findViewById(R.id.utteranceAnswer);
        // Each utterance has pictures on both sides. Hiding one per side puts the asker's picture
        // on the right and the expert's on the left.
        question.leftImage.setVisibility(View.GONE);
        answer.rightImage.setVisibility(View.GONE);
    }

    public UtteranceView getQuestion() {
        return question;
    }

    public UtteranceView getAnswer() {
        return answer;
    }
}
