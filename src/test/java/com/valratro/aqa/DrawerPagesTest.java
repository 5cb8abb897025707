/*
 * Opens the readme pages from the drawer and from the registration form, and the support mail from
 * the drawer. Each is checked through the intent the screen starts. assertPage builds
 * ReadmeActivity from that intent and checks its title, the asset URL its WebView loaded, and that
 * the asset exists with a heading. The support test reads the mailto address back from the intent.
 */
package com.valratro.aqa;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.ui.activities.MainActivity;
import com.valratro.aqa.ui.activities.ReadmeActivity;
import com.valratro.aqa.ui.activities.RegisterActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the readme pages and contact support, from the drawer (and registration). */
public class DrawerPagesTest extends ScreenTestBase {

    /** The page the intent opens shows the title and its asset. */
    private static void assertPage(Intent intent, int title, String page) throws Exception {
        // The page is checked through the WebView's last loaded URL, which points into the app's
        // assets.
        ReadmeActivity readme = Robolectric.buildActivity(ReadmeActivity.class, intent).setup().get();
        assertEquals(readme.getString(title), ((TextView) readme.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) readme.findViewById(R.id.content)).getLastLoadedUrl());
        // Opening the asset shows the file is packed with the app, not only named in the URL.
        assertTrue(IOUtils.toString(readme.getAssets().open(page), StandardCharsets.UTF_8).contains("<h2>"));
    }

    @Test
    public void readmePagesFromDrawerAndRegistration() throws Exception {
        MainActivity activity = launch("readme@example.com");
        opened(activity);
        // The three arrays line up by index: drawer entry i must open titles[i] with
        // content/pages[i].html.
        int[] entries = {R.id.terms, R.id.privacy, R.id.impressum, R.id.licenses};
        int[] titles = {R.string.menu_read_terms_of_use, R.string.menu_read_privacy_policy,
                R.string.menu_read_impressum, R.string.menu_read_licenses};
        String[] pages = {"termsOfUse", "privacy", "impressum", "licenses"};
        for (int i = 0; i < entries.length; i++) {
            click(activity, R.id.left_drawer, entries[i]);
            assertPage(shadowOf(activity).getNextStartedActivity(), titles[i], "content/" + pages[i] + ".html");
        }
        // The registration form's terms and privacy buttons must open the same two pages as the
        // first two drawer entries.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        settle();
        opened(register);
        register.findViewById(R.id.accountDataTermsOfUseButton).performClick();
        assertPage(shadowOf(register).getNextStartedActivity(), titles[0], "content/termsOfUse.html");
        register.findViewById(R.id.accountDataPrivacyPolicyButton).performClick();
        assertPage(shadowOf(register).getNextStartedActivity(), titles[1], "content/privacy.html");
    }

    @Test
    public void contactSupportMailCarriesUserKey() throws Exception {
        MainActivity activity = launch("support@example.com");
        opened(activity);
        click(activity, R.id.left_drawer, R.id.support);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The key comes from the stored user of the signed-in account, so the mail must name the
        // current user.
        String key = inject(UserRepository.class).load(inject(AppPreferences.class).getAccountId()).getUserKey();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is decoded first because the URI may hold the text percent-encoded, and the key
        // would then not match.
        String uri = Uri.decode(mail.getData().toString());
        assertTrue(uri, uri.startsWith("mailto:") && uri.contains("User key: " + key));
    }
}
