/*
 * Walks IntroActivity through its seven slides with Next and then Done, finding each slide by its
 * title text. It checks that leaving slide two requests storage and camera permissions and stays
 * on that slide until both are granted. After Done, it expects LoginActivity to be the next
 * started activity and the intro to be finishing.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The seven intro slides, the permissions at slide 2, Done opening LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Slide titles in order, matched exactly by JobTest.withText, so the trailing space in the
     * second title must stay.
     */
    private static final String[] PAGES = {"درباره اپلیکیشن", "تایید دسترسی ", "هدف اپلیکیشن",
            "تشکر و قدردانی", "انتشار حداکثری", "ثبت نام", "سخن آخر"};

    @Test
    public void sevenSlidesPermissionsAtSlideTwoAndDoneOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // The Skip button is hidden from the first slide.
        assertEquals(View.GONE, JobTest.withText(root, "Skip").getVisibility());

        for (int page = 0; page < PAGES.length; page++) {
            assertNotNull("slide " + (page + 1), JobTest.withText(root, PAGES[page]));
            // Slides 0 to 5 advance with Next; the last one, index 6, uses Done.
            String button = page == PAGES.length - 1 ? "Done" : "Next";
            JobTest.withText(root, button).performClick();
            if (page == 1) {
                // leaving slide 2 asks for storage and camera, and stays until they are granted
                ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
                assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
                assertNotNull(JobTest.withText(root, PAGES[1]));
                // A denial of both keeps slide 2 showing. Both are then granted on the
                // application's shadow and the result is replayed as granted, and the next
                // iteration expects slide 3's title.
                intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
                assertNotNull(JobTest.withText(root, PAGES[1]));

                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        }
        // Done must start LoginActivity and finish the intro.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
