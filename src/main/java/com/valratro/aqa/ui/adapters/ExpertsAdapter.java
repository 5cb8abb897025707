/*
 * Shows a list of experts, each row with a name, average response time, avatar and an ask button
 * labelled with the private-question price. getView reuses rows through ViewHolder tags and hides
 * the response time when it is zero. It loads the avatar through the controller's fetcher only
 * while the network is available, and it wires the button to an AskListener that passes the row's
 * expert to ExpertsController.askQuestion.
 */
package com.valratro.aqa.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.controllers.ExpertsController;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.utils.TimeFormatter;
import com.valratro.aqa.ui.views.ExpertsView;
import com.valratro.utils.network.HttpHelper;

public class ExpertsAdapter extends ListController.Adapter<ExpertsView,Expert> {

    /**
     * This field is protected so subclasses can label their own ask button with the same price
     * text.
     */
    protected String privateQuestionPrice;
    private   Context context;

    public ExpertsAdapter(ExpertsController controller, String privateQuestionPrice) {
        super(controller);

        this.privateQuestionPrice = privateQuestionPrice;
        // The context is kept for TimeFormatter, which needs it to build the response time text.
        context                   = controller.getContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = controller.getInflater().inflate(R.layout.list_expert, parent, false);
            holder        = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Expert expert = (Expert) getItem(position);
        holder.name.setText(expert.getName());
        
        // set response time
        int time = expert.getAverageResponseTime();
        // Zero means no known response time, so the field is hidden. The other branch sets it
        // visible again because a reused row may have hidden it.
        if(time == 0)
            holder.responseTime.setVisibility(View.GONE);
        else {
            holder.responseTime.setVisibility(View.VISIBLE);
            String formattedTime = TimeFormatter.formatResponseTime(context, time);
            holder.responseTime.setText(formattedTime);
        }

        // get avatar
        if(HttpHelper.isNetworkAvailable()) {
            controller.getFetcher().loadImage(expert.getAvatarUrl("medium"), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.avatar_f_offline);
        }

        // A new listener on every bind makes a reused button act on this row's expert, not the one
        // it showed before.
        holder.price.setOnClickListener(new AskListener((ExpertsController) controller, expert));
        holder.price.setText(privateQuestionPrice);

        return convertView;
    }

    public static class ViewHolder {
        ImageView     image;
        TextView name;
        TextView responseTime;
        TextView price;

        ViewHolder(View parent) {
            image      = (ImageView) parent.findViewById(R.id.image);
            name       = (TextView) parent.findViewById(R.id.name);
            responseTime = (TextView) parent.findViewById(R.id.responseTime);
            // The price label lives in the askButton view, so the button itself shows the price.
            price = (TextView) parent.findViewById(R.id.askButton);
        }
    }

    public static class AskListener implements View.OnClickListener {
        private final ExpertsController controller;
        Expert expert;
        
        AskListener(ExpertsController controller, Expert expert) {
            this.controller = controller;
            this.expert     = expert;
        }

        @Override
            public void onClick(View view) {
                // The work of asking is left to the controller; the listener only carries the
                // expert it was built with.
                controller.askQuestion(expert);
            }

    }
}
