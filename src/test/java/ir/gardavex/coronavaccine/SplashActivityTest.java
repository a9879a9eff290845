/*
 * Builds SplashActivity under Robolectric with different "Account" preferences and network states,
 * and checks where it leads. A first run goes to IntroActivity, status "1" goes to MainActivity,
 * and with no network it stays with the warning shown. With update "true", the new-version dialog
 * comes first, and each way of leaving it still moves on. The class does not extend JobTest and
 * calls its static waitFor and shows directly.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen, the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences account = app.getSharedPreferences("Account", Context.MODE_PRIVATE);

    private static String reached(SplashActivity splash) {
        // The next activity starts only after a delay, so this waits for it and then consumes the
        // intent.
        JobTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void firstRunGoesToIntroAfterTheDelay() {
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(".IntroActivity", reached(splash));
        // waitFor waits in real time, so the wall clock shows that the intro starts no sooner than
        // 3000 ms.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheWarningStays() {
        // A null active network is how the splash screen sees being offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_splash_internetWarring).getVisibility());
        // A null timer means the countdown to the next screen never started, so the splash screen
        // stays put.
        assertNull(splash.timer);
    }

    @Test
    public void updateDialogComesFirstAndKeepOnStoresFalse() {
        account.edit().putString("status", "1").putString("update", "true").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(JobTest.shows(dialog, "امکانات نسخه 2.0.0"));
        // Nothing starts while the dialog is showing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.btn_dialogFeaturesNewVersion_btnJustClose).performClick();
        // Only the "just close" button writes "false", so the dialog is not shown again.
        assertEquals("false", account.getString("update", ""));
        // status "1" sends the user to MainActivity rather than the intro.
        assertEquals(".MainActivity", reached(splash));
    }

    @Test
    public void closingTheUpdateDialogStoresNothing() {
        account.edit().putString("update", "true").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialogFeaturesNewVersion_btnClose).performClick();
        // The close icon leaves "true" in place, so the dialog would appear again next time; with
        // no status, the intro follows.
        assertEquals("true", account.getString("update", ""));
        assertEquals(".IntroActivity", reached(splash));
    }

    @Test
    public void cancellingTheUpdateDialogStillMovesOn() {
        account.edit().putString("update", "true").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel(); // Back or a tap outside
        // Cancelling is handled like closing, so the splash screen still moves on.
        assertEquals(".IntroActivity", reached(splash));
    }
}
