/*
 * Renders a list of question and answer pairs. getView inflates or reuses a row, cancels any
 * thumbnail load still tied to a reused row, and then bindView fills both sides. The question side
 * gets an author label, a gender avatar, text, date and an optional attachment; the answer side
 * gets the expert's name and fetched avatar, or a fallback. LoadThumbnailTask loads attachment
 * thumbnails off the UI thread, trying the local file before the server, and is kept on the row's
 * ViewHolder so the next reuse can cancel it. Taps on the attachment or the expert avatar open new
 * screens through the controller.
 */
package com.valratro.aqa.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.ui.activities.ExpertActivity;
import com.valratro.aqa.ui.activities.ImageActivity;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.utils.BitmapResizer;
import com.valratro.aqa.ui.views.ListView;
import com.valratro.aqa.widgets.ConversationView;
import com.valratro.aqa.widgets.UtteranceView;
import com.valratro.utils.image.ImageFetcher;
import com.valratro.utils.network.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import roboguice.util.Ln;

/**
 * T is the controller's list view type and E its item type, and the controller supplies the list,
 * preferences, repositories and services used below.
 */
public class ConversationAdapter<T extends ListView,E> extends ListController.Adapter {

    /**
     * The pattern gives hour:minute and then day.month. with no year, so 14:05 on 3 July prints as
     * "14:05 03.07.".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.");
    ListController<T, E> controller;
    final ImageFetcher fetcher;
    LayoutInflater inflater;
    String youString;
    /**
     * When true, the question author is shown by age and the question's own gender; when false, by
     * the "you" label and the account gender.
     */
    boolean isPublic;
    List<E> list;
    private Bitmap   maleAvatar;
    private Bitmap   femaleAvatar;
    private Bitmap   envelope;
    private Gender   accountGender;
    private String expertNotAvailable;

    public ConversationAdapter(ListController<T, E> controller,
                               ImageFetcher fetcher,
                               LayoutInflater inflater,
                               boolean isPublic) {
        super(controller);

        this.controller = controller;
        this.fetcher    = fetcher;
        this.inflater   = inflater;

        youString = MyApplication.getInstance().getResources().getString(R.string.you);

        this.isPublic = isPublic;
        this.list     = controller.getList();

        // These bitmaps are decoded once here and shared by every row, so bindView never decodes a
        // resource per row.
        maleAvatar   = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.avatar_m_offline);
        femaleAvatar = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.avatar_f_offline);
        envelope     = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.image_box);

        // With no stored account id, accountGender stays null and bindView falls back to MALE.
        String accountId = controller.getPreferences().getAccountId();
        if(accountId != null) {
            accountGender = controller.getUserRepository().load(accountId).getGender();
        }

        expertNotAvailable = MyApplication.getInstance().getString(R.string.expertNotAvailable);

    }

    @Override
    public void notifyDataSetChanged() {
        // The list reference is refetched before the base notify, so it follows a list the
        // controller may have replaced.
        list = controller.getList();
        super.notifyDataSetChanged();
    }

    protected String formatDate(Date date) {
        // A null date yields an empty string, which clears a date left over from a reused row.
        return (date == null) ? "" : dateFormat.format(date);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayout(), parent, false);
            holder        = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row may still have a thumbnail load running for its previous item.
            // Cancelling it keeps that old bitmap off the new item, and hiding the inner image
            // clears the old attachment until bindView decides again.
            holder = (ViewHolder) convertView.getTag();

            // clean old data
            if(holder.loadThumbnailTask != null) {
                holder.loadThumbnailTask.cancel(true);
                holder.loadThumbnailTask = null;
            }
            holder.conversation.getQuestion().showInnerImage(false);
        }

        // A null item skips binding, so the row keeps its previous text; only the cleanup above
        // has run.
        Object conversation = getItem(position);
        if(conversation != null)
            bindView(position, holder, conversation);
        
        return convertView;
    }

    protected int getLayout() {
        return R.layout.list_conversation;
    }

    protected void bindView(int position, ViewHolder holder, Object data) {
        // Each item must be a Conversation, otherwise this cast throws.
        Conversation conversation = (Conversation) data;

        UtteranceView questionView = holder.conversation.getQuestion();

        // by default use account gender
        Gender authorGender = this.accountGender != null ? this.accountGender : Gender.MALE;

        // if not private use attributes from question instead of from account
        if(isPublic) {
            // getQuantityString picks the plural form for the age, and the same number then fills
            // that form, so ages 1 and 30 can get different wording.
            String format = MyApplication.getInstance().getResources().getQuantityString(R.plurals.age, conversation.getAuthorAge());
            String age    = String.format(format, conversation.getAuthorAge());

            questionView.setAuthor(age);
            authorGender = conversation.getAuthorGender() != null ? conversation.getAuthorGender() : Gender.MALE;
        } else {
            questionView.setAuthor(youString);
        }

        // Any gender other than MALE shows the female avatar.
        if(authorGender.equals(Gender.MALE))
            questionView.setRightImage(maleAvatar);
        else
            questionView.setRightImage(femaleAvatar);

        questionView.setContent(conversation.getQuestion());
        String formattedDate = formatDate(conversation.getDateCreated());
        questionView.setDate(formattedDate);

        String attachmentId = conversation.getAttachmentId();
        String localFilePath = conversation.getLocalAttachmentUri();

        // Only rows with an attachment get the placeholder, task and click handler; reused rows
        // without one stay hidden because of the reset in getView.
        if(attachmentId != null) {
            // The envelope acts as a placeholder until the thumbnail arrives, and it stays if the
            // load yields nothing.
            questionView.setInnerImage(envelope);
            questionView.showInnerImage(true);
            // load thumbnail
            LoadThumbnailTask loadThumbnailTask = new LoadThumbnailTask(questionView);
            // The argument order matters: doInBackground reads the attachment id as params[0] and
            // the local path as params[1], which may be null.
            loadThumbnailTask.execute(attachmentId, localFilePath);
            // The task is kept on the holder so that getView can cancel it when this row is
            // reused.
            holder.loadThumbnailTask = loadThumbnailTask;
            questionView.setInnerImageOnClick(new ShowImageListener(attachmentId));
        }

        UtteranceView answerView = holder.conversation.getAnswer();
        Expert expert = conversation.getExpert();

        if(conversation.getAnswer() != null) {
            if(expert != null) {
                answerView.setAuthor(expert.getName());
                fetcher.loadImage(expert.getAvatarUrl("medium"), answerView.getLeftImage());
            }
            else {
                // With no expert, the answer shows the female offline avatar and the not-available
                // label.
                answerView.getLeftImage().setImageBitmap(femaleAvatar);
                answerView.setAuthor(expertNotAvailable);
            }

            answerView.setContent(conversation.getAnswer());
            answerView.setDate(formatDate(conversation.getDateAnswered()));

            // The listener is set even when expert is null; ShowProfileListener then ignores the
            // tap.
            answerView.setLeftImageOnClick(new ShowProfileListener(expert));
            answerView.setVisibility(View.VISIBLE);
        }
        else {
            // With no answer, the whole answer view is hidden, which also hides an answer shown by
            // a reused row.
            answerView.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {
        public ConversationView conversation;
        /**
         * Set by bindView and cancelled and cleared by getView on reuse; it is null for rows
         * without an attachment.
         */
        public AsyncTask loadThumbnailTask;

        ViewHolder(View parent) {
            conversation = (ConversationView) parent.findViewById(R.id.conversation);
        }
    }

    public class LoadThumbnailTask extends AsyncTask<String,Void,Bitmap> {

        boolean cancelled;
        UtteranceView view;

        public LoadThumbnailTask(UtteranceView view) {
            this.view = view;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            String attachmentId = params[0];
            String localFilePath = params[1];

            // from local file
            if(localFilePath != null && !isCancelled()) {
                try {
                    BitmapResizer resizer = new BitmapResizer(MyApplication.getInstance().getResources());
                    Bitmap local = resizer.resizeImage(localFilePath, 1);
                    // A deleted or unreadable file decodes to null, so it falls through as well.
                    if (local != null) {
                        return local;
                    }
                }
                catch (Exception e) {
                    Ln.w(e, "Problem reading local file");
                }
            }

            // from server
            return !isCancelled() ?
                    controller.getCommunicationService().getThumbnail(attachmentId) : null;
        }

        @Override
        protected void onPostExecute(Bitmap thumbnail) {
            // A null thumbnail leaves the envelope placeholder in place.
            if(thumbnail != null && !isCancelled()) {
                view.setInnerImage(thumbnail);
                view.showInnerImage(true);
            }
        }
    }

    public class ShowImageListener implements View.OnClickListener {

        private final String id;

        public ShowImageListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            // ImageActivity gets the attachment id under the key "image", not the bitmap.
            data.putString("image", id);
            controller.showNewWindow(ImageActivity.class, data);
        }
    }


    public class ShowProfileListener implements View.OnClickListener {

        private final Expert data;

        public ShowProfileListener(Expert data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing without an expert or without network. The local Bundle shadows the
            // field, so this.data is used to reach the expert.
            if(data != null && HttpHelper.isNetworkAvailable()) {
                Bundle data = new Bundle();
                data.putParcelable("expert", this.data);
                controller.showNewWindow(ExpertActivity.class, data);
            }
        }
    }
}
