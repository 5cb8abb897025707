package com.valratro.aqa.ui.activities;

import android.os.Bundle;

import com.valratro.aqa.R;

import roboguice.inject.ContentView;

/**
 * Tells the user that this build is no longer supported and a new app has to be installed.
 */
@ContentView(R.layout.activity_new_app_info)
public class NewAppInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "New app info";
    }

    @Override
    protected void checkSupportedVersion() {
        // this screen is the answer to an unsupported version
    }
}
