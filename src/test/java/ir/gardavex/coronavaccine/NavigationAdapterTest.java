/*
 * Taps each of the seven drawer items on a logged-in MainActivity and checks what each produces:
 * copied text and a toast, the card list dialog, the about dialog with its web link, the store and
 * share intents, and the version toast. Item 4, the update check, has its own test because its
 * result depends on the version the server publishes and on the base URL the app calls. tap() is
 * static and package-visible so other tests can open drawer items the same way.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seven items of the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAdapterTest extends JobTest {

    /** Taps the drawer item with this id (its position plus one). */
    static void tap(MainActivity main, int id) {
        // idle(main) lets pending work run and hands back the activity. An item's id is its
        // adapter position plus one, so id 1 is position 0.
        RecyclerView menu = idle(main).findViewById(R.id.rv_main_navigation_listMenu);
        // Only laid-out rows have a holder; if a row were not laid out, the lookup would give null
        // and this line would throw NullPointerException.
        menu.findViewHolderForAdapterPosition(id - 1).itemView.performClick();
        // Runs what the click posted, such as showing a dialog, before the caller looks for it.
        idle(main);
    }

    @Test
    public void contactCardsAboutStoreShareAndVersion() {
        MainActivity main = loggedIn("09122220001", "secret1");
        tap(main, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogContact_btnContact).performClick();
        assertEquals("support@vendor.example",
                main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // The toast must match exactly, so wording or spacing changes in the app break this check.
        assertEquals("ایمیل کپی شد", ShadowToast.getTextOfLatestToast());

        tap(main, 2);
        // This account has no cards yet, so once the server replies the list shows its no-result
        // view; the test waits for that because the reply arrives asynchronously.
        View noResult = ShadowDialog.getLatestDialog().findViewById(R.id.tv_bsDialog_ListCardVac_noResult);
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);

        tap(main, 3);
        assertTrue(shows(ShadowDialog.getLatestDialog(), "اپلیکیشن خدمات واکسیناسیون کرونا"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogAboutApp_btnWebSite).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://vendor.example", web.getDataString());

        tap(main, 5);
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store opens inside ServiceActivity through its URL extra rather than in a browser.
        assertEquals(ServiceActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("https://vendor.example/Store/", store.getStringExtra("URL"));

        tap(main, 6);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real share intent in EXTRA_INTENT, so the shared text is read from
        // the inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://vendor.example/Download/App/VaccinehSho/vaccinehSho.apk",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap(main, 7);
        // The double space before the colon is part of the app's text, and the match is exact.
        assertEquals("نسخه اپلیکیشن  : 2.0.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckNewerSameOrNoServerAndReinstallHelp() {
        MainActivity main = loggedIn("09122220002", "secret2");
        tap(main, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView version = dialog.findViewById(R.id.tv_dialogUpdateApp_versionNameNow);
        // At first the server offers 2.1.0, which is newer than the installed 2.0.0, so the label
        // names it and the download link opens that version's apk.
        waitFor(() -> version.getText().toString().equals("نسخه شماره : 2.1.0"));
        dialog.findViewById(R.id.tv_dialogUpdateApp_DownloadNewVersion).performClick();
        assertEquals("https://vendor.example/download/coronavaccine-2.1.0.apk",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The install note opens a second dialog, which becomes the latest one, so the checks
        // below read it rather than the update dialog.
        dialog.findViewById(R.id.btn_dialogHelpApp_btnNoteForInstall).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogUpdateApp_Education__btnClose));
        assertTrue(shows(ShadowDialog.getLatestDialog(), "روی نسخه نصب شده نصب شود"));

        // the maker has published nothing newer than the installed 2.0.0
        server.publishVersion("2.0.0");
        tap(main, 4);
        // The label for "nothing newer" starts with a space that the newer-version label lacks, so
        // the exact match also proves which branch ran.
        waitFor(() -> version.getText().toString().equals(" نسخه شماره : 2.0.0"));
        dialog.findViewById(R.id.tv_dialogUpdateApp_DownloadNewVersion).performClick();
        assertEquals("در حال حاضر موردی  برای دانلود وجود ندارد", ShadowToast.getTextOfLatestToast());
        // With nothing to download, the link only toasts and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Nothing listens on port 1 of the loopback address, so the request fails with
        // ConnectException, which the app toasts. Setting this before tap() shows that the base
        // URL is read again for this request.
        System.setProperty("coronavaccine.baseUrl", "http://127.0.0.1:1/");
        tap(main, 4);
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
