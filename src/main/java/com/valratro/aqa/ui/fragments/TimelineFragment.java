/*
 * Read-only list of the public timeline, fed by TimelineController, which reaches BaseListFragment
 * through getController. View setup removes the selection highlight and the dividers and fills the
 * empty view with HTML-formatted text. Item clicks are ignored.
 */
package com.valratro.aqa.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.controllers.TimelineController;
import com.valratro.aqa.ui.views.HomeView;
import com.google.inject.Inject;

import roboguice.util.Ln;

public class TimelineFragment extends BaseListFragment implements HomeView {
	@Inject
	TimelineController controller;

	@Override
	public void showNewWindow(Class<?> newActivity) {
		baseView.showNewWindow(newActivity);
	}

	@Override
	public String getScreenName() {
		return "Public timeline";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Ln.d("onViewCreated() - start");
		super.onViewCreated(view, savedInstanceState);
		// A transparent selector gives taps no highlight, matching the empty onItemClick.
		list.setSelector(android.R.color.transparent);
		controller.setView(this);
		// Html.fromHtml turns the markup in the resource string into styled text for the empty
		// view.
		empty.setText(Html.fromHtml(getResources().getString(
				R.string.public_stream_empty_string)));
        list.setDivider(null);
        list.setDividerHeight(0);
		Ln.d("onViewCreated() - stop");
	}

	@Override
	protected ListController getController() {
		return controller;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public String getListTag() {		
		return "timelineList";
	}
}
