/*
 * Tests the Search tab of MainActivity against the test server. Each test first adds cards through
 * the app's own ApiService: it registers a card, may verify a payment and may accept it. It then
 * types a national code into the search field and clicks the search icon. card() logs in and opens
 * the tab only on its first call, so later calls in the same test reuse the MainActivity held in
 * main. Results are checked through the result view's visibility, the name, code and WebView URL
 * it fills, field errors, toasts and the security-code dialog.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Search tab finds a card by national code. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSearchTest extends JobTest {

    /**
     * The one account every card in this class is registered under; card() logs in with it and
     * passes it to each API call.
     */
    private static final String PHONE = "09121110001", PASS = "secret1";
    /**
     * Null until the first card() call stores the logged-in activity; search() and shown() then
     * use it for the rest of the test.
     */
    private MainActivity main;

    /** A card the user registered (and paid with refId unless null) through the app's API layer. */
    private void card(String code, String refId, boolean accepted) throws Exception {
        // Log in and switch to the Search tab only on the first call; later calls in the same test
        // only add cards for the same phone.
        if (main == null) {
            main = loggedIn(PHONE, PASS);
            main.findViewById(R.id.tab_search).performClick();
            idle(main);
        }
        ApiService api = ApiClient.getClient().create(ApiService.class);
        api.AddCardVaccineDigitalInApp(PHONE, PASS, "Ali " + code, code, "https://card/" + code).execute();
        // With a null refId the card stays unpaid. Otherwise billing is told the RefID is paid
        // before the verify request is sent with it.
        if (refId != null) {
            server.billing.markPaid(refId);
            api.VerifyNewCardVaccineDigitalInApp(PHONE, "RefID: " + refId, code).execute();
        }
        // An unaccepted paid card leads to the awaiting-support toast in
        // codeChecksHelpAndServerMessages, not to a shown card.
        if (accepted) server.acceptCard(code);
    }

    /**
     * Returns the result view without waiting, so callers can check that it stays GONE or wait for
     * it with shown().
     */
    private View search(String code) {
        ((EditText) main.findViewById(R.id.edt_search_searchCardVac)).setText(code);
        main.findViewById(R.id.iv_search_btnSearchCardVac).performClick();
        return main.findViewById(R.id.cv_search_resultCardDigitVac);
    }

    private static void toasted(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for the result to turn VISIBLE, then checks the three fields against what card()
     * registered for the same code.
     */
    private void shown(View result, String code) {
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Ali " + code, ((TextView) main.findViewById(R.id.tv_cvResultSearch_userNameCVD)).getText());
        assertEquals(code, ((TextView) main.findViewById(R.id.tv_cvResultSearch_userNationalCodeCVD)).getText());
        assertEquals("https://card/" + code,
                shadowOf((WebView) main.findViewById(R.id.wv_cvResultSearch_imgLinkCVD)).getLastLoadedUrl());
    }

    @Test
    public void cardWithoutSecurityIsShown() throws Exception {
        // Paid with RefID 501 and accepted, with no security code set, so the search shows the
        // card directly.
        card("1234567890", "501", true);
        shown(search("1234567890"), "1234567890");
    }

    @Test
    public void codeChecksHelpAndServerMessages() throws Exception {
        // One unpaid card and one paid card that is not accepted, to reach the two server refusals
        // below.
        card("2000000001", null, false);
        card("2000000002", "502", false);
        // The empty and nine-digit codes are asserted right after the click with no waiting, so
        // the field check sets these errors at once.
        search("");
        EditText field = main.findViewById(R.id.edt_search_searchCardVac);
        assertEquals("لطفاً کد ملی را وارد کنید", field.getError().toString());
        search("123456789");
        assertEquals("این  کد ملی معتبر نیست", field.getError().toString());

        // 3000000000 was never registered.
        search("3000000000");
        toasted("این کد ملی در برنامه ثبت نشده است");
        search("2000000001");
        toasted("هزینه کارت این کد ملی پرداخت نشده است");
        View result = search("2000000002");
        toasted("کارت این کد ملی در انتظار تایید پشتیبانی است");
        // A refused search leaves the result card hidden.
        assertEquals(View.GONE, result.getVisibility());

        // The toolbar icon opens the help sheet, which must show the given text and close with its
        // close button.
        sheetShowsAndCloses(main, R.id.iv_toolbar_vacCard, "ابتدا کد امنیتی کارت",
                R.id.btn_fragmentSearch_dialogSearchHelpGuideUser_btnClose);
    }

    @Test
    public void securedCardAsksForItsCodeFirst() throws Exception {
        card("4000000001", "503", true);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The account holds a single card here, so index 0 supplies the user id and card id for
        // setting its security code to 12345.
        DigitalCardVaccineModel c = api.getListCardVaccineDigitalInApp(PHONE, PASS).execute().body().get(0);
        api.changeSecurityStatusDigitalCardVaccine(c.getUserId(), PHONE, c.getId(), "4000000001", "submit", "1", "12345").execute();

        View result = search("4000000001");
        // A secured card is not shown directly; the search opens a dialog with a code field, which
        // this waits for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialogGetSecurityCode_edtGetCode) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText code = sheet.findViewById(R.id.edt_dialogGetSecurityCode_edtGetCode);
        View send = sheet.findViewById(R.id.btn_dialogGetSecurityCode_btnSend);
        // An empty field and the 8-digit 12345678 are checked at once with no waiting; 54321 goes
        // to the server and is toasted as wrong.
        send.performClick();
        assertEquals("لطفا\u0652 کد امنیتی را وارد کنید", code.getError().toString());
        code.setText("12345678");
        send.performClick();
        assertEquals("مغادیر وارد شده معتبر نیست", code.getError().toString());
        code.setText("54321");
        send.performClick();
        toasted("کد امنیتی اشتباه است");
        assertEquals(View.GONE, result.getVisibility());

        // The right code 12345 shows the card, closes the sheet and clears the field.
        code.setText("12345");
        send.performClick();
        shown(result, "4000000001");
        assertFalse(sheet.isShowing());
        assertEquals("", code.getText().toString());
    }

    @Test
    public void errorStatusesAndAFailureAfterRotationShowNoCard() throws Exception {
        // Same setup as the secured-card test, with code 4000000002 and RefID 504.
        card("4000000002", "504", true);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        DigitalCardVaccineModel c = api.getListCardVaccineDigitalInApp(PHONE, PASS).execute().body().get(0);
        api.changeSecurityStatusDigitalCardVaccine(c.getUserId(), PHONE, c.getId(), "4000000002", "submit", "1", "12345").execute();

        // With every reply a 404, the search toasts "HTTP 404", the card stays hidden and the
        // latest dialog is not showing.
        errorStatus(true);
        View result = search("4000000002");
        toastHas("HTTP 404");
        assertEquals(View.GONE, result.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the security code sheet, then an error status for the code
        errorStatus(false);
        search("4000000002");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialogGetSecurityCode_edtGetCode) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edt_dialogGetSecurityCode_edtGetCode)).setText("12345");
        // The error status is switched on only after the sheet has opened and the code is typed,
        // so only the code check fails; it is toasted like a wrong code.
        errorStatus(true);
        sheet.findViewById(R.id.btn_dialogGetSecurityCode_btnSend).performClick();
        toasted("کد امنیتی اشتباه است");
        assertEquals(View.GONE, result.getVisibility());

        // The search is sent just before rotation, and its requests then fail because the server
        // stops; the helper only waits a second afterwards.
        rotateBeforeReplies(main, () -> search("4000000002"), true);
    }
}
