/*
 * Drives the account screens against the server through the app's own injector. A signed-in user
 * fills in and submits the registration form, then reopens it to edit, and each step is checked
 * both on screen and in the server's copy of the user from CommunicationService.getUser. The
 * birth-date test steps the picker across tomorrow and the eighteen-year limit. The account info
 * test checks that server data replaces a stale local user and that the push switch changes the
 * stored registration. The private helpers open the form, fill it, tick the agreements and work
 * the date picker, each calling settle before the next step.
 */
package com.valratro.aqa;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.AccountInfoActivity;
import com.valratro.aqa.ui.activities.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens: registering and editing the profile, account info and the push switch.
 */
public class AccountTest extends StoryTestBase {

    /**
     * Done stays disabled until both agreements are ticked, even once name, gender and birth date
     * are set. After submitting, the form finishes with RESULT_OK and the server's user has become
     * a USER.
     */
    @Test
    public void lurkerRegistersThenEditsProfile() throws Exception {
        String id = signIn("register@example.com", false);
        RegisterActivity activity = openRegister();
        View done = fill(activity, "Mia", "Stone", 1);
        pickBirthDate(activity, new GregorianCalendar(1990, Calendar.MAY, 17));
        assertFalse(done.isEnabled());
        agree(activity);
        assertTrue(done.isEnabled());
        ((CompoundButton) activity.findViewById(R.id.pushNotificationsCheckBox)).setChecked(false);
        // Unticking the form's push box is written to AppPreferences at once, before the form is
        // submitted.
        assertFalse(inject(AppPreferences.class).isPushNotificationInUse());
        done.performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        CommunicationService service = inject(CommunicationService.class);
        User created = service.getUser(id);
        assertEquals(UserType.USER, created.getUserType());
        assertEquals("Mia Stone " + Gender.MALE, created.getName() + " " + created.getSurname() + " " + created.getGender());
        // The stored birth date is noon on the picked day, 17 May 1990 at 12:00, not midnight.
        assertEquals(new GregorianCalendar(1990, Calendar.MAY, 17, 12, 0).getTime(), created.getBirthDate());

        // Reopening the form shows the saved surname. Changing only the surname must leave the
        // name, gender and birth date on the server as they were.
        RegisterActivity edit = openRegister();
        TextView surname = edit.findViewById(R.id.surname);
        assertEquals("Stone", surname.getText().toString());
        surname.setText("Brook");
        edit.findViewById(R.id.accountDataDoneButton).performClick();
        settle();
        User updated = service.getUser(id);
        assertEquals("Mia Brook " + Gender.MALE, updated.getName() + " " + updated.getSurname() + " " + updated.getGender());
        assertEquals(created.getBirthDate(), updated.getBirthDate());
    }

    /** The picker opens at the chosen date; a future date is refused, and only who is 18 today may register. */
    @Test
    public void birthDateMustBePastAndEighteenYearsAgo() throws Exception {
        String id = signIn("age@example.com", false);
        RegisterActivity activity = openRegister();
        View done = fill(activity, "Tom", "Young", 0);
        agree(activity);
        // Starting from tomorrow, the first pick is a future date and keeps done disabled.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthDate(activity, day);
        assertFalse(done.isEnabled());

        // Eighteen years before tomorrow is a birthday one day short of eighteen. The server's
        // user therefore stays a LURKER and the error dialog shows.
        day.add(Calendar.YEAR, -18);
        pickBirthDate(activity, day);
        done.performClick();
        settle();
        assertEquals("You must be at least 18 years old to register.", errorMessage());
        assertEquals(UserType.LURKER, inject(CommunicationService.class).getUser(id).getUserType());

        // Reopening the picker shows the last picked date. Both Calendar.MONTH and DatePicker's
        // month count from 0, so the two strings compare alike.
        DatePickerDialog picker = openPicker(activity);
        assertEquals(day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH),
                picker.getDatePicker().getYear() + "-" + picker.getDatePicker().getMonth() + "-" + picker.getDatePicker().getDayOfMonth());
        picker.dismiss();
        // One more day back makes the user exactly eighteen today, which is accepted.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickBirthDate(activity, day);
        done.performClick();
        settle();
        assertEquals(UserType.USER, inject(CommunicationService.class).getUser(id).getUserType());
    }

    @Test
    public void accountInfoShowsServerUserAndSwitchesPushOnServer() throws Exception {
        String id = signIn("account@example.com", true);
        // The local copy is made stale, with name Old and five free questions. This lets the
        // screen show that it is replaced by the server's Ann Lee with one free question.
        User stale = inject(UserRepository.class).load(id);
        stale.setName("Old");
        stale.setFreeQuestionsLeft(5);
        inject(UserRepository.class).persist(stale);
        // the server's answer comes before the screen resumes, as it does on a device
        ActivityController<AccountInfoActivity> screen = Robolectric.buildActivity(AccountInfoActivity.class).create();
        settle();
        AccountInfoActivity activity = screen.start().postCreate(null).resume().visible().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Free questions left: 1", ((TextView) activity.findViewById(R.id.freeQuestions)).getText().toString());
        assertEquals("Ann", inject(UserRepository.class).load(id).getName());

        // The switch starts on. Turning it off, on and off again must each reach the server and
        // show up in AppPreferences.
        AppPreferences preferences = inject(AppPreferences.class);
        CompoundButton push = activity.findViewById(R.id.push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        settle();
        // Switching off leaves no stored registration id.
        assertNull(preferences.getGcmRegistrationId());
        push.setChecked(true);
        settle();
        assertTrue(preferences.isGcmRegisteredOnServer());
        assertNotNull(preferences.getGcmRegistrationId());
        push.setChecked(false);
        settle();
        assertFalse(preferences.isGcmRegisteredOnServer());

        // The edit button must make opened report exactly RegisterActivity's class name.
        activity.findViewById(R.id.edit).performClick();
        assertEquals(Collections.singletonList(RegisterActivity.class.getName()), opened(activity));
    }

    /**
     * Builds the registration form through its full lifecycle and lets its queued work run before
     * it is used.
     */
    private static RegisterActivity openRegister() throws InterruptedException {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Enters name, surname and gender (0 female, 1 male); returns the done button. */
    private static View fill(RegisterActivity activity, String name, String surname, int gender) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.name)).setText(name);
        ((TextView) activity.findViewById(R.id.surname)).setText(surname);
        ((Spinner) activity.findViewById(R.id.gender)).setSelection(gender);
        // Settles so the spinner's selection has been handled before the done button is returned.
        settle();
        return activity.findViewById(R.id.accountDataDoneButton);
    }

    /** Switches on the terms of use and privacy policy agreements. */
    private static void agree(RegisterActivity activity) {
        ((CompoundButton) activity.findViewById(R.id.accountDataTermsOfUseCheckbox)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.accountDataPrivacyPolicyCheckbox)).setChecked(true);
    }

    /**
     * Clicking the birth-date field shows a DialogFragment tagged datePicker, and that fragment's
     * dialog is returned as the DatePickerDialog.
     */
    private static DatePickerDialog openPicker(RegisterActivity activity) throws InterruptedException {
        activity.findViewById(R.id.birthDate).performClick();
        settle();
        return (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
    }

    /**
     * Sets the date on a freshly opened picker and confirms it with the positive button, as a user
     * would.
     */
    private static void pickBirthDate(RegisterActivity activity, Calendar day) throws InterruptedException {
        DatePickerDialog picker = openPicker(activity);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
