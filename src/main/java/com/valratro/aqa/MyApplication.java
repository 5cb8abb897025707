package com.valratro.aqa;

import android.app.Application;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.valratro.aqa.db.DbModule;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.services.impl.ServicesModule;
import com.valratro.aqa.ui.activities.BaseActivity;
import com.valratro.utils.network.NetworkModule;
import com.parse.Parse;
import com.parse.ParseUser;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

/**
 * The application: sets up crash reports, injection and Parse, and holds the store inventory
 * shared by all screens.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT)
public class MyApplication extends Application {

    /**
     * Store products this app sells: a question to a chosen expert and a random question.
     */
    public static final List<String> SKUS = Arrays.asList("question_selected", "question_random");

    private static final String PARSE_APPLICATION_ID = "aqa";
    private static final String PARSE_CLIENT_KEY = "aqa";

    /**
     * Set in onCreate; null before the application object is created.
     */
    private static MyApplication instance;

    /**
     * Starts empty rather than null, so callers can read it before the store answers.
     */
    private static Inventory inventory = new Inventory();

    @Override
    public void onCreate() {
        super.onCreate();
        Ln.d("onCreate() - start");
        // Set first, so getInstance() already works for anything the setup below creates.
        instance = this;
        // Initialised before the other libraries, so crashes during the rest of setup are
        // reported.
        ACRA.init(this);

        // With annotation databases off, RoboGuice finds injection points by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
        // Builds the app-wide injector once; activities injected later use these modules.
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this),
                new DbModule(), new ServicesModule(), new NetworkModule(), new AppModule());

        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
        // Parse then creates an anonymous user on its own when nobody is signed in.
        ParseUser.enableAutomaticUser();
        Ln.d("onCreate() - stop");
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Last inventory read from the store; empty until the first query finishes.
     */
    public static Inventory getInventory() {
        return inventory;
    }

    public static void setInventory(Inventory inventory) {
        // Replaces the shared inventory for every screen; the caller's object is kept, not copied.
        MyApplication.inventory = inventory;
    }

    /**
     * True on an emulator image, told by the build values; false on a device and under Robolectric.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
    }

    /**
     * Records a user action; only logged.
     */
    public void trackEvent(BaseActivity activity, String category, String action, String label) {
        Ln.d("trackEvent(%s, %s, %s, %s)", activity, category, action, label);
    }

    /**
     * Records that a screen was shown; only logged.
     */
    public void trackFragment(FragmentActivity activity, String screenName) {
        Ln.d("trackFragment(%s, %s)", activity, screenName);
    }
}
