package com.valratro.aqa.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.valratro.aqa.ui.activities.RegisterActivity;

import java.util.Calendar;

/**
 * Birth date picker of RegisterActivity: starts at the date already chosen (today if none) and
 * hands the picked date to the activity's RegisterController.
 */
public class BirthdatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This dialog works only inside RegisterActivity; any other host fails this cast.
        Calendar date = ((RegisterActivity) getActivity()).getController().getBirthCalendar();
        if (date == null) {
            date = Calendar.getInstance();
        }
        // Calendar.MONTH counts from 0, like the picker's month, so it is passed through
        // unchanged. onDateSet hands on the same 0-based month.
        return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        RegisterActivity activity = (RegisterActivity) getActivity();
        activity.getController().setBirthDate(year, month, day);
        // The controller is updated first so that the activity shows the new date.
        activity.setBirthDate();
    }
}
