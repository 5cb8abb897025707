/*
 * Builds a non-cancelable alert with one OK button that shows a given message, or a default string
 * when none is set, and then calls an OnAfterError listener. getInstance writes the message and
 * listener straight to fields. The message survives recreation through the saved state bundle. The
 * listener is not saved and is taken again from the hosting BaseActivity in onResume.
 */
package com.valratro.aqa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.activities.BaseActivity;
import com.valratro.aqa.ui.views.BaseView;

import roboguice.fragment.RoboDialogFragment;

public class ErrorDialog extends RoboDialogFragment {
	BaseView.OnAfterError listener;
	String message;

	private static final String MESSAGE_KEY = "message";
	
	public static ErrorDialog  getInstance(String message, BaseView.OnAfterError listener) {
		ErrorDialog result= new ErrorDialog ();
		result.message = message;
		result.listener = listener;
		return result;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(MESSAGE_KEY, message);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		final BaseActivity activity = (BaseActivity) getActivity();
		listener = activity.getOnAfterErrorListener();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the fields set by getInstance are gone, so the message comes back from
        // the bundle written in onSaveInstanceState.
        if(savedInstanceState != null){
        	message = savedInstanceState.getString(MESSAGE_KEY);
        }		
		
    	// Both the fragment and the builder are made non-cancelable, so only OK closes the dialog.
    	setCancelable(false);
        final FragmentActivity activity = getActivity();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// A null listener means OK only dismisses.
								if(listener != null){
									listener.afterError();
								}
							}
						});
		if(message != null){
			builder.setMessage(message);
		} else {
			builder.setMessage(R.string.activity_intro_errorDialog);
		}
			
		return builder.create();
	}
}
