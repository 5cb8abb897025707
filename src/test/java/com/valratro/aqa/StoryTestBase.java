package com.valratro.aqa;

import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.utils.system.AccountProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Base of the tests of a signed-in account: its questions asked through the app's own service, and
 * pictures to attach.
 */
public abstract class StoryTestBase extends ScreenTestBase {

    /**
     * Adds the device account, registers it on the server (as a USER when registered) and stores
     * it as the app's account check does; returns the id the app derives from it.
     */
    protected static String signIn(String email, boolean registered) {
        Start.addAccount(email);
        // The id the app itself derives from the device account just added.
        String id = inject(AccountProvider.class).getAccountId();
        inject(AppPreferences.class).setAccountId(id);
        CommunicationService service = inject(CommunicationService.class);
        // Always a lurker first; only a registered account becomes a USER.
        User user = service.registerLurker(id);
        if (registered) {
            user = register(id);
        }
        // The last server reply is the user stored on the device.
        inject(UserRepository.class).persist(user);
        return id;
    }

    /** Registers the lurker on the server as a USER, as the registration screen does. */
    protected static User register(String id) {
        // The registration always uses the same name, gender and a birth date of epoch 0.
        return inject(CommunicationService.class).registerUser(new User(id, "Ann", "Lee", Gender.FEMALE, new Date(0)));
    }

    /** Asks a free random question (in storyId, or a new story); returns it as stored. */
    protected static Conversation ask(String id, String text, String storyId, String filePath) throws Exception {
        // A null storyId starts a new story.
        inject(CommunicationService.class).sendQuestion(new QuestionRequestData(text), storyId, id, filePath);
        List<Story> stories = new ArrayList<Story>();
        inject(DatabaseHelper.class).load(stories, 1, 0);
        List<Conversation> conversations = stories.get(0).getConversations();
        // The first story loaded must be the one just asked in; its last conversation is the new
        // question.
        return conversations.get(conversations.size() - 1);
    }

    /** A 300x200 PNG file. */
    protected static String picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        // An RGB image of 300x200; the picture tests check their sizes against these dimensions.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
