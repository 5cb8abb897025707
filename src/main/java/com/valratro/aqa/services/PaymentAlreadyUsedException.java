/*
 * Unchecked exception for a payment that has already been used, so no throws clause is needed. Its
 * four constructors mirror those of RuntimeException.
 */
package com.valratro.aqa.services;

public class PaymentAlreadyUsedException extends RuntimeException {
    public PaymentAlreadyUsedException() {
    }

    public PaymentAlreadyUsedException(String detailMessage) {
        super(detailMessage);
    }

    public PaymentAlreadyUsedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PaymentAlreadyUsedException(Throwable throwable) {
        super(throwable);
    }
}
