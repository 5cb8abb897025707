package com.valratro.aqa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.valratro.aqa.R;

/**
 * Button that asks a random expert and shows what the question costs.
 */
public class AskButton extends Button {

    public AskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the price, or the "free" text, on the button.
     */
    public void setPrice(String price) {
        // The caller formats the price or passes the free text. It is inserted into the
        // askButton_price string.
        setText(getContext().getString(R.string.askButton_price, price));
    }
}
