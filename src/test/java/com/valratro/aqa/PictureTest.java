/*
 * Tests the picture path with real image decoding. It covers the full picture on the attachment
 * screen, a camera photo attached, uploaded and shown as its thread's thumbnail, removing an
 * attachment, and a gallery picture without a file path. It also covers a new local file for a
 * stored question, and the server's thumbnail once the local file is gone. Every picture comes
 * from picture(), a 300x200 PNG, so the checked sizes are 300x200 in full, 150x100 for the local
 * resized picture and 128x85 for the server's thumbnail. Views are read only after settle has let
 * the background image tasks finish.
 */
package com.valratro.aqa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.ui.activities.ImageActivity;
import com.valratro.aqa.ui.activities.QuestionActivity;
import com.valratro.aqa.ui.activities.ThreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 and the picture path: the attachment screen, a photo sent with a question and shown in
 * its thread, thumbnails from the server. Pictures are really decoded (NATIVE), so the
 * sizes are the pictures' own.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends StoryTestBase {

    /** Width x height of the picture an ImageView shows. */
    static String size(ImageView view) {
        // The view must hold a BitmapDrawable; any other drawable, or none, fails the cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The picture the thread's first question shows once its thumbnail task is done. */
    static ImageView questionThumbnail(ThreadActivity thread) throws Exception {
        // The view is taken first and filled by a background task, so settle runs before the
        // caller reads its picture.
        ImageView image = (ImageView) ThreadTest.conversation(thread, 0).getQuestion().findViewById(R.id.innerImage);
        settle();
        return image;
    }

    @Test
    public void attachmentScreenShowsFullPictureFromServer() throws Exception {
        String id = signIn("image@example.com", false);
        // The question is sent with a 300x200 picture, and its attachment id is handed to
        // ImageActivity in the "image" extra.
        String attachmentId = ask(id, "What does this sign mean?", null, picture()).getAttachmentId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("image", attachmentId);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        settle();
        // The full picture keeps its own 300x200 size, unlike the 150x100 and 128x85 thumbnails
        // below.
        assertEquals("300x200", size((ImageView) activity.findViewById(R.id.image)));
    }

    @Test
    public void photoAttachedInQuestionScreenIsUploadedAndShownInThread() throws Exception {
        signIn("photo@example.com", true);
        // Storage is mounted for this attach flow; the gallery test below shows that unmounted
        // storage makes attaching fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        activity.findViewById(R.id.attachButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The attach button starts a chooser whose first initial intent is the camera's, and its
        // EXTRA_OUTPUT names the file the photo goes to.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the 300x200 picture into that file plays the camera's part before the result
        // comes back.
        Files.copy(Paths.get(picture()), Paths.get(photo.getPath()));
        // The result carries no data, so the app must take the photo from the output file it
        // named.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        settle();
        ((EditText) activity.findViewById(R.id.question)).setText("What does this photo tell?");
        activity.findViewById(R.id.askButton).performClick();
        settle();
        // Confirms the send in the dialog that the ask button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        List<Story> stories = new ArrayList<Story>();
        // Loading one story from offset 0 gives the newest, the one just asked.
        inject(DatabaseHelper.class).load(stories, 1, 0);
        String storyId = stories.get(0).getStoryId();
        assertNotNull(stories.get(0).getConversations().get(0).getAttachmentId());
        // the thumbnail is the photo's own file, whose path the server's copy of the question kept
        assertEquals("150x100", size(questionThumbnail(ThreadTest.openThread(storyId))));
        // The stored conversation keeps the camera's output path as its local attachment.
        assertEquals(photo.getPath(), inject(DatabaseHelper.class).loadConversations(storyId).get(0).getLocalAttachmentUri());
    }

    @Test
    public void deletingAttachmentRestoresAttachButton() throws Exception {
        signIn("delete@example.com", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        activity.findViewById(R.id.attachButton).performClick();
        // An OK result with no data is enough to show the attachment area and hide the attach
        // button; the picture itself is not checked here.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.attachButton).getVisibility());
        // Deleting the attachment flips both views back.
        activity.findViewById(R.id.attachmentDelete).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.attachment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachButton).getVisibility());
    }

    /**
     * A new question screen picks a gallery picture whose provider gives its content but no file
     * path column.
     */
    private static QuestionActivity pickFromGallery() throws Exception {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // The content URI has no file behind it; the cursor and stream registered below are all
        // the resolver knows of it.
        Uri picked = Uri.parse("content://com.example.gallery/7");
        ShadowContentResolver provider = shadowOf(activity.getContentResolver());
        provider.setCursor(picked, new BaseCursor() {
            boolean closed;
            // Every column lookup answers -1, so no file path column is found and the picture must
            // be read from the content stream.
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public boolean moveToFirst() { return true; }
            // close and isClosed agree, so code that checks the cursor after closing it sees it
            // closed.
            @Override public void close() { closed = true; }
            @Override public boolean isClosed() { return closed; }
        });
        // A FileInputStream can be read only once, so each call registers a fresh one for the
        // picked URI.
        provider.registerInputStream(picked, new FileInputStream(picture()));
        activity.findViewById(R.id.attachButton).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        return activity;
    }

    @Test
    public void galleryPictureWithoutPathIsCopiedOrAttachErrorShown() throws Exception {
        signIn("gallery@example.com", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QuestionActivity activity = pickFromGallery();
        assertEquals("150x100", size((ImageView) activity.findViewById(R.id.attachmentImage))); // the copy, resized
        // The copy succeeded, so no error dialog is showing.
        assertNull(errorMessage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // nowhere to copy to
        pickFromGallery();
        // With storage unmounted the copy cannot be made, and the attach error is shown instead.
        assertEquals(activity.getString(R.string.attachmentFileException), errorMessage());
    }

    @Test
    public void newLocalPictureOfStoredQuestionIsSaved() throws Exception {
        Conversation question = ask(signIn("local@example.com", false), "Is it mine?", null, picture());
        String copy = picture();
        // Points the stored question at a new local file; createOrUpdate must replace the saved
        // path on the existing row.
        question.setLocalAttachmentUri(copy);
        inject(DatabaseHelper.class).createOrUpdate(question);
        // Read back from the database, the conversation carries the new path.
        assertEquals(copy, inject(DatabaseHelper.class).loadConversations(question.getStory().getStoryId()).get(0).getLocalAttachmentUri());
    }

    @Test
    public void threadFallsBackToServerThumbnailAndKeepsItForOffline() throws Exception {
        String id = signIn("thumbnail@example.com", false);
        String photo = picture();
        String storyId = ask(id, "And this one?", null, photo).getStory().getStoryId();
        new File(photo).delete(); // removed from the device since it was sent
        // With the local file deleted, the thread shows the server's thumbnail, 128x85 from the
        // 300x200 original.
        assertEquals("128x85", size(questionThumbnail(ThreadTest.openThread(storyId))));
        goOffline();
        // Offline, the same thumbnail still shows, so it was kept locally when first fetched.
        assertEquals("128x85", size(questionThumbnail(ThreadTest.openThread(storyId))));
    }
}
