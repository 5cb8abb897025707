/*
 * Drives the registration screen. init loads the stored user for the account id, fills the view
 * and starts CheckUserTask. The view sets a birth date through setBirthDate, and register checks
 * network and age before handing a User to RegisterTask. RegisterTask picks create or update on
 * the server from the controller's loaded user. On success it persists the result, copies it to
 * the current Parse user and finishes the view. The shared birthDate field must be set before
 * register or getBirthDate runs.
 */
package com.valratro.aqa.ui.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.ReadmeActivity;
import com.valratro.aqa.ui.views.RegisterView;
import com.valratro.utils.network.GCMUtilities;
import com.valratro.utils.network.HttpHelper;
import com.valratro.utils.network.ParseSdkUtilities;
import com.google.inject.Inject;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

import roboguice.util.Ln;

public class RegisterController extends BaseController<RegisterView> {
	@Inject AppPreferences preferences;
	@Inject UserRepository userRepository;
	@Inject CommunicationService communicationService;
	private Calendar birthDate;
	
	public void register() {
		Ln.d("requestRegistration() - start");
		if(HttpHelper.isNetworkAvailable()){
			// The cut-off is today eighteen years back at 23:59, so a birth date set to noon on
			// the eighteenth birthday is not after it and passes.
			Calendar maxBirthDate = Calendar.getInstance();
			maxBirthDate.add(Calendar.YEAR, -18);
			maxBirthDate.set(Calendar.HOUR_OF_DAY, 23);
			maxBirthDate.set(Calendar.MINUTE, 59);
			if(birthDate.after(maxBirthDate)){
				view.displayUnderAgeWarning();
			} else {
				String name = view.getName();
				String surname = view.getSurname();
				Gender gender = view.getGender();

				User user2Register = new User(preferences.getAccountId(), name, surname, gender, getBirthDate());

				final GCMUtilities gcmUtilities = new GCMUtilities(preferences);
				// Unlike setPushNotifications, this consistency check gets a null activity.
				gcmUtilities.checkConsistency(null);
				
				new RegisterTask().execute(user2Register);
			}
		} else {
			view.showError(MyApplication.getInstance().getString(R.string.noNetworkAvailabaleMessage));
		}
		Ln.d("requestRegistration() - stop");
	}

	@Override
	protected void init() {
		user = userRepository.load(preferences.getAccountId());
		view.updateUserData(user);
		view.setPushNotificationsStatus(preferences.isPushNotificationInUse());
		
		new CheckUserTask().execute();
	}

	
	
	public void setBirthDate(int year, int month, int day) {
		birthDate = Calendar.getInstance();
		// Pinning day-picked dates to 12:00:00.000 makes the age and validity checks depend only
		// on the day; month goes straight to Calendar, where January is 0.
		birthDate.set(year, month, day, 12, 0, 0);
		birthDate.set(Calendar.MILLISECOND, 0);
	}
	
	public void setBirthDate(Date date) {
		if(date != null){
			birthDate = Calendar.getInstance();
			birthDate.setTime(date);
		} else {
			// Clearing to null makes isDateValid return false.
			birthDate = null;
		}
	}
	
	public boolean isDateValid() {
		// Valid means set and no later than today around noon: tomorrow at 12:00 fails, today at
		// 12:00 passes.
		final Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 12);
		today.set(Calendar.MILLISECOND, 0);
		return birthDate != null && birthDate.getTimeInMillis() <=  today.getTimeInMillis();
	}

	
	public Date getBirthDate() {
		return new Date(birthDate.getTimeInMillis());
	}

	public Calendar getBirthCalendar() {
		// Returns the stored Calendar itself, so changes made by a caller alter the birth date.
		return birthDate;
	}

	public void goToTermsAndConditions() {
		Bundle params = new Bundle();
		params.putString("title_string_id", context.getResources().getString(R.string.menu_read_terms_of_use));
		params.putString("url", "content/termsOfUse.html");
		showNewWindow(ReadmeActivity.class, params);
	}

	public void goToPrivacyPolicy() {
		Bundle params = new Bundle();
		params.putString("title_string_id", context.getResources().getString(R.string.menu_read_privacy_policy));
		params.putString("url", "content/privacy.html");
		showNewWindow(ReadmeActivity.class, params);
	}

	public void setPushNotifications(boolean isPushOn, Activity activity) {
		final boolean currentStatus = preferences.isPushNotificationInUse();
		// Only a real change writes the preference and reruns the GCM check with the given
		// activity.
		if(currentStatus != isPushOn){
			preferences.setPushNotificationsInUse(isPushOn);
			final GCMUtilities gcmUtilities = new GCMUtilities(preferences);
			gcmUtilities.checkConsistency(activity);
		}	
	}

	private class RegisterTask extends AsyncTask<User, Void, User> {
		/**
		 * Carries any exception from doInBackground to onPostExecute, which runs on the UI thread.
		 */
		private Exception error;

		@Override
		protected void onPreExecute() {
			view.setProgress(true);
		}

		@Override
		protected User doInBackground(User... params) {
			User userData = params[0];

			Ln.d("Register user " + user);

			try {
				// No stored user, or one without a name, means a first registration; otherwise the
				// server is asked only when basic data differ, and a match returns the stored user
				// unchanged.
				if(user == null || user.getName() == null){
					user = communicationService.registerUser(userData);
				} else if(!user.equalsBasicData(userData)) {
					user = communicationService.updateUser(userData);
				}
			} catch(Exception e){
				error = e;
				Ln.e(e, "Register user failed");				
			} 

			// After a failure user keeps its old value, and error decides the outcome.
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			Ln.d("onPostExecute() - start");
			view.setProgress(false);

			if (error == null) {

				userRepository.persist(user);
				ParseSdkUtilities.storeUserData(ParseUser.getCurrentUser(), user);
				view.finishWithSuccess();

			} else {
				view.showError();
			}
			Ln.d("onPostExecute() - stop");
		}
	}
}
