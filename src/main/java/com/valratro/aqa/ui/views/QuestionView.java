/*
 * Lets the question controller read the typed question and report outcomes: registration needed,
 * success, messages and the purchase steps for a sku.
 */
package com.valratro.aqa.ui.views;

import com.valratro.aqa.domain.PaymentServiceResult;

/**
 * The form for writing and sending a question.
 */
public interface QuestionView extends BaseView {
    String getQuestion();

    void requestRegistration();

    void showSuccess();

    void showMessage(String message);

    void requestPayment(String sku);

    void showPurchaseError(PaymentServiceResult result);

    void paymentCanceled();
}
