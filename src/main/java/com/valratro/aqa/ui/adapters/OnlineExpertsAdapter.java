/*
 * Shows online experts with the same row binding as ExpertsAdapter, but with the
 * list_online_expert layout. Unlike the parent, it requests every avatar through the fetcher
 * whatever the network state. It reuses the inherited price label and AskListener, so taps still
 * go to ExpertsController.askQuestion.
 */
package com.valratro.aqa.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.controllers.ExpertsController;
import com.valratro.aqa.ui.utils.TimeFormatter;

public class OnlineExpertsAdapter extends ExpertsAdapter {

    public OnlineExpertsAdapter(ExpertsController controller, String privateQuestionPrice) {
        super(controller, privateQuestionPrice);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows from this layout carry this class's own ViewHolder, which the cast on reuse
            // relies on.
            convertView = controller.getInflater().inflate(R.layout.list_online_expert, parent, false);
            holder        = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Expert expert = (Expert) getItem(position);
        holder.name.setText(expert.getName());
        
        // set response time
        int time = expert.getAverageResponseTime();
        // Zero hides the response time, and any other value sets it visible again for reused rows.
        if(time == 0)
            holder.responseTime.setVisibility(View.GONE);
        else {
            holder.responseTime.setVisibility(View.VISIBLE);
            holder.responseTime.setText(TimeFormatter.formatResponseTime(controller.getContext(), time));
        }

        // There is no offline check here, so the fetcher is asked for the avatar even without
        // network.
        controller.getFetcher().loadImage(expert.getAvatarUrl("medium"), holder.image);

        // Each bind creates a new listener so the button acts on this row's expert.
        holder.button.setOnClickListener(new AskListener((ExpertsController) controller, expert));
        holder.button.setText(privateQuestionPrice);
        
        return convertView;
    }

    /**
     * This private holder hides the parent's public ViewHolder, and getView here builds and casts
     * only this one.
     */
    private static class ViewHolder {
        ImageView     image;
        TextView name;
        TextView responseTime;
        TextView button;

        ViewHolder(View parent) {
            image      = (ImageView) parent.findViewById(R.id.image);
            name       = (TextView) parent.findViewById(R.id.name);
            responseTime = (TextView) parent.findViewById(R.id.responseTime);
            button = (TextView) parent.findViewById(R.id.askButton);
        }
    }
}
