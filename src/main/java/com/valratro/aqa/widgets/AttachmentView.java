package com.valratro.aqa.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valratro.aqa.R;

/**
 * Shows the picture attached to a question with a button that deletes it.
 */
public class AttachmentView extends FrameLayout {

    /**
     * Told when the user deletes the attachment.
     */
    public interface OnDeleteListener {
        void onDelete();
    }

    private final ImageView image;

    private OnDeleteListener onDeleteListener;

    private AsyncTask imageLoadTask;

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set, the layout's views become children of this frame.
        LayoutInflater.from(context).inflate(R.layout.widget_attachment, this, true);
        image = (ImageView) findViewById(R.id.attachmentImage);
        findViewById(R.id.attachmentDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLoadTask != null) {
                    // A picture still loading is cancelled so that it does not appear after the
                    // delete.
                    imageLoadTask.cancel(true);
                }
                // setOnDeleteListener has to be called before the delete button can be pressed.
                onDeleteListener.onDelete();
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    /**
     * Sets the task still loading the picture (null when none); deleting cancels it.
     */
    public void setImageLoadTask(AsyncTask imageLoadTask) {
        // Pass null once loading has ended, so that a later delete has nothing to cancel.
        this.imageLoadTask = imageLoadTask;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
