/*
 * Navigation drawer whose text items each trigger an action on the hosting MainView or open
 * another activity. The drawer is hidden after every activity launch and after asking a question.
 * The registration flag is stored in the fragment arguments by getInstance. It decides whether the
 * my-stream item is shown and clickable, and refresh re-applies it with a new value. Activities
 * start with FLAG_ACTIVITY_CLEAR_TOP. The four document items open ReadmeActivity with a resolved
 * title string and a relative page path.
 */
package com.valratro.aqa.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.ui.activities.AccountInfoActivity;
import com.valratro.aqa.ui.activities.BaseActivity;
import com.valratro.aqa.ui.activities.IntroActivity;
import com.valratro.aqa.ui.activities.ReadmeActivity;
import com.valratro.aqa.ui.views.MainView;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class LeftDrawerFragment extends RoboFragment {
    public static String SCREEN_NAME = "Left drawer";

    private static final String IS_REGISTERED = "isRegistered";

    @InjectView(R.id.account)
    TextView account;

    @InjectView(R.id.ask)
    TextView ask;

    @InjectView(R.id.experts)
    TextView experts;

    @InjectView(R.id.howTo)
    TextView howTo;

    @InjectView(R.id.licenses)
    TextView licences;

    @InjectView(R.id.mystream)
    TextView myStream;

    @InjectView(R.id.impressum)
    TextView impressum;

    @InjectView(R.id.privacy)
    TextView privacy;

    @InjectView(R.id.support)
    TextView support;

    @InjectView(R.id.terms)
    TextView terms;

    @InjectView(R.id.timeline)
    TextView timeline;

    MainView mainView;

    /**
     * Factory that stores the flag in the arguments, so the value survives when the system
     * recreates the fragment from its saved arguments.
     */
    public static LeftDrawerFragment getInstance(boolean isRegistered) {
        LeftDrawerFragment leftFragment = new LeftDrawerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_REGISTERED, isRegistered);
        leftFragment.setArguments(bundle);
        return leftFragment;
    }

    public boolean isRegistered() {
        // refresh(boolean) never writes to the arguments, so this keeps returning the value given
        // at creation.
        return getArguments().getBoolean(IS_REGISTERED);
    }

    public void refresh(boolean isRegistered) {
        // Requires the view to exist already, because setupMyStream touches the injected myStream
        // field.
        setupMyStream(isRegistered);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Ln.d("onViewCreated() - start");
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement MainView, or this cast throws.
        mainView = (MainView) getActivity();

        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAskClick();
                mainView.askQuestion();
                mainView.hideDrawer();
            }
        });

        timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainView.showTimeline();
            }
        });

        // Applies the creation-time flag; later changes arrive through refresh.
        setupMyStream(isRegistered());

        experts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainView.showExperts();
            }
        });

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewWindow(AccountInfoActivity.class);
            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainView.contactSupport();
            }
        });

        howTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewWindow(IntroActivity.class);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReadMe(R.string.menu_read_terms_of_use, "content/termsOfUse.html");
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReadMe(R.string.menu_read_privacy_policy, "content/privacy.html");
            }
        });

        impressum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReadMe(R.string.menu_read_impressum, "content/impressum.html");
            }
        });

        licences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReadMe(R.string.menu_read_licenses, "content/licenses.html");
            }
        });
        Ln.d("onViewCreated() - stop");

    }

    private void showReadMe(int title, String content) {
        Bundle bundle = new Bundle();
        // The title is resolved to text here, so ReadmeActivity receives the string itself under
        // "title_string_id", not the resource id.
        bundle.putString("title_string_id", getString(title));
        // The path is passed as given, for example "content/privacy.html" for the privacy item.
        bundle.putString("url", content);
        showNewWindow(ReadmeActivity.class, bundle);
    }

    private void setupMyStream(boolean isRegistered) {
        if (isRegistered) {
            myStream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainView.showMyStream();
                }
            });
            myStream.setVisibility(View.VISIBLE);
        } else {
            // Removes the listener set by an earlier registered call, so the hidden item holds no
            // handler.
            myStream.setOnClickListener(null);
            myStream.setVisibility(View.GONE);
        }
    }

    private void trackAskClick() {
        MyApplication.getInstance().trackEvent((BaseActivity) getActivity(), "ui_action",
                "button_pressed", "ask question");
    }

    public void showNewWindow(Class<?> newActivity) {
        Intent intent = new Intent(getActivity(), newActivity);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the front and
        // finishes the activities above it in the task, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Closes the drawer after launching, so it is not left open when the user comes back.
        mainView.hideDrawer();
    }

    /**
     * Works like the single-argument form, but first copies the bundle entries into the intent
     * extras.
     */
    public void showNewWindow(Class<?> newActivity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), newActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        mainView.hideDrawer();
    }
}
