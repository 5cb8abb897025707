/*
 * Collects a user's registration details (name, surname, gender, birth date, agreement to terms
 * and privacy policy, push preference) and hands the actual work to the injected
 * RegisterController. onPostCreate wires every view to either the controller or setupDoneButton,
 * then registers this activity as the controller's view. The controller reads field values back
 * through the RegisterView getters and pushes data in through updateUserData,
 * setPushNotificationsStatus and displayUnderAgeWarning. The done button is enabled only while all
 * required inputs are filled in, and this is rechecked after every text change, switch change or
 * birth date update.
 */
package com.valratro.aqa.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.controllers.RegisterController;
import com.valratro.aqa.ui.dialogs.BirthdatePickerDialog;
import com.valratro.aqa.ui.views.RegisterView;
import com.google.inject.Inject;

import java.text.DateFormat;
import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity
        implements RegisterView, TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    public static final String EXTRA_CONTINUE_BUTTON_TEXT = "continueButtonText";
    @Inject
    RegisterController controller;

    @InjectView(R.id.name)
    EditText name;

    @InjectView(R.id.surname)
    EditText surname;

    /**
     * Kept in sync by the spinner callbacks, so it is null until the spinner first reports a
     * selection.
     */
    Gender gender;

    @InjectView(R.id.gender)
    Spinner genderSpinner;

    @InjectView(R.id.birthDate)
    TextView birthDateText;

    @InjectView(R.id.accountDataDoneButton)
    Button doneButton;

    @InjectView(R.id.accountDataTermsOfUseButton)
    Button termsOfUseButton;

    @InjectView(R.id.accountDataPrivacyPolicyButton)
    Button privacyPolicyButton;

    @InjectView(R.id.accountDataCancelButton)
    Button cancelButton;

    @InjectView(R.id.accountDataTermsOfUseCheckbox)
    SwitchCompat termsOfuseCheckbox;

    @InjectView(R.id.accountDataPrivacyPolicyCheckbox)
    SwitchCompat privacyPolicyCheckbox;

    @InjectView(R.id.pushNotificationsCheckBox)
    SwitchCompat pushNotificationsCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        screenName = "Register user";
    }

    @Override
    protected void checkSupportedVersion() {
        controller.checkSupportedVersion();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.register();
            }
        });

        // Starts disabled; only setupDoneButton enables it once the form is complete.
        doneButton.setEnabled(false);

        termsOfUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.goToTermsAndConditions();
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.goToPrivacyPolicy();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        name.addTextChangedListener(this);
        surname.addTextChangedListener(this);

        termsOfuseCheckbox.setText(Html.fromHtml(getString(R.string.termsOfUseAgreement)));
        // Both agreement switches use this activity's onCheckedChanged, which only re-evaluates
        // the done button.
        termsOfuseCheckbox.setOnCheckedChangeListener(this);

        privacyPolicyCheckbox.setOnCheckedChangeListener(this);
        privacyPolicyCheckbox.setText(Html.fromHtml(getString(R.string.privacyPolicyAgreement)));

        // spinner - populate array list
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.Genders, android.R.layout.simple_spinner_item);

        // set spinner layout
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // apply adapter to spinner
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(this);

        birthDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new BirthdatePickerDialog();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Needed because inside the anonymous listener "this" refers to the listener, not the
        // activity.
        final RegisterActivity activity = this;

        pushNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                controller.setPushNotifications(b, activity);
            }
        });

        genderSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(view);
                // Returning false lets the spinner still handle the touch and open its dropdown
                // after the keyboard is hidden.
                return false;
            }
        });

        // A view keeps a single click listener, so this one, which also hides the keyboard,
        // replaces the listener set above.
        birthDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                DialogFragment newFragment = new BirthdatePickerDialog();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Registered last, so any call the controller makes back into this view already finds the
        // adapter and listeners in place.
        controller.setView(this);

    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of whichever view was touched; flag 0 hides the keyboard
        // unconditionally.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public RegisterController getController() {
        return controller;
    }

    /**
     * Shows the date the controller currently holds and rechecks the form, since a valid date is
     * one of the done-button conditions.
     */
    public void setBirthDate() {
        birthDateText.setText(formatDate(controller.getBirthDate()));
        setupDoneButton();
    }

    @Override
    public String getName() {
        return name.getText().toString();
    }

    @Override
    public String getSurname() {
        return surname.getText().toString();
    }

    @Override
    public void finishWithSuccess() {
        // Reports success to whichever activity started this one for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        setupDoneButton();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        setupDoneButton();
    }

    private String formatDate(Date date) {
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
        // Uses the device's date format setting; a null date gives null, which leaves the text
        // view empty.
        return (date != null) ? df.format(date) : null;
    }

    private void setupDoneButton() {
        Editable nameText = name.getText();
        Editable surnameText = surname.getText();
        // All five conditions must hold; for example, with a name and surname entered and a valid
        // date but only the terms switch on, the button stays disabled.
        doneButton.setEnabled(!TextUtils.isEmpty(nameText) &&
                !TextUtils.isEmpty(surnameText) &&
                controller.isDateValid() &&
                termsOfuseCheckbox.isChecked() &&
                privacyPolicyCheckbox.isChecked());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 1 maps to MALE and every other position to FEMALE, matching the indices
        // updateUserData selects.
        gender = position == 1 ? Gender.MALE : Gender.FEMALE;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        gender = Gender.FEMALE;
    }

    @Override
    public void updateUserData(User user) {
        // Fills the form only for a user that reports itself valid; otherwise just the first
        // spinner entry is selected.
        if (user != null && user.isValidUser()) {
            name.setText(user.getName());
            surname.setText(user.getSurname());

            Date date = user.getBirthDate();
            // The controller stores the date first, and it is shown only if the controller then
            // reports it as valid.
            controller.setBirthDate(date);
            if (controller.isDateValid()) {
                birthDateText.setText(formatDate(date));
            }
            if (Gender.MALE.equals(user.getGender())) {
                genderSpinner.setSelection(1);
            } else {
                genderSpinner.setSelection(0);
            }

            // Checkboxes are always checked for an existing valid user
            privacyPolicyCheckbox.setChecked(true);
            termsOfuseCheckbox.setChecked(true);
            // Setting the texts and switches above also triggers the listeners, but this explicit
            // call settles the final button state once everything has been filled in.
            setupDoneButton();
        } else {
            genderSpinner.setSelection(0);
        }
    }

    @Override
    public void setPushNotificationsStatus(boolean isPushOn) {
        pushNotificationsCheckBox.setChecked(isPushOn);
    }

    @Override
    public void displayUnderAgeWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.underAgeWarning));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            // The OK button only dismisses the dialog; registration is not affected.
            public void onClick(DialogInterface dialog, int id) {
                //do nothing
            }

        });

        builder.show();
    }

}
