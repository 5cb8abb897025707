/*
 * Inflates one message layout into itself and keeps its child views; the setters only fill, show
 * or wire them, so which side picture stays visible is chosen by the container, as
 * ConversationView hides one per message.
 */
package com.valratro.aqa.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.aqa.R;

/**
 * One message of a conversation: a picture on the left and on the right, author, content, date
 * and an optional inner picture (an attachment).
 */
public class UtteranceView extends LinearLayout {

    /**
     * Package-private so ConversationView can hide it on the question.
     */
    final ImageView leftImage;

    /**
     * Package-private so ConversationView can hide it on the answer.
     */
    final ImageView rightImage;

    private final ImageView innerImage;

    private final TextView author;

    private final TextView content;

    private final TextView date;

    public UtteranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this view, so the
        // findViewById calls below must come after this inflate.
        LayoutInflater.from(context).inflate(R.layout.widget_utterance, this, true);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        innerImage = (ImageView) findViewById(R.id.innerImage);
        author = (TextView) findViewById(R.id.author);
        content = (TextView) findViewById(R.id.content);
        date = (TextView) findViewById(R.id.date);
    }

    /**
     * GONE rather than INVISIBLE, so a message without an attachment leaves no empty space for it.
     */
    public void showInnerImage(boolean show) {
        innerImage.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAuthor(String text) {
        author.setText(text);
    }

    public void setRightImage(Bitmap bitmap) {
        rightImage.setImageBitmap(bitmap);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setDate(String text) {
        date.setText(text);
    }

    public void setInnerImage(Bitmap bitmap) {
        innerImage.setImageBitmap(bitmap);
    }

    public void setInnerImageOnClick(OnClickListener listener) {
        innerImage.setOnClickListener(listener);
    }

    /**
     * Unlike the right picture, the left one has no bitmap setter; callers get the ImageView
     * itself, which suits ImageFetcher.loadImage, which takes an ImageView.
     */
    public ImageView getLeftImage() {
        return leftImage;
    }

    public void setLeftImageOnClick(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }
}
