/*
 * Shows one conversation thread as a list, driven by the injected ThreadController, with a
 * QuestionFragment for composing a new question to the thread's expert. onPostCreate passes the
 * thread id from the intent to the controller before registering this activity as its view, then
 * connects the fragment back to this activity. The controller pushes results in through
 * setThreadDetails and scrollListToPosition. The fragment's visibility is flipped by the ask menu
 * item and by the fragment's sent, sending and cancel callbacks.
 */
package com.valratro.aqa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.controllers.ThreadController;
import com.valratro.aqa.ui.fragments.QuestionFragment;
import com.valratro.aqa.ui.views.ThreadView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.util.Ln;

@ContentView(R.layout.activity_thread)
public class ThreadActivity extends ListActivity implements ThreadView, QuestionFragment.QuestionListener {
    public static final String THREAD_ID_EXTRA = "threadId";

    @Inject
    ThreadController controller;

    @InjectFragment(R.id.fragment_question)
    QuestionFragment questionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Thread";
    }

    @Override
    protected void checkSupportedVersion() {
        controller.checkSupportedVersion();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A transparent selector means pressed rows show no highlight; item clicks are also
        // ignored below.
        list.setSelector(android.R.color.transparent);
        String storyId = getIntent().getStringExtra(THREAD_ID_EXTRA);
        // The id must be set before setView so the controller knows which thread it is serving.
        controller.setStoryId(storyId);
        controller.setView(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        questionFragment.setBaseView(this);
        questionFragment.setOnQuestionSentListener(this);
        // This flips the fragment's current visibility, so the initial state depends on how the
        // layout declares it.
        toggleFragment(questionFragment);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("onActivityResult([requestCode: %d, resultCode: %d, data]) - start", requestCode, resultCode);
        // Requests the fragment recognises go to it; everything else goes to the base class.
        if (questionFragment.canHandleActivityResult(requestCode)) {
            questionFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        Ln.d("onActivityResult() - stop");
    }

    @Override
    protected ListController getController() {
        return controller;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thread, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Bundle b = null;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation opens MainActivity on My stream instead of just finishing this
                // screen.
                b = new Bundle();
                b.putInt(MainActivity.EXTRA_TAB, MainActivity.TAB_MY_STREAM);
                showNewWindow(MainActivity.class, b);
                break;
            case R.id.ask:
                trackAsk();
                // With no story loaded, the ask item does nothing beyond recording the tracking
                // event.
                if (controller.isStoryPresent()) {
                    if (controller.isExpertPresent()) {
                        toggleFragment(questionFragment);
                    } else {
                        showError(getResources().getString(R.string.random_thread_new_message_error));
                    }
                }
                break;
            case R.id.refresh:
                trackRefresh();
                controller.reload();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void trackAsk() {
        // Sends a "ui_action"/"action_pressed" event labelled with the action name; trackRefresh
        // below uses the same scheme.
        MyApplication.getInstance().trackEvent(this, "ui_action", "action_pressed", "ask question");
    }

    private void trackRefresh() {
        MyApplication.getInstance().trackEvent(this, "ui_action", "action_pressed", "refresh");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void scrollListToPosition(int position) {
        Ln.d("scrollListToPosition([position: %d]) - start", position);
        // Jumps straight to the row without animated scrolling.
        list.setSelection(position);
        Ln.d("scrollListToPosition() - stop");
    }

    @Override
    public void setThreadDetails(String storyId, Expert expert) {
        // The title and fragment are updated only when the controller reports an expert, and the
        // details are forwarded only once the fragment is attached.
        if (controller.isExpertPresent()) {
            showQuestionFragment();
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(expert.getName());
        }
        if (questionFragment.isAdded()) {
            questionFragment.setThreadDetails(storyId, expert);
        }
    }

    private void toggleFragment(QuestionFragment fragment) {
        Ln.d("toggleFragment() - start");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment.isHidden()) {
            ft.show(fragment);
        } else {
            ft.hide(fragment);
        }
        try {
            // Allows the change even after the state has been saved; any IllegalStateException
            // still thrown is logged and the change is dropped.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Ln.d(e);
        }
        Ln.d("toggleFragment() - stop");
    }

    /**
     * Unlike toggleFragment, this only ever shows the fragment and does nothing if it is already
     * visible.
     */
    private void showQuestionFragment() {
        Ln.d("showQuestionFragment() - start");
        if (questionFragment.isHidden()) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(questionFragment);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Ln.d(e);
            }
        }
        Ln.d("showQuestionFragment() - stop");
    }

    @Override
    public void onQuestionSent() {
        showMessage(R.string.activity_question_questionSentMessage, Toast.LENGTH_SHORT);
        // Clears the composed text before the reload so the fragment is reset for the next
        // question.
        questionFragment.clear();
        controller.reload();
        toggleFragment(questionFragment);
    }

    @Override
    public void onQuestionSending() {
        // Sending and canceling each flip the fragment's visibility once, just like a completed
        // send.
        toggleFragment(questionFragment);
    }

    @Override
    public void onQuestionCanceled() {
        toggleFragment(questionFragment);
    }

    @Override
    public String getListTag() {
        return "threadList";
    }
}
