/*
 * Drives MainActivity under Robolectric and checks its tab bar, the right-hand drawer and Back. It
 * also checks what the activity does when it starts with a phone and password in the "Account"
 * preferences but no status: an inactive account is sent on to activation, a server error is
 * toasted, and an active account has its status written back. The last three tests write the
 * preferences before building a fresh activity, because the result shows up only as the activity
 * starts. loggedIn, idle, waitFor, errorStatus, toastHas and next come from JobTest.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ir.gardavex.coronavaccine.Fragments.FragmentBuyApp;
import ir.gardavex.coronavaccine.Fragments.FragmentCommercials;
import ir.gardavex.coronavaccine.Fragments.FragmentHome;
import ir.gardavex.coronavaccine.Fragments.FragmentMore;
import ir.gardavex.coronavaccine.Fragments.FragmentProfile;
import ir.gardavex.coronavaccine.Fragments.FragmentSearch;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tabs, drawer, Back and the account re-check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobTest {

    /**
     * The "Account" file whose userPhone, userPass, status and userName keys MainActivity reads
     * and writes. Editing it before building the activity is how each test chooses the account it
     * starts with.
     */
    private final SharedPreferences account = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Account", Context.MODE_PRIVATE);

    /**
     * Tab 0 is never clicked, because Home must already be showing when the activity opens; the
     * other four are clicked in order. After the loop, Back with the drawer closed leaves More and
     * shows Profile, the tab before it.
     */
    @Test
    public void homeFirstEachTabReplacesTheContainerItsMenuOpensTheDrawerAndBackClosesIt() {
        MainActivity main = loggedIn("09121110001", "secret1");
        DrawerLayout drawer = main.findViewById(R.id.drawer_main);
        // tabs and fragments are parallel arrays: tabs[i] must bring up fragments[i], so
        // reordering one without the other breaks the test.
        int[] tabs = {R.id.tab_home, R.id.tab_search, R.id.tab_commercials, R.id.tab_profile, R.id.tab_more};
        Class<?>[] fragments = {FragmentHome.class, FragmentSearch.class, FragmentCommercials.class,
                FragmentProfile.class, FragmentMore.class};
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) {
                main.findViewById(tabs[i]).performClick();
            }
            // Lets the fragment transaction started by the click finish before the container is
            // read.
            idle(main);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.rel_mainA_fragmentContainer);
            assertEquals(fragments[i], shown.getClass());
            // Each fragment carries its own toolbar, so the menu icon is looked up inside the
            // shown fragment's view rather than in the activity.
            shown.getView().findViewById(R.id.iv_toolbar_menu).performClick();
            frames(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            // While the drawer is open, Back only closes it, so the activity must not be finishing
            // afterwards.
            main.onBackPressed();
            frames(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            assertFalse(main.isFinishing());
        }
        main.onBackPressed();
        idle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rel_mainA_fragmentContainer)
                instanceof FragmentProfile);
    }

    /** Plays the drawer's slide frame by frame, as drawing would. */
    private static void frames(View view) {
        // 50 steps of 16 ms is about 800 ms of slide. DrawerLayout moves the drawer only inside
        // computeScroll, and nothing calls that without a draw pass, so it is called by hand after
        // each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void withNoStatusAnInactiveAccountIsSentToActivation() throws Exception {
        // The account is registered on the server first, so the status check has a record to look
        // up.
        ApiClient.getClient().create(ApiService.class).Register("09121110002", "secret2", "true").execute();
        // Phone and password but no status, which is the case that makes MainActivity check the
        // account when it starts.
        account.edit().putString("userPhone", "09121110002").putString("userPass", "secret2").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check replies asynchronously, so the test waits for the dialog rather than reading
        // it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCom_number).performClick();
        // peek leaves the intent in the queue, so next() below can still use it to build
        // LoginActivity.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("09121110002", intent.getStringExtra("uPhone"));
        assertEquals("secret2", intent.getStringExtra("uPass"));
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        idle(login);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.rel_LoginA_parent) instanceof FragmentBuyApp);
    }

    @Test
    public void withNoStatusAnErrorStatusIsToastedAndNothingStored() {
        account.edit().putString("userPhone", "09121110004").putString("userPass", "secret4").apply();
        errorStatus(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With errorStatus on, the server answers with an error code and the activity toasts it.
        toastHas("HTTP 404");
        // The "" default makes an absent key and an empty one read alike; after a failed check
        // either is fine, but "1" is not.
        assertEquals("", account.getString("status", ""));
    }

    @Test
    public void withNoStatusAnActiveAccountIsStoredAgain() {
        loggedIn("09121110003", "secret3");
        // Removing status and userName brings back the no-status path for an account that is
        // already active.
        account.edit().remove("status").remove("userName").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "1".equals(account.getString("status", "")));
        assertEquals("09121110003", account.getString("userPhone", ""));
        // The null default tells an absent key from an empty one, so this proves userName is
        // written back as "" rather than left out.
        assertEquals("", account.getString("userName", null));
    }
}
