/*
 * Feeds a pager of intro screens. Page 0 is a StartFragment, and each later page is an
 * IntroFragment that pairs a screenshot with HTML text. The fragments get their resource ids
 * through argument Bundles and read them only after their views have been injected.
 */
package com.valratro.aqa.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.aqa.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class IntroAdapter extends FragmentPagerAdapter {
    /**
     * The index of each image matches its page number, with the first image belonging to the start
     * page.
     */
    protected static final int[] IMAGE = new int[] {
        R.drawable.welcome, R.drawable.screenshot_timeline, R.drawable.screenshot_left, R.drawable.screenshot_myquestions, R.drawable.screenshot_readers, R.drawable.screenshot_right
    };

    /**
     * There is one fewer text than images because page 0 has no text, so page p uses CONTENT[p-1].
     */
    protected static final int[] CONTENT = new int[] {
        R.string.intro_screen1, R.string.intro_screen2, R.string.intro_screen3, R.string.intro_screen4, R.string.intro_screen5,
    };

    /**
     * With six images, the pager shows pages 0 to 5.
     */
    private int count = IMAGE.length;

    public IntroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Worked through, position 3 gives CONTENT[2] with IMAGE[3], and position 5 gives
        // CONTENT[4] with IMAGE[5]. The modulo keeps both indexes inside their arrays.
        return position == 0 ? StartFragment.newInstance(IMAGE[position]) : IntroFragment.newInstance(CONTENT[(position-1) % CONTENT.length], IMAGE[position % IMAGE.length]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty, so any title strip shows no text.
        return "";
    }

    public static final class IntroFragment extends RoboFragment {
        private static final String KEY_CONTENT = "IntroFragment:Content";
        private static final String KEY_IMAGE = "IntroFragment:Image";

        /**
         * The ids go into the argument Bundle rather than fields, so they survive Android
         * recreating the fragment.
         */
        public static IntroFragment newInstance(int content, int image) {
            IntroFragment fragment = new IntroFragment();

            Bundle args = new Bundle();
            args.putInt(KEY_CONTENT, content);
            args.putInt(KEY_IMAGE, image);
            fragment.setArguments(args);

            return fragment;
        }

        @InjectView(R.id.image)
        ImageView imageView;

        @InjectView(R.id.content)
        TextView textView;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_intro, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // RoboGuice fills imageView and textView during super.onViewCreated, so they can be
            // used only after this call.
            super.onViewCreated(view, savedInstanceState);

            imageView.setImageResource(getArguments().getInt(KEY_IMAGE));
            // The content string holds HTML markup, which Html.fromHtml turns into styled text.
            textView.setText(Html.fromHtml(getString(getArguments().getInt(KEY_CONTENT))));
        }
    }
    
    public static final class StartFragment extends RoboFragment {
        /**
         * This is the same key string that IntroFragment uses for its image.
         */
        private static final String KEY_IMAGE = "IntroFragment:Image";

        public static StartFragment newInstance(int image) {
            StartFragment fragment = new StartFragment();

            Bundle args = new Bundle();
            args.putInt(KEY_IMAGE, image);
            fragment.setArguments(args);

            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_start, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }
    }
}
