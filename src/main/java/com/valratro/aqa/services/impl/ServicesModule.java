/*
 * Binds the service interfaces for injection: PaymentService goes to FakePaymentServiceImpl on an
 * emulator and to GooglePaymentServiceImpl otherwise. CommunicationService always goes to
 * CommunicationServiceImpl.
 */
package com.valratro.aqa.services.impl;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.services.PaymentService;
import com.google.inject.AbstractModule;

public class ServicesModule extends AbstractModule {
    static final boolean USE_TEST_PAYMENT=true;

    @Override
    protected void configure() {
        if (MyApplication.isEmulator()) {
            // when we are running in emulator, always use fake service
            bind(PaymentService.class).to(FakePaymentServiceImpl.class);
        } else {
            bind(PaymentService.class).to(GooglePaymentServiceImpl.class);
        }
        bind(CommunicationService.class).to(CommunicationServiceImpl.class);
    }

}
