package ir.gardavex.coronavaccine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.google.gson.Gson;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the backend stand-in, which the app's base URL setting points at,
 * waiting for the app's replies on the main looper, and a user who registered, paid and logged
 * in through the app's own LoginActivity.
 */
public abstract class JobTest {

    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("coronavaccine.baseUrl", server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Points the app at a path the stand-in has no script under, so that every reply is an error
     * status (404) with no body, or back at the stand-in's scripts.
     */
    protected void errorStatus(boolean on) {
        System.setProperty("coronavaccine.baseUrl", server.baseUrl() + (on ? "gone/" : ""));
    }

    /**
     * Does the user's step while the stand-in holds back its replies, rotates the screen (the
     * activity is made anew), then lets the replies reach the screen left behind, or with fail
     * stops the stand-in so that the requests fail.
     */
    protected void rotateBeforeReplies(Activity activity, Runnable step, boolean fail) {
        synchronized (server) {
            step.run();
            activity.recreate();
            if (fail) {
                server.stop();
            }
        }
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a toast that holds part. */
    public static void toastHas(String part) {
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under root that passes the test, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Whether the showing dialog has a visible text that holds part. */
    public static boolean shows(Dialog dialog, String part) {
        return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(part)) != null;
    }

    /** Opens a sheet with the view openId, checks that it shows the text, and closes it with closeId. */
    public static void sheetShowsAndCloses(Activity activity, int openId, String text, int closeId) {
        activity.findViewById(openId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog, text));
        dialog.findViewById(closeId).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Plays a page of the WebView finishing with the given text, as the payment page would. */
    public static void finishPage(WebView webView, String pageText) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(pageText));
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void fillLogin(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edt_login_phoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
    }

    /**
     * Registers the user in LoginActivity, pays the activation with a RefID the billing stand-in
     * was told is paid, then logs in. Returns the MainActivity the login opened.
     */
    protected MainActivity loggedIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillLogin(login, phone, password);
        ((CheckBox) login.findViewById(R.id.chb_login_ruleApp)).setChecked(true);
        login.findViewById(R.id.btn_login_register).performClick();
        waitFor(() -> login.findViewById(R.id.wv_buyApp_payment) != null);
        String refId = "RefID: " + phone.substring(4);
        server.billing.markPaid(phone.substring(4));
        finishPage(login.findViewById(R.id.wv_buyApp_payment), "پرداخت موفق " + refId);
        waitFor(() -> server.isActive(phone));
        waitFor(() -> login.findViewById(R.id.cv_LoginA_main).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    public static FragmentActivity idle(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
