/*
 * Tests QuestionActivity from typing a question to sending it or stopping. A registered user sends
 * a free random question. A question to a chosen expert asks for payment. An account the server
 * does not know must register first. A free question refused by the server with 402 restarts the
 * check, and an expert the server no longer has is named in an error. Each path that needs payment
 * ends in a "Payment failed" dialog and sends nothing.
 */
package com.valratro.aqa;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.QuestionActivity;
import com.valratro.aqa.ui.activities.RegisterActivity;
import com.valratro.utils.system.AccountProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking questions through QuestionActivity: free, paid (the billing stand-in sells nothing) and
 * the check that decides between them.
 */
public class QuestionTest extends StoryTestBase {

    @Test
    public void registeredUserSendsFreeRandomQuestion() throws Exception {
        String id = signIn("ask-free@example.com", true);
        QuestionActivity activity = open(null);
        TextView question = activity.findViewById(R.id.question);
        // Text of only spaces keeps the ask button disabled.
        question.setText("   ");
        assertFalse(activity.findViewById(R.id.askButton).isEnabled());

        pressAsk(activity, "Will I move this year?");
        pressOk(); // send, in the confirmation dialog
        assertEquals("Your question has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The account had one free question; the send spends it both in the local repository and
        // on the server.
        assertEquals(0, inject(UserRepository.class).load(id).getFreeQuestionsLeft());
        assertEquals(0, inject(CommunicationService.class).getUser(id).getFreeQuestionsLeft());
        // The server then holds exactly one story, whose first conversation carries the question
        // text.
        List<Story> myStream = stories(id);
        assertEquals(1, myStream.size());
        assertEquals("Will I move this year?", myStream.get(0).getConversations().get(0).getQuestion());
    }

    @Test
    public void questionToChosenExpertEndsUnpaidAndSendsNothing() throws Exception {
        String id = signIn("ask-paid@example.com", true);
        List<Expert> experts = new ArrayList<Expert>();
        // Fetches a page of one expert from the server, who becomes the chosen expert.
        inject(CommunicationService.class).getExperts(experts, 1, 0, false, null);
        QuestionActivity activity = open(experts.get(0));
        pressAsk(activity, "Is he the one?");
        // one free question is left, but a question to a chosen expert is never free
        assertEquals("Payment failed: Unable to buy item question_selected", errorMessage());
        // The ask button is enabled again and the screen stays open, so the user can try again.
        assertTrue(activity.findViewById(R.id.askButton).isEnabled());
        assertFalse(activity.isFinishing());
        assertTrue(stories(id).isEmpty());
        // The free question is left untouched on the server.
        assertEquals(1, inject(CommunicationService.class).getUser(id).getFreeQuestionsLeft());
    }

    /** An account the server does not know is registered as a lurker; a lurker registers, then the question is sent. */
    @Test
    public void unknownAccountBecomesLurkerWhoRegistersThenIsAsked() throws Exception {
        Start.addAccount("ask-unknown@example.com");
        String id = inject(AccountProvider.class).getAccountId();
        // The id is stored as the account check would store it, but the server has never
        // registered it.
        inject(AppPreferences.class).setAccountId(id);
        QuestionActivity activity = open(null);
        pressAsk(activity, "Am I lucky?");
        // Pressing ask registers the id as a lurker on the server and starts RegisterActivity for
        // a result before anything is sent.
        ShadowActivity.IntentForResult register = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        CommunicationService service = inject(CommunicationService.class);
        assertEquals(UserType.LURKER, service.getUser(id).getUserType());
        assertTrue(stories(id).isEmpty());

        // The user is registered on the server, then RESULT_OK is handed back as the registration
        // screen would, and the activity resumes and shows the send confirmation.
        register(id);
        shadowOf(activity).receiveResult(register.intent, Activity.RESULT_OK, null);
        settle();
        pressOk(); // send, in the confirmation dialog
        assertEquals("Am I lucky?", stories(id).get(0).getConversations().get(0).getQuestion());
    }

    /** The free question was used elsewhere meanwhile: the server's 402 restarts the check, which asks for payment. */
    @Test
    public void refusedFreeQuestionRestartsCheckWhichAsksPayment() throws Exception {
        String id = signIn("ask-402@example.com", true);
        QuestionActivity activity = open(null);
        pressAsk(activity, "Second question");
        // Between ask and confirm, another question spends the one free question on the server, so
        // the send is refused with 402 and the restarted check needs payment.
        ask(id, "First question", null, null);
        pressOk(); // send, in the confirmation dialog
        assertEquals("Payment failed: Unable to buy item question_random", errorMessage());
        // Only the question asked elsewhere reached the server.
        assertEquals(1, stories(id).size());
    }

    @Test
    public void unknownExpertIsNamedAndNoPaymentAsked() throws Exception {
        signIn("ask-gone@example.com", true);
        // An expert id the server lacks; the error names him with the underscores of "Gone_Expert"
        // shown as spaces.
        QuestionActivity activity = open(new Expert("99", "Gone_Expert", "Gone_Expert", "", 0, true));
        pressAsk(activity, "Are you there?");
        assertEquals("The expert Gone Expert is no longer available", errorMessage());
    }

    private static QuestionActivity open(Expert expert) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class);
        // A null expert leaves the extra null, which is the random-question case used by the other
        // tests.
        return Robolectric.buildActivity(QuestionActivity.class, intent.putExtra("expert", expert)).setup().get();
    }

    /** Types the question and presses the ask button. */
    private static void pressAsk(QuestionActivity activity, String text) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.question)).setText(text);
        activity.findViewById(R.id.askButton).performClick();
        // Settle lets the check's background calls finish and any dialog appear before the caller
        // looks.
        settle();
    }

    /** The user's stories on the server, as My stream loads them. */
    private static List<Story> stories(String id) {
        List<Story> stories = new ArrayList<Story>();
        // Up to ten of the user's stories from offset 0, the same call My stream uses.
        inject(CommunicationService.class).getStories(stories, id, 10, 0, null);
        return stories;
    }
}
