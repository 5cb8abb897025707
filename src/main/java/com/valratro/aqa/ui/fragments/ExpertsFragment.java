/*
 * Screen listing experts, with a button for asking a random question and a text field for a
 * response time. onViewCreated binds the injected ExpertsController to this view and lets it fill
 * the time text and check free questions. It also points both the base delegate and mainView at
 * the hosting activity, which must therefore implement MainView. Tapping an expert opens
 * ExpertActivity with that Expert as the "expert" extra. Tapping the ask button logs a tracking
 * event and asks the main view for a random question. The button's price label follows the user
 * data.
 */
package com.valratro.aqa.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.activities.BaseActivity;
import com.valratro.aqa.ui.activities.ExpertActivity;
import com.valratro.aqa.ui.controllers.ExpertsController;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.views.ExpertsView;
import com.valratro.aqa.ui.views.MainView;
import com.valratro.aqa.widgets.AskButton;
import com.valratro.utils.network.HttpHelper;
import com.google.inject.Inject;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class ExpertsFragment extends BaseListFragment implements ExpertsView, AdapterView.OnItemClickListener {

    @Inject
    ExpertsController controller;

    @InjectView(R.id.time)
    TextView time;

    @InjectView(R.id.ask)
    AskButton askButton;

    private MainView mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_experts, container, false);
    }

    @Override
    public void showNewWindow(Class<?> newActivity) {
        baseView.showNewWindow(newActivity);
    }

    @Override
    public String getScreenName() {
        return "Readers";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Ln.d("onViewCreated() - start");
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Overrides the delegate set by the superclass with the same activity cast to MainView, so
        // both fields refer to one object.
        baseView = mainView = (MainView) activity;

        controller.setView(this);
        controller.setRandomResponseTime(time);
        controller.checkFreeQuestions();

        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAskClick();
                mainView.askRandomQuestion();
            }
        });

        Ln.d("onViewCreated() - stop");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Besides the base reload, repeats the free-question check and response-time update done
        // in onViewCreated.
        if(controller != null) {
            controller.checkFreeQuestions();
            controller.setRandomResponseTime(time);
        }
    }

    private void trackAskClick() {
        MyApplication.getInstance().trackEvent((BaseActivity) getActivity(), "ui_action",
                "button_pressed", "ask random question");
    }

    @Override
    protected ListController getController() {
        return controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Ln.d("onItemClick([position: %s]) - start", position);
        // Without a network the tap is ignored and no screen opens.
        if(HttpHelper.isNetworkAvailable()) {
            // Reads from the adapter handed over through setAdapter. The item at that position
            // must be an Expert, or the cast fails.
            Expert expert = (Expert) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), ExpertActivity.class);
            intent.putExtra("expert", expert);
            startActivity(intent);
        }
        Ln.d("onItemClick() - stop");
    }

    @Override
    public void onQuestionAsked() {
        // no-op
    }

    @Override
    public void onExpertSelected() {
        // no-op
    }

    @Override
    public void updateUserData(User user) {
        // Skips the update while the fragment is not attached, because getString needs an attached
        // fragment's resources.
        if(isAdded()) {
            // For example, with 2 free questions left the button shows the "free" string; with 0
            // it shows the controller's random-question price.
            askButton.setPrice(user.getFreeQuestionsLeft() > 0 ? getString(R.string.free) : controller
                    .getRandomQuestionPrice());
        }
    }

    @Override
    public String getListTag() {
        return "expertsFragmentList";
    }
}
