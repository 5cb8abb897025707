/*
 * Wires the push switch and the edit button to the controller in onCreate, then registers itself
 * as the controller's view. Each resume asks the controller for user data. The controller fills
 * the screen through the AccountInfoView callbacks updateUserData and setPushNotificationsStatus.
 * The version check is handed to the same controller.
 */
package com.valratro.aqa.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.controllers.AccountInfoController;
import com.valratro.aqa.ui.views.AccountInfoView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The user's account: name, gender, birth date and free questions (refreshed from the server),
 * the push switch, and a button to register or edit the profile.
 */
@ContentView(R.layout.activity_account_info)
public class AccountInfoActivity extends BaseActivity implements AccountInfoView {
    @Inject
    AccountInfoController controller;

    @InjectView(R.id.name)
    TextView name;

    @InjectView(R.id.gender)
    TextView gender;

    @InjectView(R.id.birthDate)
    TextView birthDate;

    @InjectView(R.id.freeQuestions)
    TextView freeQuestions;

    @InjectView(R.id.push)
    SwitchCompat pushSwitch;

    @InjectView(R.id.edit)
    Button editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before BaseActivity.onStart reads it for screen tracking.
        screenName = "Account info";
        // Captured so the anonymous listener can pass the activity to the controller; inside the
        // listener, this is the listener itself.
        final AccountInfoActivity activity = this;
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fires on user taps and also when setPushNotificationsStatus calls setChecked
                // with a changed value, so the controller hears about programmatic changes too.
                controller.setPushNotifications(isChecked, activity);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewWindow(RegisterActivity.class);
            }
        });
        // Registered in onCreate, so the view is in place before onResume asks for data.
        controller.setView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored data again, e.g. after the profile was edited.
        controller.getUserData();
    }

    @Override
    protected void checkSupportedVersion() {
        // BaseActivity.onResume calls this through super.onResume, so the version check runs
        // before getUserData.
        controller.checkSupportedVersion();
    }

    /**
     * Name, gender and birth date exist only for a registered user.
     */
    @Override
    public void updateUserData(User user) {
        if (user.isValidUser()) {
            name.setText(user.getName() + " " + user.getSurname());
            // The Genders array is read at index 1 for MALE and index 0 for any other value,
            // including a null gender.
            gender.setText(getResources().getStringArray(R.array.Genders)[Gender.MALE.equals(user.getGender()) ? 1 : 0]);
            // Uses the device's locale date format from android.text.format.DateFormat.
            birthDate.setText(DateFormat.getDateFormat(this).format(user.getBirthDate()));
        }
        // Shown for every user, registered or not; the count fills the format argument of the
        // string resource.
        freeQuestions.setText(getString(R.string.account_info_free_questions, user.getFreeQuestionsLeft()));
    }

    @Override
    public void setPushNotificationsStatus(boolean isPushOn) {
        pushSwitch.setChecked(isPushOn);
    }
}
