/*
 * Runs the ask-a-question screen: it sets up in-app billing when the view is created, checks the
 * user, free quota and purchase state in a background task, then sends the question in a second
 * background task. The normal path is startQuestionWorkflow, then PreQuestionCheckTask, which
 * either restarts itself, asks for registration, restarts billing, shows an error, offers a free
 * question, requests payment, or calls askQuestion to run AskTask. Purchase results return through
 * onPurchaseFinished, which goes straight to askQuestion on success. The fields purchase, price,
 * expert, filePath and thread are shared by all tasks and survive recreation through the state
 * bundle. The viewDestroyed flag guards every late callback, because viewDestroyed nulls the view
 * and disposes the billing helper.
 */
package com.valratro.aqa.ui.controllers;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.valratro.aqa.domain.SkuDetails;
import com.valratro.aqa.domain.contracts.helpers.story.PaymentData;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.services.PaymentAlreadyUsedException;
import com.valratro.aqa.services.PaymentException;
import com.valratro.aqa.services.PaymentService;
import com.valratro.aqa.services.UserNotFoundException;
import com.valratro.aqa.ui.fragments.QuestionFragment;
import com.valratro.aqa.ui.utils.BitmapResizer;
import com.valratro.aqa.ui.views.QuestionView;
import com.valratro.aqa.widgets.AttachmentView;
import com.valratro.utils.network.HttpHelper;
import com.valratro.utils.network.exceptions.ExpertNotFoundException;
import com.valratro.utils.network.exceptions.PaymentRequiredException;
import com.valratro.utils.network.exceptions.PaymentUnnecessaryException;
import com.valratro.utils.network.exceptions.ServiceCommunicationException;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.util.Ln;

/**
 * The controller registers itself as the billing listener in onViewCreate, restartIabHelper and
 * OnSetupFinished, so all three PaymentService callbacks land here.
 */
public class QuestionController extends BaseController<QuestionView> implements PaymentService.OnPurchaseFinishedListener, PaymentService.QueryInventoryFinishedListener, PaymentService.OnSetupFinishedListener {
    @Inject
    PaymentService paymentService;
    private boolean freeQuestion;
    /**
     * A non-null purchase makes AskTask attach payment data and consume the purchase after the
     * question is sent; it comes from the inventory in PreQuestionCheckTask or from
     * onPurchaseFinished.
     */
    private Purchase purchase;
    /**
     * Localized price string from the SKU details, sent along with the payment data.
     */
    private String price;
    /**
     * A null expert means a random question with SKU question_random; a set expert selects
     * question_selected and also rules out a free question.
     */
    private Expert expert;
    /**
     * Local path of the image attachment; null means no attachment.
     */
    private String filePath;
    /**
     * Both task references are cancelled in viewDestroyed and cleared in their own onPostExecute.
     */
    private PreQuestionCheckTask preQuestionCheckTask;
    private AskTask askTask;
    private IabHelper iabHelper;
    /**
     * Checked by async callbacks, because view is null after viewDestroyed runs.
     */
    private boolean viewDestroyed;
    /**
     * Passed unchanged to sendQuestion.
     */
    private String thread;
    private AppEventsLogger facebookLogger;

    /**
     * Clearing user forces the next isRegistered call to fetch the user again.
     */
    public void reset() {
        filePath = null;
        user = null;
    }

    /**
     * startSetup runs before getIabHelper; helper setup is asynchronous and ends in
     * OnSetupFinished, which then queries the inventory.
     */
    public void onViewCreate() {
        Ln.d("onViewCreate() - start");
        viewDestroyed = false;
        paymentService.startSetup();
        iabHelper = paymentService.getIabHelper();
        paymentService.startIabHelperSetup(iabHelper, this);
        facebookLogger = AppEventsLogger.newLogger(context);
        Ln.d("onViewCreate() - stop");
    }

    /**
     * The flag is set first so that any task finishing meanwhile sees it. cancel(false) lets a
     * running doInBackground finish, but AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    public void viewDestroyed() {
        Ln.d("viewDestroyed() - start");
        viewDestroyed = true;
        if(askTask != null){
            askTask.cancel(false);
        }

        if(preQuestionCheckTask !=null){
            preQuestionCheckTask.cancel(false);
        }

        view = null;

        // After disposal iabHelper is null, so consumePurchase and the inventory query are skipped
        // through viewDestroyed.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        Ln.d("viewDestroyed() - stop");
    }

    private void logOnFacebook(String productName) {
        facebookLogger.logEvent(productName);
    }

    private void logOnFlurry(String productName) {
        FlurryAgent.logEvent(productName);
    }

    /**
     * Writes the same keys that setStateFromBundle reads; the two must stay in step.
     */
    public Bundle getStateBundle() {
        Ln.d("getStateBundle() - start");
        Bundle bundle = new Bundle();
        bundle.putBoolean(StateBundle.FREE_QUESTION, freeQuestion);
        bundle.putParcelable(StateBundle.PURCHASE, purchase);
        bundle.putString(StateBundle.PRICE, price);
        bundle.putParcelable(StateBundle.EXPERT, expert);
        bundle.putString(StateBundle.FILE_PATH, filePath);
        bundle.putString(StateBundle.THREAD, thread);
        Ln.d("getStateBundle() - stop: ");
        return bundle;
    }

    /**
     * The attachment is redrawn synchronously with resizeImage on the calling thread when a file
     * path was saved.
     */
    public void setStateFromBundle(Bundle bundle,AttachmentView attachment) {
        Ln.d("setStateFromBundle([%s]) - start", "" + bundle);
        freeQuestion = bundle.getBoolean(StateBundle.FREE_QUESTION);
        purchase = bundle.getParcelable(StateBundle.PURCHASE);
        price = bundle.getString(StateBundle.PRICE);
        expert = bundle.getParcelable(StateBundle.EXPERT);
        filePath = bundle.getString(StateBundle.FILE_PATH);
        thread = bundle.getString(StateBundle.THREAD);
        if (filePath!=null) {
            attachment.setImage(resizeImage());
        }
        Ln.d("restored as " + this);
        Ln.d("setStateFromBundle() - stop");
    }

    /**
     * Null is accepted and means a random question; a non-null expert has its name normalized
     * before it is stored.
     */
    public void setExpert(Expert expert) {
        Ln.d("setExpert(%s) - start", "" + expert);
        if (expert != null) {
            expert.normalizeName();
        }
        this.expert = expert;
        Ln.d("setExpert() - stop");
    }

    public void setThread(String thread) {
        Ln.d("setThread([thread: %s]) - start", thread);
        this.thread = thread;
        Ln.d("setThread() - stop");
    }


    /**
     * A new task is created on each call, because an AsyncTask instance can be executed only once.
     */
    public void startQuestionWorkflow() {
        Ln.d("startQuestionWorkflow() - start");
        preQuestionCheckTask = new PreQuestionCheckTask();
        preQuestionCheckTask.execute();
        Ln.d("startQuestionWorkflow() - stop");
    }

    public void askQuestion() {
        Ln.d("askFreeQuestion() - start");
        askTask = new AskTask();
        askTask.execute();
        Ln.d("askFreeQuestion() - stop");
    }

    /**
     * Registers a new lurker for the stored account id, drops the cached user and deletes the
     * stored one. Callers set restartFlow, so the next pre-check fetches a fresh user. It makes a
     * network call, so it is called from background tasks.
     */
    @Override
    protected void recreateUser() {
        communicationService.registerLurker(preferences.getAccountId());
        user= null;
        userRepository.delete();
    }

    /**
     * Fetches and persists the user only when none is cached, so this may block on the network. It
     * returns false both for a missing user and for an invalid one.
     */
    @Override
    public boolean isRegistered() {
        Ln.d("isRegistered() - start");
        if(user ==null) {
            user = communicationService.getUser(preferences.getAccountId());
            userRepository.persist(user);
        }
        Ln.d("isRegistered() - stop");
        return user != null && user.isValidUser();
    }

    /**
     * Stores the path directly, unlike the Uri overload, which resolves the path in the
     * background.
     */
    public void setPictureUri(String filePath) {
        Ln.d("setPictureUri([filePath: %s]) - start", filePath);
        this.filePath = filePath;
        Ln.d("setPictureUri() - stop");
    }

    public void setPictureUri(Uri uri, AttachmentView attachment,boolean fromCamera) {
        Ln.d("setPictureUri([%s]) - start", "" + uri);
        new GetAttachmentTask(uri,attachment,fromCamera).execute();
        Ln.d("setPictureUri() - stop");
    }

    /**
     * True only for a non-empty path.
     */
    public boolean hasPicture() {
        return filePath != null && !TextUtils.isEmpty(filePath);
    }

    /**
     * Returns null when there is no attachment; otherwise it decodes and scales the file through
     * BitmapResizer.
     */
    public Bitmap resizeImage() {
        Bitmap result = null;
        if (filePath != null) {
            BitmapResizer resizer = new BitmapResizer(MyApplication.getInstance().getResources());
            result = resizer.resizeImage(filePath, 1);
        }
        return result;
    }

    /**
     * Builds a name from IMG_ plus a yyyyMMdd_HHmmss timestamp, so two calls within the same
     * second get the same file. Returns null when external storage is not usable. The camera later
     * writes to this Uri, and GetAttachmentTask reads it back through uri.getPath.
     */
    public Uri getOutputMediaFileUri() {
        Ln.d("getOutputMediaFileUri() - start");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "IMG_" + timeStamp + ".jpg";
        File file = getOutputMediaFile(fileName);
        if (file != null) {
            Uri result = Uri.fromFile(file);
            Ln.d("getOutputMediaFileUri() - stop: " + result);
            return result;
        }
        Ln.d("getOutputMediaFileUri() - stop");
        return null;
    }

    /**
     * Only the directory is created here; the returned File is just a path in the hidden folder
     * under public Pictures. Null means storage is not mounted or the folder could not be made.
     */
    private File getOutputMediaFile(String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), ".com.valratro.aqa");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Ln.e("failed to create image directory");
                    Ln.d("getOutputMediaFileUri() - stop");
                    return null;
                }
            }


            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);

            return mediaFile;
        }
        return null;
    }

    /**
     * Needs a non-null expert and view. The extra sentence is added only when AskTask marked that
     * a purchase existed, telling the user it was not consumed.
     */
    private void notifyNoExpertException(ExpertNotFoundException e) {
        Resources res = MyApplication.getInstance().getResources();
        String errorMessage = res.getString(R.string.expertNotFoundMessage);
        errorMessage = String.format(errorMessage, expert.getName());
        if (e.paymentCreated) {
            errorMessage += ". " + res.getString(R.string.expertNotFoundMessagePaymentNotConsumed);
        }
        view.showError(errorMessage);
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * On success the purchase is added to the shared inventory and the question is sent at once,
     * skipping the pre-check.
     */
    @Override
    public void onPurchaseFinished(PaymentServiceResult result, Purchase purchase) {
        if (result.isSuccess()) {
            MyApplication.getInventory().addPurchase(purchase);
            this.purchase = purchase;
            askQuestion();
        } else if (result.getResponse() == 7) {
            // item already owned
            startQuestionWorkflow();
        } else if (result.getResponse() != 1 && result.getResponse() != -1005) {
            // Any other failure code is handed to the view to display.
            view.showPurchaseError(result);
        } else {
            // purchase canceled by the user
            view.paymentCanceled();
            ((QuestionFragment) view).enableInput();
        }
    }

    /**
     * On success it starts an asynchronous inventory query with this controller as listener, which
     * completes in onQueryInventoryFinished.
     */
    @Override
    public void OnSetupFinished(PaymentServiceResult result) {
        Ln.d("OnSetupFinished() - start");
        if (result.isFailure()) {
            Ln.e("Payment setup failed: %s", result);
            view.showError(getPurchaseError(result));
        } else {
            paymentService.queryInventory(iabHelper, true, MyApplication.SKUS, this);
        }
        Ln.d("OnSetupFinished() - stop");
    }

    /**
     * Stores the inventory globally; AskTask later reads SKU details from it for revenue tracking.
     */
    @Override
    public void onQueryInventoryFinished(PaymentServiceResult result, Inventory inventory) {
        Ln.d("onQueryInventoryFinished() - start");
        if (result.isFailure()) {
            Ln.e("Payment setup failed: %s", result);
            // The view may already be gone when this asynchronous result arrives.
            if(!viewDestroyed) {
                view.showError(getPurchaseError(result));
            }
        } else {
            Ln.v("Inventory: " + inventory);
            MyApplication.setInventory(inventory);
        }
        Ln.d("onQueryInventoryFinished() - stop");
    }

    /**
     * Picks the offline message when no network is available, otherwise the generic dialog text.
     */
    private String getNetworkExceptionMessage() {
        return HttpHelper.isNetworkAvailable() ? context.getString(R.string.activity_intro_errorDialog) :
                context.getString(R.string.noNetworkAvailabaleMessage);
    }


    /**
     * Called when the synchronous inventory query threw IllegalStateException. It replaces the
     * helper and restarts setup, which again ends in OnSetupFinished.
     */
    public void restartIabHelper() {
        iabHelper.dispose();
        iabHelper = null;
        iabHelper = paymentService.getIabHelper();
        paymentService.startIabHelperSetup(iabHelper,this);
        view.showMessage(context.getString(R.string.google_play_communication_problem));
    }

    /**
     * Bundle keys shared by getStateBundle and setStateFromBundle.
     */
    interface StateBundle {
        String FREE_QUESTION = "freeQuestion";
        String PURCHASE = "purchase";
        String PRICE = "price";
        String EXPERT = "expert";
        String FILE_PATH = "filePath";
        String THREAD = "thread";
    }

    @Override
    public String toString() {
        return "QuestionController{" +
                "freeQuestion=" + freeQuestion +
                ", purchase=" + purchase +
                ", expert=" + expert +
                ", filePath='" + filePath + '\'' +
                ", thread='" + thread + '\'' +
                "} " + super.toString();
    }

    /**
     * Sends the question. restartFlow marks server answers that need a fresh pre-check; error
     * holds failures to show in onPostExecute.
     */
    private class AskTask extends AsyncTask<Void, Void, Void> {
        boolean restartFlow = false;
        Exception error = null;

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the question text from the view on the background thread.
            QuestionRequestData qrd = new QuestionRequestData(view.getQuestion());
            if (purchase != null) {
                // Payment data is built only for paid questions, from the purchase fields and the
                // price captured during the pre-check.
                PaymentData paymentData = new PaymentData(purchase.getProvider(), purchase.getSignature(), purchase.getEncodedReceipt(), price);
                qrd.setPaymentData(paymentData);
            }
            try {
                if (expert != null) {
                    qrd.setExpertId(expert.getId());
                    // Refreshes the expert before sending; if the expert no longer exists, this
                    // throws ExpertNotFoundException before anything is sent.
                    communicationService.getExpertData(expert);
                }

                // Needs user to be non-null, which PreQuestionCheckTask or isRegistered ensures.
                communicationService.sendQuestion(qrd, thread, user.getId(), filePath);

                String productType;
                productType ="Free Question";
                // For a free question the local quota is decreased and saved only after the send
                // succeeded.
                if (purchase == null) {
                    user.decreaseFreeQuestions();
                    userRepository.persist(user);

                    //adjust tracking
                    Adjust.trackEvent(new AdjustEvent("blzu5o"));
                }else {
                    String sku = purchase.getSku();
                    // question_random maps to randomFortune and any other SKU to
                    // selectedReaderQuestion; the name picks the analytics event.
                    if (sku.equals("question_random")) {
                        productType = "randomFortune";
                    }else {
                        productType = "selectedReaderQuestion";
                    }
                    // Consumption happens only after a successful send, so a failed send leaves
                    // the purchase owned and reusable on retry.
                    consumePurchase();

                    AdjustEvent adjustEvent = new AdjustEvent(productType == "randomFortune" ? "62yt58" : "46c4mk");
                    SkuDetails skuDetails = MyApplication.getInventory().getSkuDetails(sku);
                    // The revenue event is tracked only when the price amount is known; otherwise
                    // no Adjust event is sent for the paid question.
                    if(skuDetails.getPriceAmount() != null) {
                        adjustEvent.setRevenue(skuDetails.getPriceAmount(), skuDetails.getPriceCurrency());
                        Adjust.trackEvent(adjustEvent);
                    }
                }

                logOnFacebook(productType);
                logOnFlurry(productType);

            } catch (ExpertNotFoundException e) {
                Ln.d("askPaidQuestion() - expert was not found, payment was not consumed");
                if (purchase != null) {
                    // Marking the payment lets notifyNoExpertException add the note that the
                    // payment was not consumed.
                    e.paymentCreated = true;
                }
                error = e;

            } catch (ServiceCommunicationException e) {
                error = e;

            } catch (PaymentRequiredException e) {
                Ln.d("doInBackground() - stop - payment required");
                restartFlow = true;
            } catch (PaymentUnnecessaryException e) {
                Ln.d("doInBackground() - stop - payment not needed");
                restartFlow = true;
            } catch (PaymentAlreadyUsedException e) {
                // The stale purchase is consumed before restarting, so the pre-check does not find
                // and reuse it.
                consumePurchase();
                Ln.d("doInBackground() - stop - payment already used");
                restartFlow = true;
            } catch (UserNotFoundException e) {
                Ln.i("User not found: " + user);
                // Replaces the unknown user, then restarts so the pre-check loads the new one.
                recreateUser();
                Ln.d("doInBackground() - stop -user not found");
                restartFlow = true;
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        /**
         * Skipped after the view is destroyed, because the billing helper is then disposed and
         * null. A failed consume is only logged.
         */
        private void consumePurchase() {
            if(!viewDestroyed) {
                if (purchase != null) {
                    try {
                        paymentService.consume(iabHelper, purchase);
                    } catch (PaymentException e) {
                        Ln.e("Consume failed: " + e.getResult());
                    }
                }

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(!viewDestroyed) {
                askTask = null;
                // A recorded error takes precedence over restartFlow; with neither, the view shows
                // success.
                if (error == null) {
                    if (!viewDestroyed && restartFlow) {
                        startQuestionWorkflow();
                    } else {
                        if(!viewDestroyed) {
                            view.showSuccess();
                        }
                    }
                } else {
                    if(!viewDestroyed) {
                        // Errors map in this order: missing expert, network problem, billing error
                        // with its message, then a generic error.
                        if (error instanceof ExpertNotFoundException) {
                            notifyNoExpertException((ExpertNotFoundException) error);
                        } else if (error instanceof ServiceCommunicationException) {
                            view.showError(getNetworkExceptionMessage());
                        } else if (error instanceof IabException) {
                            view.showError(String.format(context.getString(R.string.activity_home_purchaseSystemError), error.getMessage()));
                        } else {
                            view.showError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides the next step before a question is sent, using flags set in the background and acted
     * on in onPostExecute.
     */
    private class PreQuestionCheckTask extends AsyncTask<Void, Void, Void> {

        boolean restartFlow = false;
        boolean requestRegistration = false;
        boolean requestPayment = false;
        boolean iabHelperRestart = false;
        Exception error = null;
        String sku = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String accountId = preferences.getAccountId();
                // Always fetches a fresh user, replacing any cached one.
                user = communicationService.getUser(accountId);
                if (user == null) {
                    // After recreateUser the user is null; restartFlow makes onPostExecute run the
                    // whole check again.
                    recreateUser();
                    restartFlow = true;
                    userRepository.persist(user);
                } else {
                    userRepository.persist(user);
                    if (!user.isValidUser()) {
                        // The checks go on, but onPostExecute gives registration precedence over
                        // every later outcome except a restart.
                        requestRegistration = true;
                    }
                    if (!isCancelled()) {
                        // The inventory is queried only for paid questions and only while billing
                        // is still alive.
                        if (!viewDestroyed && !isFreeQuestion()) {
                            try {
                                // Synchronous query on the background thread; an
                                // IllegalStateException from it leads to restartIabHelper.
                                Inventory inventory = paymentService.queryInventory(iabHelper, true, MyApplication.SKUS);
                                MyApplication.setInventory(inventory);
                                sku = (expert == null) ? "question_random" : "question_selected";
                                price = inventory.getSkuDetails(sku).getPrice();

                                // An owned but unconsumed purchase is reused; with none, the user
                                // is asked to pay.
                                purchase = inventory.getPurchase(sku);
                                if (purchase == null) {
                                    requestPayment = true;
                                }
                            }catch (IllegalStateException e){
                                iabHelperRestart = true;
                            }
                        }

                        if (expert != null) {
                            // Checks that the selected expert still exists, for both free and paid
                            // flows.
                            communicationService.getExpertData(expert);
                        }
                    }

                }

            } catch (ExpertNotFoundException e) {
                Ln.d("requestPayment() - expert was not found, payment was not requested");
                // Nothing has been bought or consumed at this point, so no payment note is shown.
                e.paymentCreated = false;
                error = e;
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        /**
         * For example, no expert and one free question left gives true; zero left, or any chosen
         * expert, sends the flow to payment. It is evaluated again on the UI thread in
         * onPostExecute.
         */
        private boolean isFreeQuestion() {
            return expert == null && user.getFreeQuestionsLeft() > 0;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Precedence order: restart, registration, billing restart, error, free confirmation,
            // payment request, then a direct ask.
            if(!viewDestroyed) {
                preQuestionCheckTask = null;
                if (restartFlow) {
                    startQuestionWorkflow();
                } else if (requestRegistration) {
                    view.requestRegistration();
                } else if (iabHelperRestart) {
                    restartIabHelper();
                } else if (error != null) {
                    if (error instanceof ExpertNotFoundException) {
                        notifyNoExpertException((ExpertNotFoundException) error);
                    } else if (error instanceof ServiceCommunicationException) {
                        view.showError(getNetworkExceptionMessage());
                    } else if (error instanceof IabException) {
                        view.showError(String.format(context.getString(R.string.activity_home_purchaseSystemError), error.getMessage()));
                    } else {
                        view.showError();
                    }
                } else if (isFreeQuestion()) {
                    ((QuestionFragment) view).createConfirmationDialog();
                } else if (requestPayment) {
                    // Starts the purchase for the chosen SKU; the result comes back in
                    // onPurchaseFinished.
                    view.requestPayment(sku);
                } else {
                    if(!viewDestroyed) {
                        // Reached for a paid question whose purchase is already owned, so it is
                        // sent without buying again.
                        askQuestion();
                    }
                }
            }
        }
    }

    /**
     * Turns an image Uri into a local file path in the background, then stores it in filePath and
     * shows the scaled image.
     */
    private class GetAttachmentTask extends AsyncTask<Void, Void, String> {
        private Uri uri;
        AttachmentView attachment;
        boolean isFromCamera;
        boolean fileError;

        public GetAttachmentTask(Uri uri, AttachmentView attachment, boolean isFromCam) {
            this.uri = uri;
            this.attachment = attachment;
            isFromCamera = isFromCam;
        }

        @Override
        protected void onPreExecute() {
            // Shows a placeholder while the path is being resolved.
            attachment.setImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_box));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Camera Uris are file Uris from getOutputMediaFileUri, so their path is used
            // directly; gallery Uris go through the content resolver.
            return isFromCamera ? uri.getPath() : getPath(uri);
        }

        @Override
        protected void onPostExecute(String filePath) {
            // Assigned even when null, which clears an earlier attachment after a failure.
            QuestionController.this.filePath = filePath;
            attachment.setImage(resizeImage());
            attachment.setImageLoadTask(null);
            // The view can be null if the screen was destroyed while loading.
            if (fileError && view != null) {
                view.showError(getContext().getString(R.string.attachmentFileException));
            }
        }

        @Override
        protected void onCancelled() {
            attachment.setImageLoadTask(null);
        }

        /**
         * First tries the MediaStore DATA column and returns that path if the file exists;
         * otherwise it copies the content stream into the hidden media folder. Returns null when
         * cancelled or on file errors, which set fileError.
         */
        private String getPath(Uri selectedImageUri) {
            ContentResolver cr = context.getContentResolver();
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(selectedImageUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    // A path is read only when the column exists and the cursor has a first row;
                    // otherwise it is null.
                    String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    cursor.close();
                    if (filePath != null && new File(filePath).exists()) {
                        return isCancelled() ? null : filePath;
                    }
                } finally {
                    // Guards against closing the cursor twice after the early close above.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // no usable file path, copy the content into a local file
            try {
                String mimeType = cr.getType(uri);
                String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileName = "IMG_" + timeStamp + "." + fileExtension;

                // Null means storage is unavailable; the FileNotFoundException thrown here is
                // handled below by setting fileError.
                File cacheFile = getOutputMediaFile(fileName);
                if (cacheFile == null) {
                    throw new FileNotFoundException(fileName);
                }
                // Try-with-resources closes both streams even when the copy is cancelled or fails.
                // Bytes are copied one at a time through an 8 KiB buffered output, checking for
                // cancellation on each byte.
                try (InputStream in = cr.openInputStream(selectedImageUri);
                     BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(cacheFile), 8 * 1024)) {
                    int c;
                    while(!isCancelled() && (c = in.read()) != -1) {
                        out.write(c);
                    }
                }
                // A cancelled copy returns null, so no path is stored for it.
                return isCancelled() ? null : cacheFile.getPath();
            } catch (FileNotFoundException e) {
                fileError = true; // shown on the UI thread in onPostExecute
                Ln.d("File not found: " + selectedImageUri.toString());
            } catch (IOException e) {
                Ln.d("IOException: " + selectedImageUri.toString());
                fileError = true;
            }
            return null;
        }
    }
}
