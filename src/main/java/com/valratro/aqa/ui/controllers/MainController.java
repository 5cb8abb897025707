/*
 * Controller for the main screen. It verifies the device account against the backend, sets up
 * in-app billing and stores the purchasable inventory, and builds the support email intent. init()
 * checks the account: when the account differs from the one stored in preferences, CheckTask looks
 * up or registers the user in the background, stores the id, syncs it to Parse and opens
 * navigation; an unchanged account opens navigation at once. onCreateView starts billing setup
 * with this controller as listener, OnSetupFinished queries the inventory, and
 * onQueryInventoryFinished saves it in MyApplication.
 */
package com.valratro.aqa.ui.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.services.PaymentService;
import com.valratro.aqa.ui.activities.IntroActivity;
import com.valratro.aqa.ui.views.BaseView;
import com.valratro.aqa.ui.views.MainView;
import com.valratro.utils.network.Const;
import com.valratro.utils.network.ParseSdkUtilities;
import com.valratro.utils.system.AccountProvider;
import com.android.vending.billing.util.IabHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.inject.Inject;
import com.parse.ParseUser;

import roboguice.util.Ln;

public class MainController extends BaseController<MainView> implements PaymentService.QueryInventoryFinishedListener,
        PaymentService.OnSetupFinishedListener {

    @Inject
    AccountProvider accountProvider;

    @Inject
    PaymentService paymentService;
    /**
     * Billing helper from the payment service, shared by setup and the inventory query, and
     * disposed and cleared in viewDestroyed().
     */
    IabHelper iabHelper;

    /**
     * Set when the screen is destroyed, so billing callbacks that arrive later skip error display
     * and the inventory query.
     */
    private boolean viewDestroyed;

    @Override
    protected void init() {
        Ln.d("init() - start");
        checkAccount();
        Ln.d("init() - stop");
    }

    /**
     * Resets viewDestroyed and fetches the helper that setup and the later inventory query both
     * use, then registers app activation with Facebook.
     */
    public void onCreateView() {
        viewDestroyed = false;
        paymentService.startSetup();

        iabHelper = paymentService.getIabHelper();
        paymentService.startIabHelperSetup(iabHelper, this);

        registerOnFacebook();
    }

    public void viewDestroyed() {
        Ln.d("viewDestroyed() - start");
        viewDestroyed = true;
        // Disposing releases the billing connection; clearing the field stops a repeated call from
        // disposing it twice.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        Ln.d("viewDestroyed() - stop");
    }

    /**
     * Returns false only when the device has no account id; an error is then shown and the screen
     * closes once it is dismissed. A true result means navigation is prepared now, or will be
     * after CheckTask succeeds.
     */
    public boolean checkAccount() {
        Ln.d("checkAccount() - start");
        boolean result;
        String accountId = accountProvider.getAccountId();
        if(TextUtils.isEmpty(accountId)) {
            String errorMsg = context.getString(R.string.missing_account);
            view.showError(errorMsg, new BaseView.OnAfterError() {
                @Override
                public void afterError() {
                    view.finish();
                }
            });
            result = false;
            Ln.d("checkAccount() - stop: false");
        } else {
            String storedAccountId = preferences.getAccountId();
            // A stored id equal to the current one means this account was already verified, so the
            // network check is skipped.
            if(!accountId.equals(storedAccountId)) {
                new CheckTask().execute(accountId);
            } else {
                view.prepareNavigation();
            }
            result = true;
            Ln.d("checkAccount() - stop: true");
        }
        return result;
    }

    public void refreshAccount() {
        new CheckUserTask().execute();
    }

    private void registerOnFacebook() {
        AppEventsLogger.activateApp(context, Const.FACEBOOK_APP_ID);
    }

    @Override
    public void OnSetupFinished(PaymentServiceResult result) {
        Ln.d("OnSetupFinished() - start");
        // A failed setup shows an error only while the view exists; otherwise, unless the screen
        // is destroyed, the inventory is queried with SKU details for the application's SKU list.
        if(view != null && !viewDestroyed && result.isFailure()) {
            Ln.e("Payment setup failed: %s", result);
            view.showError(getPurchaseError(result));
        } else if(!viewDestroyed) {
            final boolean QUERY_SKU_DETAILS = true;
            paymentService.queryInventory(iabHelper, QUERY_SKU_DETAILS, MyApplication.SKUS, this);
        }
        Ln.d("OnSetupFinished() - stop");
    }

    @Override
    public void onQueryInventoryFinished(PaymentServiceResult result, Inventory inventory) {
        Ln.d("onQueryInventoryFinished() - start");
        // A failed query keeps the stored inventory; its error is shown only while the screen is
        // open.
        if(!result.isFailure()) {
            Ln.v("Inventory: " + inventory);
            MyApplication.setInventory(inventory);
        } else if(!viewDestroyed) {
            Ln.e("Payment setup failed: %s", result);
            view.showError(getPurchaseError(result));
        }
        Ln.d("onQueryInventoryFinished() - stop");
    }

    /**
     * Verifies the account against the backend. The id is saved to preferences only when this
     * succeeds, so a failed check runs again on the next checkAccount.
     */
    private class CheckTask extends AsyncTask<String, Void, Void> {
        private String account;
        private Exception error;

        @Override
        protected void onPreExecute() {
            view.setProgress(true);
        }

        @Override
        protected Void doInBackground(String... params) {
            Ln.d("CheckTask.doInBackground() - start");
            account = params[0];
            try {
                checkUserInService(account);
                Ln.i("account id: " + account);
            } catch(Exception e) {
                // Any failure is kept and reported as a network error, after which the screen
                // closes.
                error = e;
                Ln.i(e, "Check user failed");
            }
            Ln.d("CheckTask.doInBackground() - stop");
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            Ln.d("CheckTask.onPostExecute() - start");
            view.setProgress(false);
            if(error == null) {
                preferences.setAccountId(account);
                saveUserDataInParse();

                view.prepareNavigation();
                // The intro screen opens over the main screen whenever preferences do not yet mark
                // it as shown.
                if(!preferences.isIntroShown()) {
                    showNewWindow(IntroActivity.class);
                }

            } else {
                String errorMsg = context.getString(R.string.network_error);
                view.showError(errorMsg, new BaseView.OnAfterError() {
                    @Override
                    public void afterError() {
                        view.finish();
                    }
                });
            }
            Ln.d("CheckTask.onPostExecute() - stop");
        }
    }

    /**
     * Runs on CheckTask's background thread. An unknown account is registered as a new lurker
     * user; either way the result is persisted locally and kept in the user field.
     */
    public void checkUserInService(String accountId) {
        Ln.d("checkUserInService() - start");
        user = communicationService.getUser(accountId);
        if(user == null) {
            user = communicationService.registerLurker(accountId);
        }
        userRepository.persist(user);
        Ln.d("checkUserInService() - stop");
    }

    public Intent getSupportEmailIntent() {
        User user = userRepository.load(preferences.getAccountId());
        String userKey = "";
        // Without a stored user or user key, the subject and body get an empty string in place of
        // the key line.
        if(user != null && user.getUserKey() != null) userKey = String.format("%s %s", context.getString(R.string.user_key), user.getUserKey());
        String subject = String.format(context.getString(R.string.support_mail_subject), userKey);
        String body = String.format(context.getString(R.string.support_mail_body), userKey);

        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // Each part is percent-encoded separately so the ? and & separators stay literal; the body
        // resource is HTML and is reduced to plain text first.
        String uriText = "mailto:" + Uri.encode("contact@company.example") +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(Html.fromHtml(body).toString());
        Uri uri = Uri.parse(uriText);

        sendIntent.setData(uri);
        return sendIntent;
    }

    /**
     * Copies the stored user's data to the current Parse user only for USER accounts, and only
     * while that Parse user has no value under the id key, so it is written once per Parse user.
     */
    public void saveUserDataInParse() {
        String accountId = preferences.getAccountId();
        if(accountId != null) {
            User user = getUserRepository().load(accountId);
            if(user.getUserType() == UserType.USER){
                ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser != null && currentUser.get("fortunica_id") == null) {
                    ParseSdkUtilities.storeUserData(currentUser, user);
                }
            }
        }
    }

}
