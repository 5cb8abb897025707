package com.valratro.aqa.services;

import com.valratro.aqa.domain.PaymentServiceResult;

/**
 * Unchecked billing failure; carries the billing result code and message.
 */
public class PaymentException extends RuntimeException {

    private final PaymentServiceResult result;

    public PaymentException(PaymentServiceResult result) {
        // String.valueOf, so a null result gives the message "null" instead of throwing.
        super(String.valueOf(result));
        this.result = result;
    }

    public PaymentServiceResult getResult() {
        return result;
    }
}
