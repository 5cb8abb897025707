/*
 * Drawer listing online experts through ExpertsController, with an ask button for a random
 * question. At view creation the hosting activity is cast to MainView and stored as both baseView
 * and mainView; it handles hiding the drawer and opening new screens. Each action first checks the
 * controller's supported-version flag and opens NewAppInfoActivity when it is false. refresh
 * re-checks free questions and the response time, and updateUserData labels the button as free or
 * with the random-question price.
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
import com.valratro.aqa.ui.activities.NewAppInfoActivity;
import com.valratro.aqa.ui.controllers.ExpertsController;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.views.ExpertsView;
import com.valratro.aqa.ui.views.MainView;
import com.valratro.aqa.widgets.AskButton;
import com.valratro.utils.network.HttpHelper;
import com.google.inject.Inject;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class RightDrawerFragment extends BaseListFragment implements ExpertsView {
	public static String SCREEN_NAME = "Right drawer";

	@Inject
	ExpertsController controller;

	@InjectView(R.id.ask)
	AskButton askButton;

	@InjectView(R.id.time)
	TextView time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_right_drawer, container,
				false);
	}
	
	@Override
	public void showNewWindow(Class<?> newActivity) {
		mainView.showNewWindow(newActivity);
	}

	/**
	 * Assigned in onViewCreated, so showNewWindow and the click handlers depend on the view having
	 * been created.
	 */
	private MainView mainView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Ln.d("onViewCreated() - start");
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		// The activity must implement MainView or this cast throws ClassCastException.
		baseView = mainView = (MainView) activity;
		// The controller is set to show only online experts before it receives its view.
		controller.showOnlyOnline(true);
		controller.setView(this);
		controller.setRandomResponseTime(time);
		controller.checkFreeQuestions();
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controller.isSupportedVersion()) {
					trackAskClick();
					mainView.askRandomQuestion();
				} else {
					mainView.hideDrawer();
					showNewWindow(NewAppInfoActivity.class);
				}
			}
		});
		Ln.d("onViewCreated() - stop");
	}

	private void trackAskClick() {
		MyApplication.getInstance().trackEvent((BaseActivity) getActivity(),
				"ui_action", "button_pressed", "ask random question");
	}

	@Override
	public void refresh() {
		super.refresh();
		controller.checkFreeQuestions();
		controller.setRandomResponseTime(time);
	}

	@Override
	public void onResume() {
		Ln.d("onResume() - start");
		super.onResume();
		Ln.d("onResume() - stop");
	}

	@Override
	protected ListController getController() {
		return controller;
	}

	/**
	 * Without a network the click does nothing and the drawer stays open. Otherwise the chosen
	 * expert goes to ExpertActivity as the "expert" extra and the drawer closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Ln.d("onItemClick([position: %s]) - start", position);
		if (controller.isSupportedVersion()) {
			if (HttpHelper.isNetworkAvailable()) {
				Expert selectedExpert = (Expert) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ExpertActivity.class);
				intent.putExtra("expert", selectedExpert);
				startActivity(intent);
				mainView.hideDrawer();
			}
		} else {
			mainView.hideDrawer();
			mainView.showNewWindow(NewAppInfoActivity.class);
		}
		Ln.d("onItemClick() - stop");
	}

	@Override
	public void onQuestionAsked() {
		mainView.hideDrawer();
	}

	@Override
	public void onExpertSelected() {
		mainView.hideDrawer();
	}

	@Override
	protected boolean trackOnStart() {
		return false;
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

	/**
	 * With zero free questions left, the label is the controller's price string. Any exception,
	 * including one from a null user, is logged and leaves the label unchanged.
	 */
	@Override
	public void updateUserData(User user) {
		try {
			askButton.setPrice(user.getFreeQuestionsLeft() > 0 ? getString(R.string.free) : controller.getRandomQuestionPrice());
		} catch (Exception e) {
			Ln.d(e);
		}
	}

	@Override
	public String getListTag() {		
		return "onlineExpertsList";
	}
}
