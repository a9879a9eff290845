/*
 * Shows a web page chosen by the "URL" extra in a WebView, under a toolbar with a back button and
 * a screenshot button. setupViews reads the stored phone and password and picks one of four page
 * modes from the URL. The value "1" opens a payment page; its finished HTML is read back through
 * JavaScript, and text containing "RefID" is sent with the phone and the "Index" extra to register
 * a digital vaccine card. Screenshots are taken with Falcon into a timestamped PNG after a
 * storage-permission check, and the media scanner is told about the file.
 */
package ir.gardavex.coronavaccine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.jraska.falcon.Falcon;

import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ServiceActivity extends AppCompatActivity {

    View view;
    RelativeLayout toolbar, relToolbarMain;

    ImageView imgToolbarBack,imgScreenShot;
    TextView txtToolbarTitle;

    WebView wvServiceLoader;
    /**
     * dialog is the wait dialog, shown only in the payment flow until the payment page finishes
     * loading.
     */
    Dialog dialog,dialogRepeat,dialogWait;

    SharedPreferences sharedPreferences;
    /**
     * Read once in setupViews, so the payment call uses the values stored when this screen opened.
     */
    String uPhone,uPass;

    File imageFile;

    /**
     * Written both by the JavaScript bridge and by the page-finished callback. It holds the whole
     * visible page text, not only an identifier.
     */
    String RefID;

    String URL;
    /**
     * Used only as the third argument of the card verification call.
     */
    String Index;

    /**
     * Request code for the storage permission. Granting does not take the shot; the screenshot
     * happens on the next tap of the camera icon.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_CODE = 5002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // URL selects the page mode in setupViews; Index is read here but used only by the payment
        // flow.
        URL=getIntent().getStringExtra("URL");
        Index=getIntent().getStringExtra("Index");


        setupViews();
        setOnClickViews();

    }

    private void setupViews() {

        view=findViewById(R.id.rel_serviceActivity_parent);
        // The phone and password are kept in fields for the payment verification call.
        sharedPreferences=getSharedPreferences("Account",MODE_PRIVATE);
        uPhone=sharedPreferences.getString("userPhone","");
        uPass=sharedPreferences.getString("userPass","");

        /*** Toolbar ***/
        relToolbarMain=findViewById(R.id.rel_main_toolbar);
        toolbar = findViewById(R.id.toolbar_ActivityService);
        imgToolbarBack = findViewById(R.id.iv_toolbar_menu);
        // The toolbar layout is reused: its menu icon becomes a back arrow and its card icon
        // becomes a camera.
        imgToolbarBack.setImageResource(R.drawable.ic_back_white_48);
        txtToolbarTitle = findViewById(R.id.tv_toolbar_AppName);
        txtToolbarTitle.setText("خدمات واکسیناسیون کرونا");
        // Clears any compound drawables so the title shows text only.
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        imgScreenShot=findViewById(R.id.iv_toolbar_vacCard);
        imgScreenShot.setImageResource(R.drawable.ic_camera_black_32);

        /*** Dialog Repeat App ***/
        dialogRepeat=new Dialog(ServiceActivity.this);
        // Created with the message layout but never shown in this class.
        dialogRepeat.setContentView(R.layout.dialog_commercials_msg);

        wvServiceLoader=findViewById(R.id.wv_serviceActivity_serviceLoader);

        /*** Dialog Wait ***/
        dialog=new Dialog(ServiceActivity.this);
        // The wait dialog is shown by setWebViews and dismissed once the payment page finishes.
        dialog.setContentView(R.layout.dialog_wait);

        // The checks run in order. An exact match with the fixed vaccination site loads it with a
        // green toolbar. An address containing the store path loads it, retitles the toolbar and
        // hides the camera. The literal "1" runs the payment flow with the toolbar hidden.
        // Anything else is loaded as given.
        if (URL.equals("https://vaccine.salamat.gov.ir/")){

            wvSetURL(URL);
            relToolbarMain.setBackgroundColor(getResources().getColor(R.color.green_100));

        }else if (URL.contains("https://vendor.example/Store/")){

            wvSetURL(URL);
            txtToolbarTitle.setText("فروشگاه خدمات آنلاین");
            txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            imgScreenShot.setVisibility(View.GONE);

        }else if(URL.equals("1")){


            setWebViews();
            toolbar.setVisibility(View.GONE);

        }else {

            wvSetURL(URL);
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void wvSetURL(String URL){
        WebSettings webSettings=wvServiceLoader.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvServiceLoader.getSettings().setDomStorageEnabled(true);
        wvServiceLoader.loadUrl(URL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    private void setOnClickViews() {

        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts MainActivity and finishes this screen instead of returning through the
                // back stack, so MainActivity's onCreate runs for the started screen.
                Intent intent=new Intent(ServiceActivity.this,MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        imgScreenShot.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // The whole tap handler sits inside this check, so below API 23 a tap on the
                // camera does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        takeScreenshot();
                    } else {
                        // The indefinite snackbar stays until dismissed, and its action asks for
                        // write access to storage.
                        Snackbar snackbar=Snackbar.make(v,"شما هنوز مجوز دسترسی به حافظه را تایید نکرده اید",BaseTransientBottomBar.LENGTH_INDEFINITE).setAction("تایید", new View.OnClickListener() {
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS_WRITE_EXTERNAL_CODE);
                            }
                        });
                        snackbar.show();
                    }

                }

            }
        });

    }


    /**
     * Falcon writes the activity's current windows into the file. The scan broadcast then asks the
     * media scanner to index the new PNG so that gallery apps can list it.
     */
    public void takeScreenshot() {
        File file = getScreenshotFile();
        Falcon.takeScreenshot(ServiceActivity.this, file);
        Toast.makeText(ServiceActivity.this, "اسکرین شات ! با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }

    /**
     * Names the file by the local time to the millisecond, using the pattern
     * yyyy-MM-dd_HH-mm-ss.SSS plus ".png", so two shots in the same second still get distinct
     * names. A folder that cannot be created surfaces as a RuntimeException.
     */
    protected File getScreenshotFile() {
        File screenshotsDir;
        try {
            screenshotsDir = getScreenshotsDirectory(getApplicationContext());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS",
                Locale.getDefault()).format(new Date());
        String imageFileName = timestamp + ".png";
        return new File(screenshotsDir, imageFileName);
    }

    /**
     * Uses a folder on external storage when it is mounted and writable (on Android 10 and later
     * its root may not be), and otherwise the app-private "screens" directory. An existing folder
     * is reused. A folder that cannot be created raises IllegalAccessException, which
     * getScreenshotFile rethrows unchecked.
     */
    private static File getScreenshotsDirectory(Context context)
            throws IllegalAccessException {
        File rootDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {
            rootDir = Environment.getExternalStorageDirectory();
        } else {

            rootDir = context.getDir("screens", MODE_PRIVATE);
        }

        // The same subfolder name is used under either root, external storage or the private
        // directory.
        File storeDirectory = new File(rootDir, "Screenshots_Corona_Vaccine");

        if (!storeDirectory.exists() && !storeDirectory.mkdirs()) {
            throw new IllegalAccessException(
                    "Unable to create screenshot directory " + storeDirectory.getAbsolutePath());
        }
        return storeDirectory;
    }

    /*** Get Ref. Id in WebVies (Payment) ***/
    public class JavaScriptInterface {
        /**
         * The WebView calls this from page JavaScript on a background thread, only on the
         * pre-KitKat path. It stores the tag-stripped text but, unlike the KitKat path, never
         * calls sendPayInfo.
         */
        @JavascriptInterface
        public void get(String html) {

            RefID = Html.fromHtml(html).toString();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setWebViews() {
        dialog.show();

        wvServiceLoader.getSettings().setJavaScriptEnabled(true);
        wvServiceLoader.getSettings().setDomStorageEnabled(true);

        // The name "Android" must match window.Android in the script used on the pre-KitKat path
        // below.
        wvServiceLoader.addJavascriptInterface(new JavaScriptInterface(), "Android");

        wvServiceLoader.loadUrl("https://vendor.example/CoronaVaccine/payment/addDigitCardVaccine/request.php");

        wvServiceLoader.setWebViewClient(new WebViewClient(){
            //HIDE LOADING WHEN IT HAS FINISHED
            public void onPageFinished(WebView view, String url) {

                // KitKat and later read the page with evaluateJavascript; older versions hand the
                // HTML to the bridge by loading a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    // The result arrives as a JSON-encoded value, so the page HTML comes back as a
                    // single quoted string.
                    wvServiceLoader.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String html) {
                                    JsonReader reader = new JsonReader(new StringReader(html));

                                    // Must set lenient to parse single values
                                    reader.setLenient(true);

                                    try {
                                        // A null result is skipped, and only a string token is
                                        // read; nextString removes the JSON quoting and escapes.
                                        if(reader.peek() != JsonToken.NULL) {
                                            if(reader.peek() == JsonToken.STRING) {
                                                String msg = reader.nextString();
                                                if(msg != null) {

                                                    // Html.fromHtml reduces the markup to plain text.
                                                    // Example: a page whose text includes "RefID: 12345"
                                                    // passes the check, and the whole text is sent as
                                                    // uRefID.
                                                    RefID = Html.fromHtml(msg).toString();

                                                    if (RefID.contains("RefID")){

                                                        // onPageFinished runs for every page loaded in this
                                                        // WebView, so any finished page whose text contains
                                                        // "RefID" triggers a verification call.
                                                        sendPayInfo(uPhone,RefID,Index);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            // The reader is closed in finally, so it is closed
                                            // whether or not parsing failed.
                                            reader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    // The wait dialog closes right after the script is queued, not when its result
                    // arrives.
                    dialog.dismiss();
                }
                else
                {

                    wvServiceLoader.loadUrl("javascript:window.Android.get(document.getElementsByTagName('html')[0].innerHTML);");
                    dialog.dismiss();

                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }


        });


    }


    /*** SendPayInfo in Web View (Payment) ***/
    private void sendPayInfo(String uPhone,String uRefID,String uNation){

        // Sends the stored phone, the page text and the Index extra. A body of exactly "OK" shows
        // success and starts MainActivity without finishing this screen; any other body text is
        // shown in a toast.
        ApiService apiService=ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody> call=apiService.VerifyNewCardVaccineDigitalInApp(uPhone,uRefID,uNation);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status has no body; it is shown as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // result stays null if reading the body fails, and the toast then shows "null".
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Putting the constant first keeps the comparison from throwing when result is
                // null.
                if ("OK".equals(result)){

                    Toast.makeText(ServiceActivity.this, "تبریک ! کارت واکسن دیجیتال شما با موفقیت ثبت شده", Toast.LENGTH_SHORT).show();
                    Intent intentMain=new Intent(ServiceActivity.this,MainActivity.class);
                    startActivity(intentMain);

                }else {
                    Toast.makeText(ServiceActivity.this, result+"", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network and parsing failures, and the HttpException built above for an empty
                // body, are all shown as the throwable's text.
                Toast.makeText(ServiceActivity.this, t+"", Toast.LENGTH_SHORT).show();
            }
        });

    }




}
