/*
 * Robolectric tests of the commercials tab, built on helpers inherited from JobTest such as
 * loggedIn, idle, waitFor, toastHas and rotateBeforeReplies. The first test replaces Picasso's
 * singleton with one that answers every picture with a tiny bitmap and records each link. It then
 * checks the slider's page count, the vip rows, the detail intent and its failure toast, play and
 * pause with per-row positions, and the contact sheet. The second test turns on error replies and
 * expects no bound list, then checks replies that arrive after rotation.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The commercials tab filled from the seed's "pic", "vip" and "video" lists. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCommercialsTest extends JobTest {

    /**
     * Links of every picture Picasso loaded. It is copy-on-write because load runs on Picasso's
     * worker threads while the test thread reads the list.
     */
    private final List<String> images = new CopyOnWriteArrayList<>();

    /** Serves every picture Picasso is asked for (no image host here), noting its link. */
    private void serveImages() throws Exception {
        // Picasso.setSingletonInstance throws when a singleton already exists, so the field is
        // cleared first.
        resetPicasso();
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request data) {
                        // Claims every request, so no network handler is ever reached.
                        return true;
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) {
                        images.add(request.uri.toString());
                        // A 4x4 bitmap is enough to give an ImageView a drawable.
                        return new Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
                    }
                }).build());
    }

    /**
     * Runs after each test, so the next Picasso.get() builds a default instance instead of reusing
     * this test's one.
     */
    @After
    public void resetPicasso() throws Exception {
        // singleton is a private static field; set(null, null) works because a static field
        // ignores the target.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void sliderVipGridVideoRowAndContactDialog() throws Exception {
        serveImages();
        MainActivity main = loggedIn("09120000014", "secret14");
        main.findViewById(R.id.tab_commercials).performClick();
        SliderLayout slider = idle(main).findViewById(R.id.sv_commercials_comPicItemSlider);
        RecyclerView vip = main.findViewById(R.id.rv_commercials_comVipItemRecycler);
        RecyclerView video = main.findViewById(R.id.rv_commercials_comVideoItemRecycler);
        // The lists arrive asynchronously. The slider counts as filled once its indicator has two
        // dots, one for each picture in the "pic" list.
        waitFor(() -> vip.getAdapter() != null && video.getAdapter() != null
                && slider.getPagerIndicator().getChildCount() == 2);
        // The seed's "vip" list has three entries.
        assertEquals(3, vip.getAdapter().getItemCount());

        // A second idle lays out the rows, so findViewHolderForAdapterPosition returns holders.
        idle(main);
        // Position 1 is the second vip entry, whose picture link is checked below.
        View row = vip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("دماسنج دیجیتال", ((TextView) row.findViewById(R.id.tv_rvVipCom_title)).getText().toString());
        ImageView icon = row.findViewById(R.id.iv_rvVipCom_icon);
        // Picasso hands its results over in batches after a delay on the clock
        waitFor(() -> {
            // Each pass moves the main looper clock 250 ms forward, so Picasso's delayed batch
            // gets delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return icon.getDrawable() != null;
        });
        assertTrue(images.contains("https://vendor.example/com/vip2.jpg"));
        row.findViewById(R.id.tv_rvVipCom_detail).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://vendor.example/shop/thermometer", view.getDataString());
        // a link that no app here opens is toasted as such
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.tv_rvVipCom_detail).performClick();
        toastHas("ActivityNotFoundException");

        View clip = video.findViewHolderForAdapterPosition(0).itemView;
        ImageView button = clip.findViewById(R.id.iv_rvVideoCom_btnPlayPause);
        VideoView player = clip.findViewById(R.id.vv_rvVideoCom_videoPlayer);
        assertEquals("https://vendor.example/com/video1.mp4", shadowOf(player).getVideoURIString());
        button.performClick();
        assertTrue(player.isPlaying());
        // getCreatedFromResId shows which icon the button holds: pause while playing, play while
        // paused.
        assertEquals(R.drawable.ic_pause_blue_24, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_blue_24, shadowOf(button.getDrawable()).getCreatedFromResId());

        // each row keeps its own place: the other row starts at its beginning, this one goes on
        button.performClick();
        // The clicks around this seek leave row 0 paused at 5000 ms before row 1 is played.
        player.seekTo(5000);
        button.performClick();
        View other = video.findViewHolderForAdapterPosition(1).itemView;
        VideoView otherPlayer = other.findViewById(R.id.vv_rvVideoCom_videoPlayer);
        other.findViewById(R.id.iv_rvVideoCom_btnPlayPause).performClick();
        assertTrue(otherPlayer.isPlaying());
        assertEquals(0, otherPlayer.getCurrentPosition());
        button.performClick();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition());

        // On this tab the toolbar icon opens the contact sheet, found by its support address and
        // closed by its own button.
        sheetShowsAndCloses(main, R.id.iv_toolbar_vacCard, "support@vendor.example", R.id.btn_dialogCom_btnCloseDialogCom);
    }

    @Test
    public void anErrorStatusAndFailuresAfterRotationLeaveTheListsEmpty() {
        MainActivity main = loggedIn("09120000015", "secret15");
        // While errors are on, each reply fails with HTTP 404, as the toast check shows.
        errorStatus(true);
        main.findViewById(R.id.tab_commercials).performClick();
        RecyclerView vip = idle(main).findViewById(R.id.rv_commercials_comVipItemRecycler);
        toastHas("HTTP 404");
        assertNull(vip.getAdapter());

        // Errors are off again before the second activity, so only the rotation stands between the
        // request and its reply.
        errorStatus(false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        rotateBeforeReplies(again, () -> {
            again.findViewById(R.id.tab_commercials).performClick();
            idle(again);
        }, true);
    }
}
