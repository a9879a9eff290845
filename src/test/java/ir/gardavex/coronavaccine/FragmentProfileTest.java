/*
 * Robolectric tests of the Profile tab, each on one logged-in MainActivity reached through
 * profile(). They cover the edit dialog's checks and what it stores in "Account", the add-card
 * dialog's checks and the payment screen it opens, replies after rotation, logging out, and the
 * six service rows' tap and long press. open clicks a view and returns the latest dialog, set and
 * error reach a dialog's EditTexts, and toasted waits until the latest toast matches.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Profile tab. */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest extends JobTest {

    private static final String PHONE = "09122220001", PASS = "secret1";
    /**
     * Null until profile() first logs in. JUnit makes a new instance for each test, so each test
     * logs in once.
     */
    private MainActivity main;

    private MainActivity profile() {
        // Later calls reuse main and only switch to the tab.
        if (main == null) main = loggedIn(PHONE, PASS);
        main.findViewById(R.id.tab_profile).performClick();
        return (MainActivity) idle(main);
    }

    private Dialog open(int id) {
        main.findViewById(id).performClick();
        // Returns the last dialog shown, so the click must open one or an older dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    private static void set(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String error(Dialog d, int id) {
        // Throws when the field has no error, which fails the test.
        return ((EditText) d.findViewById(id)).getError().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void toasted(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses the view as long as a long press takes, then lifts the finger. */
    private static void pressAndHold(View view) {
        // Both events carry the same down time, as one gesture must.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The clock moves 200 ms past the long-press timeout, so the long press fires before
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs anything ACTION_UP posted, such as a click that would follow the lift.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editStoresAndShowsTheProfile() {
        profile();
        assertEquals(PHONE, text(R.id.tv_profile_userPhone));
        Dialog edit = open(R.id.ibtn_profile_btnEditAccount);
        // With both fields empty, the error lands on the national code.
        edit.findViewById(R.id.btn_dialogEdit_btnSend).performClick();
        assertEquals("لطفاً کد ملی خود را وارد کنید", error(edit, R.id.edt_dialogEdit_nationalCode));
        set(edit, R.id.edt_dialogEdit_fullyName, "Sara Ahmadi");
        set(edit, R.id.edt_dialogEdit_nationalCode, "123456789");
        // Nine digits is refused as not valid; the ten-digit code next is accepted.
        edit.findViewById(R.id.btn_dialogEdit_btnSend).performClick();
        assertEquals("این کد ملی معتبر نیست", error(edit, R.id.edt_dialogEdit_nationalCode));

        set(edit, R.id.edt_dialogEdit_nationalCode, "1234567890");
        set(edit, R.id.edt_dialogEdit_imgProfile, server.baseUrl() + "me.png");
        edit.findViewById(R.id.btn_dialogEdit_btnSend).performClick();
        // Waiting for the toast lets the reply arrive before the dialog and the stored values are
        // checked.
        toasted("ویرایش با موفقیت انجام شد");
        assertFalse(edit.isShowing());
        assertEquals("Sara Ahmadi", text(R.id.tv_profile_userName));
        SharedPreferences account = main.getSharedPreferences("Account", Context.MODE_PRIVATE);
        assertEquals("Sara Ahmadi", account.getString("fullyName", ""));
        assertEquals("1234567890", account.getString("userName", ""));
        assertEquals(server.baseUrl() + "me.png", account.getString("uPic", ""));

        // Leaving and reopening the tab shows that the name is read back, not only set once on
        // success.
        main.findViewById(R.id.tab_home).performClick();
        profile();
        assertEquals("Sara Ahmadi", text(R.id.tv_profile_userName));
    }

    @Test
    public void addDigitalCardOpensItsPayment() throws Exception {
        profile();
        // Stores code 5000000001 for this account directly on the server, so sending it from the
        // dialog gets the duplicate reply.
        ApiClient.getClient().create(ApiService.class)
                .AddCardVaccineDigitalInApp(PHONE, PASS, "A", "5000000001", "https://card/1").execute();
        Dialog add = open(R.id.iv_toolbar_vacCard);
        View notice = add.findViewById(R.id.tv_dialogDigitalCard_guide);
        // openOption shows the guide and hides itself; closeOption hides the guide again.
        add.findViewById(R.id.tv_dialogDigitalCard_openOption).performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(shows(add, "پس از تایید پشتیبانی"));
        assertEquals(View.GONE, add.findViewById(R.id.tv_dialogDigitalCard_openOption).getVisibility());
        add.findViewById(R.id.tv_dialogDigitalCard_closeOption).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        View send = add.findViewById(R.id.btn_dialogDigitalCard_btnSend);
        set(add, R.id.edt_dialogDigitalCard_fullyName, "Reza");
        set(add, R.id.edt_dialogDigitalCard_imgCardLink, "https://card/2");
        set(add, R.id.edt_dialogDigitalCard_nationalCode, "50001");
        // A five-digit code is refused locally before any request.
        send.performClick();
        assertEquals("این کد ملی معتبر نیست", error(add, R.id.edt_dialogDigitalCard_nationalCode));

        set(add, R.id.edt_dialogDigitalCard_nationalCode, "5000000001");
        send.performClick();
        toasted("برای این کد ملی قبلاً کارت ثبت شده است");
        // The duplicate reply leaves the dialog open for another code.
        assertTrue(add.isShowing());

        set(add, R.id.edt_dialogDigitalCard_nationalCode, "5000000002");
        send.performClick();
        // A new code ends in ServiceActivity, with the national code in the Index extra, and the
        // dialog closes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("URL"));
        assertEquals("5000000002", pay.getStringExtra("Index"));
        assertFalse(add.isShowing());
        // the short national code was never sent
        for (DigitalCardVaccineModel card : ApiClient.getClient().create(ApiService.class)
                .getListCardVaccineDigitalInApp(PHONE, PASS).execute().body()) {
            assertTrue(card.getUserNationalCode().length() >= 10);
        }
    }

    @Test
    public void editAndAddCardRepliesAfterRotationAreLeftOut() {
        profile();
        Dialog edit = open(R.id.ibtn_profile_btnEditAccount);
        set(edit, R.id.edt_dialogEdit_fullyName, "Sara Ahmadi");
        set(edit, R.id.edt_dialogEdit_nationalCode, "1234567890");
        rotateBeforeReplies(main, () -> edit.findViewById(R.id.btn_dialogEdit_btnSend).performClick(), false);

        // A new activity for the second half; profile() then only switches tabs, since main is
        // already set.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        profile();
        Dialog add = open(R.id.iv_toolbar_vacCard);
        set(add, R.id.edt_dialogDigitalCard_fullyName, "Reza");
        set(add, R.id.edt_dialogDigitalCard_imgCardLink, "https://card/3");
        set(add, R.id.edt_dialogDigitalCard_nationalCode, "5000000003");
        rotateBeforeReplies(main, () -> add.findViewById(R.id.btn_dialogDigitalCard_btnSend).performClick(), false);
    }

    @Test
    public void logOutClearsTheAccount() {
        profile();
        Dialog exit = open(R.id.ibtn_profile_btnExitAccount);
        exit.findViewById(R.id.tv_dialogExit_btnCancel).performClick();
        assertFalse(exit.isShowing());
        open(R.id.ibtn_profile_btnExitAccount).findViewById(R.id.tv_dialogExit_btnExit).performClick();
        // Logging out empties every key of "Account".
        assertTrue(main.getSharedPreferences("Account", Context.MODE_PRIVATE).getAll().isEmpty());
        // The login screen is started next, and MainActivity finishes.
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void educationServicesHelpAndSnackbar() {
        profile();
        sheetShowsAndCloses(main, R.id.iv_profile_education_CreateCardVac, "لینک کارت واکسن",
                R.id.btn_dialogSocialBox_btnCloseDialogSocialBox);

        // rows, urls and help line up by index: row i opens urls[i] and its long press shows
        // help[i].
        int[] rows = {R.id.rel_rvItem_main, R.id.rel_rvItem_main2, R.id.rel_rvItem_main3,
                R.id.rel_rvItem_main4, R.id.rel_rvItem_main5, R.id.rel_rvItem_main6};
        String[] urls = {"https://vaccine.salamat.gov.ir/", "https://vcr.salamat.gov.ir/fa",
                "https://vcr.salamat.gov.ir/", "https://vcr.salamat.gov.ir/?n=1",
                "https://vaccine.salamat.gov.ir/login?type=102", "https://issue.salamat.gov.ir/"};
        String[] help = {"آموزش نوبت گیری واکسن", "آموزش دریافت آنلاین کارت واکسن دیجیتال فارسی",
                "آموزش دریافت آنلاین کارت واکسن دیجیتال انگلیسی/مسافرتی/خارجی",
                "آموزش دریافت آنلاین کارت واکسن دیجیتال اتباع", "آموزش ثبت آنلاین عوارض واکسن",
                "آموزش ثبت آنلاین مغایرت کارت واکسن"};
        for (int i = rows.length - 1; i >= 0; i--) {
            main.findViewById(rows[i]).performClick();
            // A plain tap starts ServiceActivity with the row's link in the URL extra.
            Intent service = shadowOf(main).getNextStartedActivity();
            assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
            assertEquals(urls[i], service.getStringExtra("URL"));

            // the long press shows the help and does not also open the service when the finger lifts
            pressAndHold(main.findViewById(rows[i]));
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The help sheet's title names the service of that row.
            assertEquals(help[i], ((TextView) sheet.findViewById(R.id.tv_dialogProfileHelpService_title)).getText());
            sheet.findViewById(R.id.btn_dialogProfileHelpService_btnClose).performClick();
            assertFalse(sheet.isShowing());
        }

        // The service title's tap shows the snackbar text that withText finds.
        main.findViewById(R.id.tv_profile_serviceTitle).performClick();
        idle(main);
        assertNotNull(withText(main.getWindow().getDecorView(), "بزودی خدمات بیشتری افزوده میشود"));
    }
}
