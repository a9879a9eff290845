/*
 * Robolectric tests of Home's card-link check, its help sheets and the QR scanner, against
 * JobTest's server field. validCard uses the real ApiService to add, pay, verify and accept a
 * card, so that link answers as valid. check types a link and presses submit. sheet finds the
 * result dialog among the shown dialogs by its WebView, resultSheet waits for it, and loaded reads
 * the URL it loaded. scan calls the scanner's barcodeResult directly, since there is no camera
 * here.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import ir.gardavex.coronavaccine.Fragments.FragmentBarCodeScanner;
import ir.gardavex.coronavaccine.Fragments.FragmentHome;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's card-link check and help sheets, and the QR scanner it opens. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest extends JobTest {

    /**
     * CODE is the national code the card is stored under; PHONE and PASS are both the logged-in
     * account and the card's owner.
     */
    private static final String PHONE = "09121234567", PASS = "secret1", CODE = "0012345678";
    /**
     * CARD is on SITE's host. The tests reach the other branches by changing only the path (c/2)
     * or the host.
     */
    private static final String SITE = "https://vaccinecard.salamat.gov.ir/", CARD = SITE + "c/1";
    private static final String INVALID = "متاسفانه اطلاعات وارد شده فاقد اعتبار است";

    /** The user's card, stored, paid and accepted, so the stand-in knows its link as valid. */
    private void validCard() throws Exception {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Each step must answer "OK", or the checks below would run against a card that was never
        // stored.
        assertEquals("OK", api.AddCardVaccineDigitalInApp(PHONE, PASS, "Ali", CODE, CARD).execute().body().string());
        // The payment is marked first, so the verification text with reference 777 matches a paid
        // entry.
        server.billing.markPaid("777");
        assertEquals("OK", api.VerifyNewCardVaccineDigitalInApp(PHONE, "RefID: 777", CODE).execute().body().string());
        server.acceptCard(CODE);
    }

    private static void check(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.edt_relCheckLink_edtSearch)).setText(link);
        main.findViewById(R.id.btn_relCheckLink_btnSubmit).performClick();
        idle(main);
    }

    /** Waits for the result sheet and returns it; the wait dialog the page load opens is on top. */
    private static Dialog resultSheet() {
        waitFor(() -> sheet() != null);
        return sheet();
    }

    private static Dialog sheet() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matching by the WebView skips the wait dialog and the help sheets. Only a showing
            // dialog counts, so a closed sheet reads as null.
            if (d.isShowing() && d.findViewById(R.id.wv_dialogResultValidationDigitalCardVac_showResult) != null) {
                return d;
            }
        }
        return null;
    }

    private static String loaded(Dialog sheet) {
        // Robolectric's WebView loads nothing; the shadow only records the last URL asked for.
        return shadowOf((WebView) sheet.findViewById(R.id.wv_dialogResultValidationDigitalCardVac_showResult)).getLastLoadedUrl();
    }

    private static Fragment shown(MainActivity main) {
        // Idling first runs pending fragment transactions, so the container holds the current
        // fragment.
        return idle(main).getSupportFragmentManager().findFragmentById(R.id.rel_mainA_fragmentContainer);
    }

    @Test
    public void linkCheckBranchesAndHelpSheets() throws Exception {
        MainActivity main = loggedIn(PHONE, PASS);
        View root = main.getWindow().getDecorView();
        assertTrue(shown(main) instanceof FragmentHome);

        // An empty link only sets an error on the field; nothing is sent.
        check(main, "");
        assertNotNull(((EditText) main.findViewById(R.id.edt_relCheckLink_edtSearch)).getError());
        // A link on another host is refused in place with the INVALID text, and no sheet opens.
        check(main, "https://example.com/c/1");
        assertNotNull(withText(root, INVALID));
        assertNull(sheet());

        validCard();
        check(main, CARD);
        Dialog sheet = resultSheet();
        assertEquals(CARD, loaded(sheet));
        // The latest dialog is the wait dialog, shown over the sheet.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // finishPage ends the WebView's load, which closes the wait dialog.
        finishPage(sheet.findViewById(R.id.wv_dialogResultValidationDigitalCardVac_showResult), "<p>card</p>");
        assertFalse(wait.isShowing());
        TextView status = sheet.findViewById(R.id.tv_dialogResultValidationDigitCardVac_status);
        // A valid card leaves the status with no background.
        assertNull(status.getBackground());
        sheet.findViewById(R.id.btn_dialogResultValidationDigitalCardVac_btnClose).performClick();
        assertFalse(sheet.isShowing());

        // any other reply: the same sheet, the reply in its status text on pink
        check(main, SITE + "c/2");
        // The same Dialog instance is reused for every result.
        assertEquals(sheet, resultSheet());
        assertEquals(SITE + "c/2", loaded(sheet));
        assertEquals("این لینک در برنامه ثبت نشده است", status.getText().toString());
        assertEquals(main.getColor(R.color.pink_100), ((ColorDrawable) status.getBackground()).getColor());
        sheet.findViewById(R.id.btn_dialogResultValidationDigitalCardVac_btnClose).performClick();

        // a valid link after that: the valid text again, off pink
        check(main, CARD);
        assertEquals(sheet, resultSheet());
        assertEquals("کارت معتبر است", status.getText().toString());
        assertNull(status.getBackground());
        sheet.findViewById(R.id.btn_dialogResultValidationDigitalCardVac_btnClose).performClick();

        // With no active network, the check stops before any request and shows the notice instead.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check(main, CARD);
        assertNotNull(withText(root, "لطفاً اینترنت خود را روشن کنید"));
        assertNull(sheet());

        // Each help sheet is recognised by a phrase in its text and closed by its own button.
        sheetShowsAndCloses(main, R.id.iv_toolbar_vacCard, "دکمه دوربین", R.id.btn_dialogHelpHelpGuideUser_btnClose);
        sheetShowsAndCloses(main, R.id.tv_relCheckLink_help, SITE, R.id.btn_dialogHelpValidationCard_btnClose);
        sheetShowsAndCloses(main, R.id.tv_relCheckBarCode_help, "مجوز دسترسی به دوربین",
                R.id.btn_dialogHelpBarCodeValidationCard_btnClose);
    }

    @Test
    public void anotherHostAnErrorStatusAndAReplyAfterRotationOpenNoCard() {
        MainActivity main = loggedIn(PHONE, PASS);
        // the card site's address inside a link to another host does not make it a card link
        check(main, "https://example.com/?next=" + CARD);
        assertNotNull(withText(main.getWindow().getDecorView(), INVALID));
        assertNull(sheet());

        // While errors are on, the HTTP 404 is toasted and no sheet opens.
        errorStatus(true);
        check(main, CARD);
        toastHas("HTTP 404");
        assertNull(sheet());

        errorStatus(false);
        rotateBeforeReplies(main, () -> check(main, SITE + "c/2"), false);
    }

    private static void scan(MainActivity main, String text) {
        // The caller must have granted CAMERA already; otherwise this click shows the permission
        // notice and the assertion below fails.
        main.findViewById(R.id.iv_relCheckBarCode_imgQR).performClick();
        Fragment scanner = shown(main);
        assertTrue(scanner instanceof FragmentBarCodeScanner);
        ((FragmentBarCodeScanner) scanner).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner posts "barCode" and pops itself; idling lets Home receive the result and run
        // the check.
        idle(main);
    }

    @Test
    public void qrScanAsksForTheCameraAndChecksTheScannedLink() throws Exception {
        MainActivity main = loggedIn(PHONE, PASS);
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.iv_relCheckBarCode_imgQR).performClick();
        // Without the permission, Home stays shown and offers a notice whose confirm button asks
        // for CAMERA.
        idle(main);
        assertTrue(shown(main) instanceof FragmentHome);
        assertNotNull(withText(root, "شما هنوز مجوز دسترسی به دوربین را تایید نکرده اید"));
        withText(root, "تایید").performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Granted through the shadow application, so the next click opens the scanner.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_relCheckBarCode_imgQR).performClick();
        assertTrue(shown(main) instanceof FragmentBarCodeScanner);
        // Back pops the scanner without a result, returning to Home with nothing checked.
        main.onBackPressed();
        assertTrue(shown(main) instanceof FragmentHome);

        scan(main, "https://example.com/c/1");
        assertTrue(shown(main) instanceof FragmentHome);
        assertNotNull(withText(root, INVALID));
        assertNull(sheet());

        validCard();
        scan(main, CARD);
        assertTrue(shown(main) instanceof FragmentHome);
        // The scanned text goes into the link field before the same check as a typed link runs.
        assertEquals(CARD, ((EditText) main.findViewById(R.id.edt_relCheckLink_edtSearch)).getText().toString());
        Dialog sheet = resultSheet();
        assertEquals(CARD, loaded(sheet));
        assertNull(sheet.findViewById(R.id.tv_dialogResultValidationDigitCardVac_status).getBackground());
    }
}
