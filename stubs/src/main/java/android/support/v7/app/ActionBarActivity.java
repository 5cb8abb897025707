// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (appcompat is not served by Maven Central).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Activity with a support action bar, backed by the platform action bar (needs a platform theme
 * with an action bar). RoboGuice's RoboActionBarActivity extends it and injects views in
 * onSupportContentChanged().
 */
public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /** Returns the support action bar, or null when the theme has no action bar. */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            android.app.ActionBar platform = getActionBar();
            if (platform == null) {
                return null;
            }
            supportActionBar = new ActionBar(platform);
        }
        return supportActionBar;
    }

    /** appcompat calls this after the content view changed; RoboActionBarActivity overrides it. */
    public void onSupportContentChanged() {
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onSupportContentChanged();
    }
}
