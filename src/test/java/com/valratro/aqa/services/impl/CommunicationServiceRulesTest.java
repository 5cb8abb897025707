/*
 * Checks how CommunicationServiceImpl turns the server's HTTP refusals into exceptions. It covers
 * the 406, 402 and 404 answers to sendQuestion, and a hand-built service whose HttpHelper always
 * answers 409. It also covers the 404 and 409 answers to registering and updating users. The
 * sendQuestion checks share one lurker and depend on their order, since the first free send uses
 * up its only free question.
 */
package com.valratro.aqa.services.impl;

import com.valratro.aqa.AppTestBase;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.domain.contracts.helpers.story.PaymentData;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.services.PaymentAlreadyUsedException;
import com.valratro.aqa.services.UserNotFoundException;
import com.valratro.utils.network.HttpHelper;
import com.valratro.utils.network.exceptions.ExpertNotFoundException;
import com.valratro.utils.network.exceptions.PaymentRequiredException;
import com.valratro.utils.network.exceptions.PaymentUnnecessaryException;
import com.valratro.utils.network.exceptions.ServiceCommunicationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * How CommunicationServiceImpl reads the server's refusals of questions and registrations.
 */
public class CommunicationServiceRulesTest extends AppTestBase {

    @Test
    public void sendQuestionMapsEachRefusalToItsException() throws Exception {
        CommunicationService service = inject(CommunicationService.class);
        String id = service.registerLurker("question-status").getId();  // with one free question
        QuestionRequestData paid = new QuestionRequestData("Paid while free");
        paid.setPaymentData(new PaymentData("GOOGLE", "signature", "receipt", "1.79€"));
        // A payment sent while the free question is still unused is answered 406, which maps to
        // PaymentUnnecessaryException. The refusal comes before the allowance is decremented, so
        // the free question stays available for the next send.
        assertThrows(PaymentUnnecessaryException.class, () -> service.sendQuestion(paid, null, id, null));
        service.sendQuestion(new QuestionRequestData("Free"), null, id, null);
        // After the free send the allowance is 0, so an unpaid RANDOM question gets 402.
        assertThrows(PaymentRequiredException.class,
                () -> service.sendQuestion(new QuestionRequestData("No free one left"), null, id, null));
        // The server looks the user up first, so an unknown user name gets 404 before any payment
        // rule applies.
        assertThrows(UserNotFoundException.class,
                () -> service.sendQuestion(new QuestionRequestData("Who am I"), null, "unknown-user", null));
        QuestionRequestData toGone = new QuestionRequestData("To a gone expert");
        toGone.setExpertId("99");
        // An expert id the server does not know gets 404 from the expert lookup. That lookup runs
        // before the payment checks, so the 404 wins even though this lurker has no free question
        // left.
        assertThrows(ExpertNotFoundException.class, () -> service.sendQuestion(toGone, null, id, null));

        // the server stand-in never reuses a payment, so its 409 comes from a canned answer
        CommunicationServiceImpl conflict = new CommunicationServiceImpl();
        // The instance is made with new, so RoboGuice must inject its members before helper is
        // replaced. Otherwise it would lack the dependencies the injected service has.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).injectMembers(conflict);
        conflict.helper = new HttpHelper() {
            @Override
            public HttpResponse executePostRequest(String url, String requestParameters) {
                // Every POST gets this bodiless 409, whatever its URL or body.
                return new BasicHttpResponse(HttpVersion.HTTP_1_1, 409, "Conflict");
            }
        };
        assertThrows(PaymentAlreadyUsedException.class,
                () -> conflict.sendQuestion(new QuestionRequestData("Used payment"), null, id, null));
    }

    /** 404: the lurker is made and registering tried again; 409: the server's user stands; an unknown user is not updated. */
    @Test
    public void registerAndUpdateUserOn404And409() {
        CommunicationService service = inject(CommunicationService.class);
        // The user name was never a lurker, so the server's first answer to POST users is 404. The
        // call still returns a USER carrying the name sent.
        User registered = service.registerUser(new User("register-404", "Bo", "Ray", Gender.MALE, new Date(0)));
        assertEquals(UserType.USER, registered.getUserType());
        assertEquals("Bo", registered.getName());
        // Registering the same name again gets 409 from the server. The returned user is the
        // stored one, named Bo, not the Other just sent.
        User again = service.registerUser(new User("register-404", "Other", "Name", Gender.MALE, new Date(0)));
        assertEquals("Bo", again.getName());
        // PUT users for a name the server does not know gets 404, which surfaces as
        // ServiceCommunicationException.
        assertThrows(ServiceCommunicationException.class,
                () -> service.updateUser(new User("update-404", "Cy", "Day", Gender.MALE, new Date(0))));
    }
}
