/*
 * Launches the app through its manifest launcher and checks the consent screen it reaches.
 * launch() turns the launcher intent into an activity class and runs it through setup. The first
 * test begins with no stored consent, taps start and follows the intent to MainActivity. The
 * second test stores the consent flag first and waits for the splash to pass. Both tests use the
 * same package-named preferences file and its "privacycheck" key.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

/** The launcher activity that the manifest names, its consent and its splash. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** Starts the activity that the manifest's launcher intent resolves to, as the home screen does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the getComponent call below would then throw.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the layout is inflated before any
        // findViewById.
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsConsentAndStartStoresItAndOpensMain() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof PrivacyActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacyLayout).getVisibility());
        assertTrue(activity.<android.widget.TextView>findViewById(R.id.myprivacytext).getText().toString().contains("Privacy Policy"));

        activity.findViewById(R.id.getstart).performClick();

        // Consent is stored as true under "privacycheck" in the preferences file named after the
        // package. Reading with a default of false makes a missing write fail the test.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("privacycheck", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building MainActivity from the exact intent that was started checks that it opens and
        // shows its camera button.
        assertTrue(Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.cameraBtn).isShown());
    }

    @Test
    public void laterLaunchSkipsConsentAndOpensMainAfterTheSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before launch() creates the
        // activity that reads it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("privacycheck", true).commit();

        Activity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.privacyLayout).getVisibility());
        // Just after setup nothing has been started yet, because the splash holds back the move to
        // MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sleeps 100 ms of real time and then drains the main looper, round after round, for at
        // most ten seconds until something has been started. If nothing is, next stays null and
        // the assertion below throws.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
