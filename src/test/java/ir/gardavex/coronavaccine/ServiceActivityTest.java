/*
 * Opens ServiceActivity with the same URL and Index extras the app passes and checks each mode. A
 * web address is loaded into the WebView, and the toolbar depends on the site. URL "1" with a
 * national code as Index is the card payment: the text of its finished page is searched for a
 * RefID, which is sent to the server. Also tested: the menu icon going back to MainActivity, and
 * the card icon saving a PNG screenshot after asking for storage permission, with a fallback
 * folder when external storage can't be written.
 */
package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ServiceActivity's URL modes, the card payment, Back and the screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest extends JobTest {

    private static final String SITE = "https://vaccine.salamat.gov.ir/", STORE = "https://vendor.example/Store/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Index may be null for the two site modes; only the payment mode reads it.
     */
    private ServiceActivity open(String url, String index) {
        Intent intent = new Intent(app, ServiceActivity.class).putExtra("URL", url).putExtra("Index", index);
        return Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
    }

    private static String loaded(ServiceActivity service) {
        // Robolectric's WebView records the last URL it was given without fetching anything.
        return shadowOf((WebView) service.findViewById(R.id.wv_serviceActivity_serviceLoader)).getLastLoadedUrl();
    }

    @Test
    public void vaccineSiteIsGreenStoreHasItsTitleAndBackOpensMain() {
        ServiceActivity site = open(SITE, null);
        assertEquals(SITE, loaded(site));
        // Only the vaccine site gets the green toolbar; the store gets its own title and no card
        // icon instead.
        assertEquals(app.getColor(R.color.green_100),
                ((ColorDrawable) site.findViewById(R.id.rel_main_toolbar).getBackground()).getColor());

        ServiceActivity store = open(STORE, null);
        assertEquals(STORE, loaded(store));
        assertEquals("فروشگاه خدمات آنلاین", ((TextView) store.findViewById(R.id.tv_toolbar_AppName)).getText().toString());
        assertEquals(View.GONE, store.findViewById(R.id.iv_toolbar_vacCard).getVisibility());

        store.findViewById(R.id.iv_toolbar_menu).performClick();
        // The menu icon finishes this activity and starts MainActivity rather than just closing.
        assertTrue(store.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardPaymentReportsTheRefIdAndOpensMainOncePaid() throws Exception {
        String phone = "09120000017", code = "0012345678";
        loggedIn(phone, "secret17");
        ApiClient.getClient().create(ApiService.class)
                .AddCardVaccineDigitalInApp(phone, "secret17", "نام کامل", code, "https://vendor.example/card/17").execute();
        ServiceActivity pay = open("1", code);
        // In payment mode the toolbar is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.toolbar_ActivityService).getVisibility());
        WebView page = pay.findViewById(R.id.wv_serviceActivity_serviceLoader);

        // an error status is toasted as a failure
        errorStatus(true);
        // The same page text is fed three times, and only the server's state changes between
        // feeds: an error status, RefID 717 not yet marked paid, then marked paid.
        finishPage(page, "پرداخت انجام شد RefID: 717");
        toastHas("HTTP 404");
        errorStatus(false);

        // the billing stand-in has not been told the RefID is paid: the reply is toasted
        finishPage(page, "پرداخت انجام شد RefID: 717");
        waitFor(() -> "پرداخت تایید نشد".equals(ShadowToast.getTextOfLatestToast()));
        // A payment that is not confirmed starts nothing, so the user stays on the payment page.
        assertNull(shadowOf(pay).getNextStartedActivity());

        server.billing.markPaid("717");
        finishPage(page, "پرداخت انجام شد RefID: 717");
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        next(pay, MainActivity.class);
        // The successful reply also marks the card as paid on the server.
        assertTrue(server.isCardPaid(code));
    }

    @Test
    public void screenshotAsksForStorageThenSavesAPng() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        ServiceActivity site = open(SITE, null);
        View decor = site.getWindow().getDecorView();
        // Without the permission, the first tap shows an explanation, and its confirm button makes
        // the request.
        site.findViewById(R.id.iv_toolbar_vacCard).performClick();
        idle(site);
        assertNotNull(withText(decor, "شما هنوز مجوز دسترسی به حافظه را تایید نکرده اید"));
        withText(decor, "تایید").performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(site).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        site.findViewById(R.id.iv_toolbar_vacCard).performClick();
        // The saved file is announced with a media-scanner broadcast, whose data URI gives its
        // path; the last broadcast is taken because earlier ones may exist.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File png = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Screenshots_Corona_Vaccine"), png.getParentFile());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // 0x89 followed by "PNG" is how every PNG file begins.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // where the external root can't be written (Android 10 and later), the app's own folder
        File file = File.createTempFile("root", null);
        ShadowEnvironment.setExternalStorageDirectory(new File(file, "storage").toPath());
        site.findViewById(R.id.iv_toolbar_vacCard).performClick();
        sent = shadowOf(app).getBroadcastIntents();
        assertEquals(new File(app.getDir("screens", Context.MODE_PRIVATE), "Screenshots_Corona_Vaccine"),
                new File(sent.get(sent.size() - 1).getData().getPath()).getParentFile());
    }
}
