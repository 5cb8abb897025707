package com.valratro.aqa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.fragments.QuestionFragment;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.util.Ln;

/**
 * Hosts the question form for a new story: to the expert in the "expert" extra, or a random
 * question without it. Closes once the question is sent.
 */
@ContentView(R.layout.activity_question)
public class QuestionActivity extends BaseActivity implements QuestionFragment.QuestionListener {
    @InjectFragment(R.id.fragment_question)
    QuestionFragment questionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Ask question";
    }

    @Override
    protected void checkSupportedVersion() {
        // the question form checks the version before sending
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without the extra, expert is null: the form asks a random question and the default title
        // stays.
        Expert expert = getIntent().getParcelableExtra("expert");
        if (expert != null) {
            setTitle(expert.getName());
        }
        // These are set in onPostCreate, once the injected fragment exists, and before
        // setThreadDetails hands it its data.
        questionFragment.setBaseView(this);
        questionFragment.setOnQuestionSentListener(this);
        // A null story id makes this always a new story.
        questionFragment.setThreadDetails(null, expert);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("onActivityResult([requestCode: %d, resultCode: %d, data]) - start", requestCode, resultCode);
        // The purchase flow reports to the activity; its results belong to the question form.
        if (questionFragment.canHandleActivityResult(requestCode)) {
            questionFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            // Request codes the form does not own go the usual way.
            super.onActivityResult(requestCode, resultCode, data);
        }
        Ln.d("onActivityResult() - stop");
    }

    @Override
    public void onQuestionSent() {
        showMessage(R.string.activity_question_questionSentMessage, Toast.LENGTH_SHORT);
        // The toast stays visible after the activity closes.
        finish();
    }

    @Override
    public void onQuestionSending() {
    }

    @Override
    public void onQuestionCanceled() {
    }
}
