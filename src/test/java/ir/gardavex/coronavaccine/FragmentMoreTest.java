/*
 * Robolectric tests of the news tab. The list from the server has three items and closes the wait
 * dialog when it arrives. Each description starts on one line. On a long item, a tap on the title
 * switches between 30 lines with date and source shown and one line with the date gone; a short
 * item does not change. An error reply is toasted, closes the wait dialog and binds no list.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The news tab, its list from news.php and its help sheet. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMoreTest extends JobTest {

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    private static TextView in(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void newsListLongDescriptionsExpandAndHelpSheet() {
        MainActivity main = loggedIn("09120000016", "secret16");
        main.findViewById(R.id.tab_more).performClick();
        RecyclerView news = idle(main).findViewById(R.id.rv_more_news);
        waitFor(() -> news.getAdapter() != null);
        // By the time the adapter is set, the wait dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, news.getAdapter().getItemCount());
        // Lays out the rows so their holders exist.
        idle(main);

        // the first description is over 75 characters: a tap on the title expands it, the next collapses
        TextView title = in(news, 0, R.id.tv_rvNews_titleItem), desc = in(news, 0, R.id.tv_rvNews_descItem);
        TextView date = in(news, 0, R.id.tv_rvNews_dateItem);
        assertEquals("آغاز تزریق دوز یادآور", title.getText().toString());
        assertEquals("1400/10/05", date.getText().toString());
        assertEquals(1, desc.getMaxLines());
        title.performClick();
        assertEquals(30, desc.getMaxLines());
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.VISIBLE, in(news, 0, R.id.tv_rvNews_ResourceItem).getVisibility());
        title.performClick();
        assertEquals(1, desc.getMaxLines());
        assertEquals(View.GONE, date.getVisibility());

        // a short one stays on one line
        in(news, 1, R.id.tv_rvNews_titleItem).performClick();
        assertEquals(1, in(news, 1, R.id.tv_rvNews_descItem).getMaxLines());
        // The date stays gone too, unlike on the expanded first row.
        assertEquals(View.GONE, in(news, 1, R.id.tv_rvNews_dateItem).getVisibility());

        sheetShowsAndCloses(main, R.id.iv_toolbar_vacCard, "متن کامل آن", R.id.btn_dialogNewsHelpUser_btnClose);
    }

    @Test
    public void anErrorStatusIsToastedAndClosesTheWaitDialog() {
        MainActivity main = loggedIn("09120000017", "secret17");
        errorStatus(true);
        main.findViewById(R.id.tab_more).performClick();
        RecyclerView news = idle(main).findViewById(R.id.rv_more_news);
        toastHas("HTTP 404");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(news.getAdapter());
    }
}
