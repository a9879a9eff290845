/*
 * Tests LoginActivity against the test server through register, the activation payment screen,
 * login, the rules sheet and the forgotten-password flow. Results are read from field errors,
 * toasts and dialogs. Other checks are the FragmentBuyApp that register places in the parent
 * container, the server's active flag and SMS log, and the Account preferences. Several tests
 * first create a registered but inactive account through ApiService.Register. errorStatus switches
 * replies to 404 to check that failures are shown and the screen does not move on.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.gardavex.coronavaccine.Fragments.FragmentBuyApp;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, login, rules, forgotten password, account activation. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends JobTest {

    /**
     * An 11-digit number; the 10-digit 0912123456 used below is refused.
     */
    private static final String PHONE = "09121234567", PASS = "secret1";

    /**
     * JUnit makes a new instance for each test, so every test starts on a freshly set-up
     * LoginActivity.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    /**
     * Counts the toasts before the click and waits for the count to grow, so a repeat of the same
     * text still counts as new. Returns the latest toast text.
     */
    private static String toastAfter(View clicked) {
        int shown = ShadowToast.shownToastCount();
        clicked.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Does not wait after the click, so callers either read the field errors at once or wait
     * through buyApp().
     */
    private void register(String phone, String password, boolean rules) {
        fillLogin(login, phone, password);
        ((CheckBox) login.findViewById(R.id.chb_login_ruleApp)).setChecked(rules);
        login.findViewById(R.id.btn_login_register).performClick();
    }

    /**
     * Waits for register to place a fragment in rel_LoginA_parent, then checks it is
     * FragmentBuyApp with PHONE and PASS as uPhone and uPass, and that the main card is hidden.
     */
    private Fragment buyApp() {
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.rel_LoginA_parent) != null);
        Fragment buyApp = login.getSupportFragmentManager().findFragmentById(R.id.rel_LoginA_parent);
        assertTrue(buyApp instanceof FragmentBuyApp);
        assertEquals(PHONE, buyApp.getArguments().getString("uPhone"));
        assertEquals(PASS, buyApp.getArguments().getString("uPass"));
        assertEquals(View.GONE, login.findViewById(R.id.cv_LoginA_main).getVisibility());
        return buyApp;
    }

    @Test
    public void registerOpensTheActivationScreen() {
        register(PHONE, PASS, true);
        View page = buyApp().getView();
        // the reply to a payment made just before the screen was rotated is left out
        server.billing.markPaid("4712");
        // The payment succeeds while replies are held and the screen is rotated, yet the server
        // still marks the account active.
        rotateBeforeReplies(login, () -> finishPage(page.findViewById(R.id.wv_buyApp_payment), "پرداخت موفق RefID: 4712"), false);
        assertTrue(server.isActive(PHONE));
    }

    @Test
    public void fieldChecksAndRefusedRegister() {
        EditText phone = login.findViewById(R.id.edt_login_phoneNumber), pass = login.findViewById(R.id.edt_login_password);
        // Empty fields with the rules box unticked set errors on both the phone field and the
        // checkbox.
        register("", "", false);
        assertEquals("لطفاْ شماره تلفن همراه خود را وارد کنید", phone.getError().toString());
        assertEquals("لطفاً تیک پذیرش را بزنید", ((CheckBox) login.findViewById(R.id.chb_login_ruleApp)).getError().toString());
        // A 10-digit phone is refused. A 5-character password is refused by both register and
        // login, while the 7-character PASS is accepted elsewhere.
        register("0912123456", PASS, true);
        assertEquals("شماره تلفن معتبر نیست", phone.getError().toString());
        register(PHONE, "12345", true);
        assertEquals("رمز عبور باید از 5 رقم بیشتر باشد", pass.getError().toString());
        fillLogin(login, PHONE, "12345");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("رمز عبور باید از 5 رقم بیشتر باشد", pass.getError().toString());

        register(PHONE, PASS, true);
        buyApp();
        // A second LoginActivity that registers the same phone after a successful register gets
        // the already-registered toast.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillLogin(again, PHONE, PASS);
        ((CheckBox) again.findViewById(R.id.chb_login_ruleApp)).setChecked(true);
        assertEquals("این شماره تلفن قبلاً ثبت نام کرده است", toastAfter(again.findViewById(R.id.btn_login_register)));
    }

    @Test
    public void activationWorksOnlyOnceTheBillingCheckSaysPaid() {
        register(PHONE, PASS, true);
        View page = buyApp().getView();
        TextView status = page.findViewById(R.id.tv_buyApp_status);
        // A failed-payment page sets the status text and leaves the account inactive.
        finishPage(page.findViewById(R.id.wv_buyApp_payment), "پرداخت ناموفق RefID: 4711");
        waitFor(() -> status.getText().toString().equals("پرداخت تایید نشد"));
        assertFalse(server.isActive(PHONE));

        // Only after billing marks 4711 paid does a success page activate the account, bring back
        // the main card and toast the activation message.
        server.billing.markPaid("4711");
        finishPage(page.findViewById(R.id.wv_buyApp_payment), "پرداخت موفق RefID: 4711");
        waitFor(() -> login.findViewById(R.id.cv_LoginA_main).getVisibility() == View.VISIBLE);
        assertEquals("حساب کاربری شما فعال شد ، لطفاً وارد شوید", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isActive(PHONE));
    }

    @Test
    public void loginStoresTheProfileAndOpensMain() {
        // loggedIn runs the full register, pay and login path. The Account preferences must then
        // hold the phone, the password, status "1", update "true" and a non-empty uId.
        SharedPreferences account = loggedIn(PHONE, PASS).getSharedPreferences("Account", Context.MODE_PRIVATE);
        assertEquals(PHONE, account.getString("userPhone", ""));
        assertEquals(PASS, account.getString("userPass", ""));
        assertEquals("1", account.getString("status", ""));
        assertEquals("true", account.getString("update", ""));
        assertFalse(account.getString("uId", "").isEmpty());
    }

    @Test
    public void loginFailures() throws Exception {
        // Registered through the API but never paid, so the account exists and is inactive.
        ApiClient.getClient().create(ApiService.class).Register(PHONE, PASS, "true").execute();
        fillLogin(login, PHONE, PASS);
        // Login to the inactive account toasts and opens a dialog. Clicking its activation text
        // closes the dialog and opens the payment fragment.
        assertEquals("لطفاً حساب کاربری خود را فعال کنید", toastAfter(login.findViewById(R.id.btn_login_login)));
        Dialog inactive = ShadowDialog.getLatestDialog();
        TextView activation = inactive.findViewById(R.id.tv_dialogCom_number);
        assertEquals("فعالسازی", activation.getText().toString());
        activation.performClick();
        assertFalse(inactive.isShowing());
        buyApp();

        // A wrong password gets the credentials toast; once the server is stopped, the same click
        // gets the no-internet toast.
        fillLogin(login, PHONE, "wrong-password");
        assertEquals("نام کاربری و یا رمز عبور اشتباه است", toastAfter(login.findViewById(R.id.btn_login_login)));
        server.stop();
        assertEquals("اینترنت شما قطع است", toastAfter(login.findViewById(R.id.btn_login_login)));
    }

    @Test
    public void errorStatusRepliesAreShownAsFailures() throws Exception {
        ApiClient.getClient().create(ApiService.class).Register(PHONE, PASS, "true").execute();
        login.findViewById(R.id.tv_login_btnRemember).performClick();
        Dialog phoneSheet = ShadowDialog.getLatestDialog();
        ((EditText) phoneSheet.findViewById(R.id.edt_dialogRemember_uPhoneNumber)).setText(PHONE);
        View send = phoneSheet.findViewById(R.id.btn_dialogRemember_btnSend);
        errorStatus(true);
        // A 404 on send leaves the phone sheet open.
        assertTrue(toastAfter(send).contains("HTTP 404"));
        assertTrue(phoneSheet.isShowing());
        errorStatus(false);
        // With the scripts restored the send succeeds and the code sheet opens. The code is the
        // digits of the last SMS sent to PHONE.
        toastAfter(send);
        Dialog codeSheet = ShadowDialog.getLatestDialog();
        ((EditText) codeSheet.findViewById(R.id.edt_dialogValidRemember_vCode)).setText(server.sms.last(PHONE).replaceAll("\\D", ""));
        errorStatus(true);
        assertTrue(toastAfter(codeSheet.findViewById(R.id.btn_dialogValidRemember_btnSend)).contains("HTTP 404"));
        assertTrue(codeSheet.isShowing());

        // A phone not registered yet, so register reaches the server; the 404 leaves the main card
        // visible.
        fillLogin(login, "09121234568", PASS);
        ((CheckBox) login.findViewById(R.id.chb_login_ruleApp)).setChecked(true);
        assertTrue(toastAfter(login.findViewById(R.id.btn_login_register)).contains("HTTP 404"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.cv_LoginA_main).getVisibility());

        fillLogin(login, PHONE, PASS);
        assertTrue(toastAfter(login.findViewById(R.id.btn_login_login)).contains("HTTP 404"));
        // A failed login shows no success toast and writes nothing to the Account preferences.
        assertFalse(ShadowToast.showedToast("ورود شما موفقیت آمیز بود"));
        assertTrue(login.getSharedPreferences("Account", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void rulesSheetOpens() {
        login.findViewById(R.id.tv_login_btnRuleApp).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rules link opens a bottom sheet whose text mentions an 11-digit mobile number.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "شماره همراه 11 رقمی"));
    }

    @Test
    public void forgottenPasswordSendsACodeThenThePassword() throws Exception {
        ApiClient.getClient().create(ApiService.class).Register(PHONE, PASS, "true").execute();
        login.findViewById(R.id.tv_login_btnRemember).performClick();
        Dialog phoneSheet = ShadowDialog.getLatestDialog();
        EditText phone = phoneSheet.findViewById(R.id.edt_dialogRemember_uPhoneNumber);
        View send = phoneSheet.findViewById(R.id.btn_dialogRemember_btnSend);
        // A 10-digit phone fails the field check at once. An unregistered number gets a server
        // toast, and PHONE gets the SMS-sent toast and closes the sheet.
        phone.setText("0912123456");
        send.performClick();
        assertEquals("شماره تلفن معتبر نیست", phone.getError().toString());
        phone.setText("09350000000");
        assertEquals("این شماره تلفن در برنامه ثبت نام نکرده است", toastAfter(send));
        phone.setText(PHONE);
        assertTrue(toastAfter(send).contains("پیامک ارسال شد"));
        assertFalse(phoneSheet.isShowing());

        Dialog codeSheet = ShadowDialog.getLatestDialog();
        EditText code = codeSheet.findViewById(R.id.edt_dialogValidRemember_vCode);
        View sendCode = codeSheet.findViewById(R.id.btn_dialogValidRemember_btnSend);
        // A wrong code keeps the code sheet open. The right code closes it, and the server texts
        // the password, which the last SMS must contain.
        code.setText("x");
        assertEquals("کد وارد شده اشتباه است", toastAfter(sendCode));
        assertTrue(codeSheet.isShowing());
        code.setText(server.sms.last(PHONE).replaceAll("\\D", ""));
        assertEquals("رمز عبورتان برای شما ارسال شد", toastAfter(sendCode));
        assertFalse(codeSheet.isShowing());
        assertTrue(server.sms.last(PHONE).contains(PASS));

        // a code used after its time is refused with the server's text
        login.findViewById(R.id.tv_login_btnRemember).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialogRemember_uPhoneNumber)).setText(PHONE);
        toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogRemember_btnSend));
        Dialog late = ShadowDialog.getLatestDialog();
        ((EditText) late.findViewById(R.id.edt_dialogValidRemember_vCode)).setText(server.sms.last(PHONE).replaceAll("\\D", ""));
        // Moves the server clock ahead 10 × 60 × 1000 = 600,000 ms, ten minutes, after the new
        // code is typed, so the code has expired when sent.
        server.advanceClock(10 * 60 * 1000);
        // The expired code gets the server's expiry text, and the sheet still closes.
        assertTrue(toastAfter(late.findViewById(R.id.btn_dialogValidRemember_btnSend)).contains("اعتبار این کد تمام شده"));
        assertFalse(late.isShowing());
    }
}
