// Stand-in for appcompat-v7's android.support.v7.app.ActionBar (appcompat is not served by Maven Central).
package android.support.v7.app;

/**
 * Support action bar that delegates to the platform android.app.ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar platform;

    public ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        platform.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        platform.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void hide() {
        platform.hide();
    }
}
