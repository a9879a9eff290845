/*
 * Creates cards for one account through the same ApiService calls the app uses, then opens the
 * card list (drawer item 2) in a freshly built MainActivity and checks the rows. The first test
 * covers the texts and buttons of unpaid, paid-but-pending and accepted cards, and the Pay intent.
 * The second sends the security switch and code to the server, checks that a reopened list shows
 * them, and checks that a reused row clears them. Each test logs in first, then adds cards, then
 * calls list(), because list() builds a new activity that reads whatever the server holds at that
 * moment.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rows of the user's card list (drawer item 2). */
@RunWith(RobolectricTestRunner.class)
public class ProfileListCardVacAdapterTest extends JobTest {

    /**
     * Every card belongs to this one account, so the list shows all cards a test has added.
     */
    private static final String PHONE = "09123330001", PASS = "secret1";
    /**
     * Set by each list() call and used by row() to settle the newest activity.
     */
    private MainActivity main;

    /** A card added, paid if asked (RefID "77" + last digit) and accepted by support if asked. */
    private void card(String nationalCode, boolean paid, boolean accepted) throws Exception {
        // Marking a card paid follows the order the app needs: billing learns the RefID is paid
        // before Verify is sent, since unpaid RefIDs are refused, and support acceptance comes
        // last. For code 1000000002 the RefID is "772". charAt(9) is the last digit of a ten-digit
        // code, so the codes here differ in that digit to keep their RefIDs apart.
        ApiService api = ApiClient.getClient().create(ApiService.class);
        api.AddCardVaccineDigitalInApp(PHONE, PASS, "Sara", nationalCode, "https://card/" + nationalCode).execute();
        if (paid) {
            String refId = "77" + nationalCode.charAt(9);
            server.billing.markPaid(refId);
            // The "RefID: " prefix matches the text the payment page reports in ServiceActivity.
            api.VerifyNewCardVaccineDigitalInApp(PHONE, "RefID: " + refId, nationalCode).execute();
        }
        if (accepted) {
            server.acceptCard(nationalCode);
        }
    }

    /** The list's rows in a main screen opened afresh, as the splash screen opens it. */
    private RecyclerView list(int cards) {
        // A new activity on each call makes the list fetch the server's current state; the earlier
        // activity stays alive but is no longer used.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationAdapterTest.tap(main, 2);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_bsDialog_ListCardVac_ListItem);
        // The adapter appears only after the server replies, so the wait checks both that it is
        // set and that it holds the expected number of cards.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == cards);
        return rv;
    }

    /** The row at this position, scrolled into view. */
    private View row(RecyclerView rv, int position) {
        // Scrolling first makes sure the row is laid out; without it,
        // findViewHolderForAdapterPosition could give null.
        rv.scrollToPosition(position);
        idle(main);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static boolean on(View row) {
        return ((Switch) row.findViewById(R.id.btn_rvListCardVac_SecurityShowSwitch)).isChecked();
    }

    /** Clicks and waits for the stand-in's reply, which the row toasts. */
    private static void sent(View row, int button, String reply) {
        // Both switch taps toast the same text, so the last toast is cleared first; otherwise the
        // wait would pass at once on the earlier toast.
        ShadowToast.reset();
        row.findViewById(button).performClick();
        waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * pay and detail are View visibility constants such as VISIBLE or GONE.
     */
    private static void assertRow(View row, String status, String warning, int pay, int detail) {
        assertEquals(status, text(row, R.id.tv_rvListCardVac_cardStatus));
        assertEquals(warning, text(row, R.id.tv_rvListCardVac_cardWarring));
        assertEquals(pay, shown(row, R.id.btn_rvListCardVac_btnPay));
        assertEquals(detail, shown(row, R.id.btn_rvListCardVac_btnOpenDetail));
    }

    @Test
    public void eachStateHasItsTextsAndButtonsAndPayOpensThePayment() throws Exception {
        loggedIn(PHONE, PASS);
        card("1000000001", false, false);
        card("1000000002", true, false);
        card("1000000003", true, true);
        RecyclerView rv = list(3);
        // Row order follows the order the cards were added, so positions 0 to 2 are the unpaid,
        // pending and accepted cards.
        View unpaid = row(rv, 0);
        assertRow(unpaid, "وضعیت کارت : رد شده", "باید هزینه ثبت کارت پرداخت شود", View.VISIBLE, View.GONE);
        unpaid.findViewById(R.id.btn_rvListCardVac_btnPay).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), pay.getComponent().getClassName());
        // URL "1" is ServiceActivity's card-payment mode, and Index carries the national code of
        // the card to pay.
        assertEquals("1", pay.getStringExtra("URL"));
        assertEquals("1000000001", pay.getStringExtra("Index"));

        assertRow(row(rv, 1), "وضعیت کارت: درحال بررسی", "در انتظار نظر کارشناس", View.GONE, View.GONE);
        View accepted = row(rv, 2);
        assertRow(accepted, "وضعیت کارت : تایید شده", "کارت با موفقیت ثبت شد", View.GONE, View.VISIBLE);
        // A newly accepted card starts with the security switch off.
        assertFalse(on(accepted));
    }

    @Test
    public void switchAndCodeAreSentAndStoredAndTheRowShowsThem() throws Exception {
        loggedIn(PHONE, PASS);
        card("1000000004", true, true);
        View row = row(list(1), 0);
        EditText code = row.findViewById(R.id.edt_rvListCardVac_SecurityPassword);
        row.findViewById(R.id.btn_rvListCardVac_btnOpenDetail).performClick();
        // Opening the detail panel on a card without a code shows the field for entering one.
        assertEquals(View.VISIBLE, code.getVisibility());
        sent(row, R.id.btn_rvListCardVac_SecurityShowSwitch, "حالت امنیتی تغییر کرد");

        row.findViewById(R.id.btn_rvListCArdVac_btnSubmitSecurityInfo).performClick();
        // An empty code is refused in the row itself with an error on the field, so no reply is
        // waited for.
        assertNotNull(code.getError());
        code.setText("4321");
        sent(row, R.id.btn_rvListCArdVac_btnSubmitSecurityInfo, "کد امنیتی با موفقیت ثبت شد");
        // Right after submitting, the row shows the bare code; a row rebuilt from the server shows
        // it with a label, as checked below.
        assertEquals("4321", text(row, R.id.tv_rvListCardVac_SecurityCode));
        // A second toggle sets the switch back to off, which the reopened list confirms.
        sent(row, R.id.btn_rvListCardVac_SecurityShowSwitch, "حالت امنیتی تغییر کرد");

        row = row(list(1), 0);
        assertFalse(on(row));
        row.findViewById(R.id.btn_rvListCardVac_btnOpenDetail).performClick();
        assertEquals(" کد امنیتی : 4321", text(row, R.id.tv_rvListCardVac_SecurityCode));
        // Once the card has a code, the input field stays hidden.
        assertEquals(View.GONE, shown(row, R.id.edt_rvListCardVac_SecurityPassword));
        sent(row, R.id.btn_rvListCardVac_SecurityShowSwitch, "حالت امنیتی تغییر کرد");
        // A second tap on the detail button closes the panel again, hiding the security state
        // text.
        row.findViewById(R.id.btn_rvListCardVac_btnOpenDetail).performClick();
        assertEquals(View.GONE, shown(row, R.id.tv_rvListCardVac_SecurityShow));

        row = row(list(1), 0);
        // The switch turned on just above comes back on from the server in a newly built list.
        assertTrue(on(row));
        assertEquals("حالت امنیتی : فعال", text(row, R.id.tv_rvListCardVac_SecurityShow));

        // a row whose panel was open, reused for a card without a code, shows none of it
        card("1000000005", true, true);
        RecyclerView rv = list(2);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // Creating and binding a holder by hand reproduces RecyclerView's reuse: one holder is
        // bound first to the card with a code, then to the one without.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btn_rvListCardVac_btnOpenDetail).performClick();
        assertEquals(View.VISIBLE, shown(holder.itemView, R.id.tv_rvListCardVac_SecurityCode));
        // Row 1 has no code, so binding must reset what row 0 left behind: the visible code text,
        // the switch and the state text.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, shown(holder.itemView, R.id.tv_rvListCardVac_SecurityCode));
        assertEquals(View.GONE, shown(holder.itemView, R.id.btn_rvListCardVac_SecurityShowSwitch));
        assertFalse(on(holder.itemView));
        assertEquals("", text(holder.itemView, R.id.tv_rvListCardVac_SecurityCode));
        assertEquals("حالت امنیتی : غیر فعال", text(holder.itemView, R.id.tv_rvListCardVac_SecurityShow));
    }
}
