/*
 * Shows a titled help or legal page in a WebView, taking its title and one content source from the
 * starting intent's extras. onCreate first looks up the current account's user key, then loads
 * either an asset URL or an HTML string built from a string resource or an asset file,
 * substituting that key for the ":USERID" placeholder. getAsset reads asset files through the
 * injected AssetManager. Pressing the action bar's home item simply closes the screen.
 */
package com.valratro.aqa.ui.activities;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_readme)
public class ReadmeActivity extends BaseActivity {
    @InjectView(R.id.title)
    TextView titleTextView;

    @InjectView(R.id.content)
    WebView contentView;

    /**
     * Prepended to EXTRA_URL so the WebView resolves it inside the app's assets folder.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static final String EXTRA_TITLE = "title_string_id";

    public static final String EXTRA_CONTENT = "string_id";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_ASSET = "asset_file";
    /**
     * Default for getInt when EXTRA_CONTENT is absent, which tells onCreate to fall back to
     * EXTRA_ASSET.
     */
    private static final int NO_CONTENT = -1;

    @Inject
    AssetManager assetManager;

    @Inject
    AppPreferences preferences;

    @Inject
    UserRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "About";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            String title = extras.getString(EXTRA_TITLE);
            titleTextView.setText(title);
            User user = repository.load(preferences.getAccountId());
            // Stays empty when no user is stored or the user has no key, so ":USERID" is then
            // replaced by nothing.
            String uid = "";
            if (user != null && user.getUserKey() != null) {
                uid = user.getUserKey();
            }


            String url = extras.getString(EXTRA_URL);
            // A URL extra takes priority over both other sources and gets no ":USERID"
            // substitution.
            if (url != null) {
                contentView.loadUrl(ASSET_PREFIX + url);
            } else {
                int contentId = extras.getInt(EXTRA_CONTENT, NO_CONTENT);
                String content;
                if (NO_CONTENT != contentId) {
                    content = getString(contentId).replace(":USERID", uid);
                } else {
                    // Here the placeholder is replaced in the asset file name, not in the file's
                    // text; for example "page_:USERID.html" with key "42" opens "page_42.html".
                    content = getAsset(extras.getString(EXTRA_ASSET).replace(":USERID", uid));
                }
                Ln.d("Content:\n" + content);
                contentView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
            }
            // Transparent so the layout behind the WebView shows through the page.
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void checkSupportedVersion() {
        // no version check needed for this activity
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Copies the whole asset into a string, logging and returning "" if it cannot be opened or
     * read; errors on close are ignored.
     */
    private String getAsset(String s) {
        InputStream is = null;
        StringWriter writer;
        try {
            Ln.d("asset: " + s);
            is = assetManager.open(s);
            writer = new StringWriter();
            IOUtils.copy(is, writer);
            return writer.toString();
        } catch (IOException e) {
            Ln.e(e, "getAsset(%s) failed", s);
        } finally {
            if (null != is)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
        return "";
    }
}
