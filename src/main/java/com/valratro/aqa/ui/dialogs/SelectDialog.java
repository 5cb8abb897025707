/*
 * Builds a cancelable list dialog from the SelectDialogItems array with a Cancel button. Item
 * clicks reach the hosting activity only when it implements DialogInterface.OnClickListener;
 * otherwise no item listener is set. After creation a faint divider is added if the list has none.
 */
package com.valratro.aqa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.valratro.aqa.R;

public class SelectDialog extends DialogFragment {
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        DialogInterface.OnClickListener listener = null;
        // The host receives the clicked item's index as the which argument.
        if(activity instanceof DialogInterface.OnClickListener){
        	listener = (DialogInterface.OnClickListener) activity;
        }
        
        AlertDialog.Builder builder =
			new AlertDialog.Builder(activity).setCancelable(true)
				.setItems(R.array.SelectDialogItems, listener)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

        final AlertDialog result = builder.create();
        final ListView listView = result.getListView();
        final Drawable divider = listView.getDivider();
        // With no divider, a 1-pixel green line at alpha 80 of 255 is added; an existing divider
        // is left as it is.
        if(divider == null){
        	final ColorDrawable dr = new ColorDrawable(activity.getResources().getColor(R.color.green));
        	dr.setAlpha(80);
        	listView.setDivider(dr);
        	listView.setDividerHeight(1);
        }
        
        return result;
	}
}
