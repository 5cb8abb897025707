/*
 * Lets the user type a question, optionally attach a picture from the camera or gallery, and hand
 * it to the injected QuestionController, which runs the send workflow. The controller calls back
 * through the QuestionView methods to ask for registration, payment or a confirmation dialog, and
 * to report success or errors. The callbacks that end a send re-enable input and notify the
 * optional QuestionListener. Activity results are routed by request code to the controller or the
 * payment service. The pending camera URI and the controller state survive recreation through the
 * instance-state bundle.
 */
package com.valratro.aqa.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.services.PaymentService;
import com.valratro.aqa.ui.activities.BaseActivity;
import com.valratro.aqa.ui.activities.RegisterActivity;
import com.valratro.aqa.ui.controllers.QuestionController;
import com.valratro.aqa.ui.views.BaseView;
import com.valratro.aqa.ui.views.QuestionView;
import com.valratro.aqa.widgets.AttachmentView;
import com.valratro.utils.network.HttpHelper;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class QuestionFragment extends BaseFragment implements QuestionView,
		TextWatcher, DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, AttachmentView.OnDeleteListener {
	/**
	 * Request codes tell apart the results arriving in onActivityResult; REQUEST_PAYMENT is also
	 * the code handed to the purchase flow and the only one canHandleActivityResult reports.
	 */
	private static final int REQUEST_REGISTER = 0;
	private static final int REQUEST_PAYMENT = 1;
	private static final int REQUEST_EXPERT = 2;
	private static final int REQUEST_GET_PICTURE = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
	 */
	private static final String PHOTO_URI = "photoUri";
	private static final String CONTROLLER_STATE = "controllerState";

	@InjectView(R.id.question)
	EditText question;

	@InjectView(R.id.askButton)
	ImageButton askButton;

	@InjectView(R.id.attachment)
	AttachmentView attachment;

	@InjectView(R.id.attachButton)
	ImageButton attachButton;

	@InjectView(R.id.count)
	TextView count;

	@Inject
	QuestionController controller;

    @Inject
    PaymentService paymentService;

    @Inject
	InputMethodManager inputMethodManager;

	/**
	 * Set by setThreadDetails from a resource; it feeds both the length filter and the "typed/max"
	 * counter.
	 */
	private int maxChars;

	private QuestionListener listener;

	/**
	 * The ask-button handler holds this while it disables the controls and dispatches, so that
	 * sequence runs as one block.
	 */
	private Object lock = new Object();

	/**
	 * Camera output location created just before the chooser opens; it is kept, and saved across
	 * recreation, so a camera result that carries no intent data can still be attached.
	 */
	private Uri photoUri;

	@Override
	public String getScreenName() {
		return "Question";
	}

	@Override
	public void showNewWindow(Class<?> newActivity) {
		baseView.showNewWindow(newActivity);
	}

    @Override
    protected boolean trackOnStart() {
		return false;
	}

	private boolean isHeightSet;
        
	private int lastHeightDiff;

	public interface QuestionListener {
		public void onQuestionSent();

		public void onQuestionSending();

		public void onQuestionCanceled();
	}

	public void setOnQuestionSentListener(QuestionListener listener) {
		this.listener = listener;
	}

    /**
     * The expert decides the limit: given an expert it uses the assigned-question length, without
     * one the random-question length. The new filter array replaces any earlier filters, and the
     * counter is recomputed for text already typed. For example, a limit of 300 with 12 characters
     * present shows "12/300".
     */
    public void setThreadDetails(final String thread, Expert expert) {
		Ln.d("setThreadDetails([thread: %s, %s]) - start", thread, "" + expert);
		isHeightSet = false;
		controller.setExpert(expert);
		controller.setThread(thread);
		if (expert != null) {
			maxChars = getResources().getInteger(
					R.dimen.maxAssignedQuestionLength);
		} else {
			maxChars = getResources().getInteger(
					R.dimen.maxRandomQuestionLength);
		}

		// A LengthFilter stops input past maxChars instead of merely flagging it.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxChars);
		question.setFilters(FilterArray);
		setCounter(question.getText().toString().length());
		question.setMaxLines(4);
		Ln.d("setThreadDetails() - stop");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Ln.d("onCreateView() - start");
		View view = inflater.inflate(R.layout.fragment_question, container,
				false);
		Ln.d("onCreateView() - stop");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Ln.d("onViewCreated(%s) - start", "" + savedInstanceState);
		super.onViewCreated(view, savedInstanceState);
		// The controller gets its view before onViewCreate and before any click can start the
		// workflow.
		controller.setView(this);
		controller.onViewCreate();

		question.addTextChangedListener(this);

		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both controls are disabled first so a second tap cannot start another workflow.
				// The no-network branch re-enables them at once; after startQuestionWorkflow, the
				// controller callbacks decide when input comes back.
				synchronized (lock) {
					askButton.setEnabled(false);
					question.setEnabled(false);

					if (!controller.isSupportedVersion()) {
						showUpgradeMessage();
					} else {
						if (HttpHelper.isNetworkAvailable()) {
							trackSend();
							if (listener != null) {
								listener.onQuestionSending();
							}
							// The keyboard is hidden before the workflow can open dialogs or other
							// screens.
							inputMethodManager.hideSoftInputFromWindow(
									question.getWindowToken(), 0);
							controller.startQuestionWorkflow();
						} else {
							showMessage(getString(R.string.noNetworkAvailabaleMessage));
							enableInput();
						}
					}
				}
			}
		});
		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackAttach();
				requestPicture();
			}
		});
		attachment.setOnDeleteListener(this);

		// Sets the initial enabled state from whatever text the field already holds.
		enableInput();

		// On recreation, photoUri is restored so a camera result arriving afterwards can still use
		// it, and the controller state is restored into the attachment view. On a fresh start the
		// attachment is hidden and the expert is cleared.
		if (savedInstanceState != null) {
			Ln.d("we have saved state");
			photoUri = savedInstanceState.getParcelable(PHOTO_URI);
			controller.setStateFromBundle(
					savedInstanceState.getBundle(CONTROLLER_STATE), attachment);
			if (controller.hasPicture()) {
				Ln.d("we have picture");
				showAttachment();
			}
		} else {
			attachment.setVisibility(View.GONE);
			controller.setExpert(null);
		}
		Ln.d("onViewCreated() - stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.viewDestroyed();
	}

	/**
	 * Enables the ask button whenever the field holds any characters, using the untrimmed length.
	 */
	public void enableInput() {
		question.setEnabled(true);
		if (question.getText().length() != 0) {
			askButton.setEnabled(true);
		} else {
			askButton.setEnabled(false);
		}
	}

	private void trackAttach() {
		MyApplication.getInstance().trackEvent((BaseActivity) getActivity(),
				"ui_action", "button_pressed", "attach");
	}

	private void trackSend() {
		MyApplication.getInstance().trackEvent((BaseActivity) getActivity(),
				"ui_action", "button_pressed", "send");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Ln.d("onSaveInstanceState() - start");
		super.onSaveInstanceState(outState);
		outState.putParcelable(PHOTO_URI, photoUri);
		outState.putBundle(CONTROLLER_STATE, controller.getStateBundle());
		Ln.d("onSaveInstanceState() - stop");
	}

	public boolean canHandleActivityResult(int requestCode) {
		if (requestCode == REQUEST_PAYMENT) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("onActivityResult([requestCode: %d, resultCode: %d, data]) - start", requestCode, resultCode);
		// On OK, a payment result goes to the payment service with the controller's IAB helper,
		// registration resumes the workflow, an expert result reads the "expert" extra, and a
		// picture is attached. On cancel, payment, registration and expert requests re-enable
		// input, while a cancelled picture request changes nothing. Other result codes are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PAYMENT:
                paymentService.handleActivityResult(controller.getIabHelper(), requestCode, resultCode, data);
				break;
			case REQUEST_REGISTER:
				controller.startQuestionWorkflow();
				break;
			case REQUEST_EXPERT:
				Expert expert = data.getParcelableExtra("expert");
				controller.setExpert(expert);
				break;
			case REQUEST_GET_PICTURE:
				attachPicture(data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_PAYMENT:
                paymentService.handleActivityResult(controller.getIabHelper(), requestCode, resultCode, data);
				enableInput();
				break;
			case REQUEST_REGISTER:
			case REQUEST_EXPERT:
				enableInput();
				break;
			}
		}
		Ln.d("onActivityResult() - stop");
	}

	/**
	 * A gallery pick delivers its URI in the intent. A null intent is treated as the camera case:
	 * the stored photoUri is used, flagged true, then cleared so it is not reused.
	 */
	private void attachPicture(Intent data) {
		if (data != null) {
			controller.setPictureUri(data.getData(), attachment, false);
		} else {
			controller.setPictureUri(photoUri, attachment, true);
			photoUri = null;
		}
		showAttachment();
	}

	public void showAttachment() {
		attachment.setVisibility(View.VISIBLE);
		attachButton.setVisibility(View.GONE);
	}

	/**
	 * Opens a chooser with the gallery as its main target and the camera as an extra initial
	 * option. If the controller returns no URI, the camera launches without EXTRA_OUTPUT. A launch
	 * failure is logged and shown as an error.
	 */
	private void requestPicture() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		List<Intent> cameraIntents = new ArrayList<Intent>();
		cameraIntents.add(cameraIntent);
		photoUri = controller.getOutputMediaFileUri();
		if (photoUri != null) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		}
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		try {
			startActivityForResult(chooserIntent, REQUEST_GET_PICTURE);
		} catch (Exception e) {
			Ln.d(e);
			showError(getString(R.string.attachmentFileException));
		}
	}

	/**
	 * For example, 12 characters with maxChars 300 shows "12/300".
	 */
	private void setCounter(int value) {
		count.setText(String.format("%d/%d", value, maxChars));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter counts raw length, spaces included, but the button needs non-blank text: "
		// " shows 3 yet leaves the button disabled.
		String text = s.toString();
		setCounter(text.length());
		int length = text.trim().length();
		askButton.setEnabled(length > 0);
	}

	@Override
	public String getQuestion() {
		// The controller receives the trimmed text.
		return question.getText().toString().trim();
	}

	@Override
	public void requestRegistration() {
		startActivityForResult(new Intent(getActivity(), RegisterActivity.class), REQUEST_REGISTER);
	}

	@Override
	public void showSuccess() {
		if (listener != null) {
			listener.onQuestionSent();
		}
		enableInput();
	}

	@Override
	public void showMessage(String message) {
		showError(message);
	}

	/**
	 * If the purchase flow throws IllegalStateException, the controller restarts its IAB helper
	 * and no error dialog is shown.
	 */
	@Override
	public void requestPayment(String sku) {
		Ln.d("requestPayment() - start");
		try {
            paymentService.launchPurchaseFlow(controller.getIabHelper(), getActivity(), sku, REQUEST_PAYMENT, controller);
		} catch (IllegalStateException e) {
			controller.restartIabHelper();
		}
		Ln.d("requestPayment() - stop");
	}

	@Override
	public void showPurchaseError(PaymentServiceResult result) {
		enableInput();
		showError(String.format(
				getString(R.string.activity_question_purchaseError),
				result.getMessage()));
	}

	@Override
	public void paymentCanceled() {
		if (listener != null) {
			listener.onQuestionCanceled();
		}
		enableInput();
	}

	/**
	 * Both showError variants show the base error dialog and notify the listener of cancellation
	 * straight away; input is re-enabled only once the dialog reports it is done.
	 */
	@Override
	public void showError() {
		super.showError(null, new BaseView.OnAfterError() {
			@Override
			public void afterError() {
				enableInput();
			}
		});
		if (listener != null) {
			listener.onQuestionCanceled();
		}
	}

	@Override
	public void showError(String message) {
		super.showError(message, new BaseView.OnAfterError() {
			@Override
			public void afterError() {
				enableInput();
			}
		});
		if (listener != null) {
			listener.onQuestionCanceled();
		}

	}

	/**
	 * The positive button sends through askQuestion; the negative button, like cancelling the
	 * dialog, just re-enables input.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			controller.askQuestion();
		} else {
			enableInput();
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		enableInput();
	}

	/**
	 * This fragment is the listener for both dialog buttons and for cancellation.
	 */
	public void createConfirmationDialog() {
		Resources resources = getResources();
		String sendText = resources
				.getString(R.string.activity_question_askButton);
		String cancelText = resources.getString(R.string.cancel);
		String title = resources.getString(R.string.sendingConfirmationTitle);
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(
				getActivity());
		confirmationDialogBuilder.setTitle(title);
		confirmationDialogBuilder.setPositiveButton(sendText, this);
		confirmationDialogBuilder.setNegativeButton(cancelText, this);
		confirmationDialogBuilder.setOnCancelListener(this);
		confirmationDialogBuilder.create().show();
	}

	/**
	 * Removing the attachment clears the controller's picture and brings the attach button back.
	 */
	@Override
	public void onDelete() {
		controller.setPictureUri(null);
		resetAttachmentViews();
	}

	/**
	 * Setting empty text fires afterTextChanged, which resets the counter to 0 and disables the
	 * ask button. The pending camera URI, the controller state and the attachment views are reset
	 * as well.
	 */
	public void clear() {
		question.setText("");
		photoUri = null;
		controller.reset();
		resetAttachmentViews();
	}

	private void resetAttachmentViews() {
		attachment.setVisibility(View.GONE);
		attachButton.setVisibility(View.VISIBLE);
	}
}
