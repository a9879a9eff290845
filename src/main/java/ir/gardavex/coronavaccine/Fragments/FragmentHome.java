/*
 * Lets a user check a digital vaccine card link, either typed in or handed back from a QR scanner
 * screen, and shows the outcome in a reusable bottom sheet that holds a status line and a web
 * view. onCreateView inflates the layout, then setupViews finds the views and builds the dialogs,
 * and then setOnClickViews attaches listeners to those fields, so this order is required. On
 * submit, the entered text must start with the fixed card-site address. The stored account values
 * and the link are then sent to the validation call. The reply text sets the sheet's status, and
 * setWebViews loads the link into the web view. The scanner icon opens the scanner fragment when
 * camera permission is already granted, and otherwise offers a permission request.
 */
package ir.gardavex.coronavaccine.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentHome extends Fragment {
    /**
     * Request code sent with the camera permission request from the scanner snackbar's action.
     */
    private static final int REQUEST_PERMISSIONS_CAMERA_CODE = 5001;
    ImageView imgToolbarMenu, imgToolbarLogo;
    TextView txtToolbarTitle;
    DrawerLayout drawerLayout;

    EditText edtCheckLink;
    Button btnSubmitCheckLink;
    TextView tvHelpCheckLink;

    ImageView imgBarCodeScanner;
    TextView tvHelpBarCodeScanner;

    TextView txtTestWeb;
    WebView wvResultValidationDigitalCardVac;
    /**
     * Shown by setWebViews when a result page starts loading, and dismissed once the page finishes
     * or an SSL error cancels the load.
     */
    Dialog dialogWait;

    SharedPreferences sharedPreferences;
    /**
     * The account values are re-read from the "Account" preferences on each submit, with an empty
     * string for a missing key. The entered link and the reply text are kept as fields because the
     * asynchronous callback reads them after onClick has returned.
     */
    String userIdCheckLink, userPhoneCheckLink, userPassCheckLink, userLinkDigitalCardVaccineCheckLink, resultValidationLink;
    View view;
    FragmentTransaction transaction;
    /**
     * Both sheets are built once in setupViews and reused on every show, so text, background and
     * listeners set on them carry over between uses.
     */
    BottomSheetDialog bsDialogResultValidationCardByCheckLink, bottomSheetDialogBarCodeValidation;

    public FragmentHome() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must be assigned before setupViews runs, because every fragment-level lookup
        // there goes through this field.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // setupViews must run before setOnClickViews, which sets listeners on the fields it fills;
        // in the other order those fields are still null.
        setupViews();
        setOnClickViews();

        // The QR scanner hands back the text it decoded, checked here like a typed link
        getParentFragmentManager().setFragmentResultListener("barCode", this, (key, result) -> {
            edtCheckLink.setText(result.getString("link"));
            // Simulating the click sends scanned text through the same empty, prefix and network
            // checks as typed input.
            btnSubmitCheckLink.performClick();
        });

        return view;
    }

    private void setupViews() {
        // The drawer belongs to the host activity's layout, not to this fragment's view, so it is
        // looked up through getActivity.
        drawerLayout = getActivity().findViewById(R.id.drawer_main);
        // init Views Toolbar
        imgToolbarMenu = view.findViewById(R.id.iv_toolbar_menu);
        imgToolbarLogo = view.findViewById(R.id.iv_toolbar_vacCard);
        imgToolbarLogo.setImageResource(R.drawable.ic_home_verified_user_white_24);
        txtToolbarTitle = view.findViewById(R.id.tv_toolbar_AppName);
        txtToolbarTitle.setText("اعتبار سنجی");
        // Clears any compound drawables on the toolbar title.
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dialogWait = new Dialog(getContext());
        dialogWait.setContentView(R.layout.dialog_wait);

        // init Views fragment


        edtCheckLink = view.findViewById(R.id.edt_relCheckLink_edtSearch);
        btnSubmitCheckLink = view.findViewById(R.id.btn_relCheckLink_btnSubmit);
        tvHelpCheckLink = view.findViewById(R.id.tv_relCheckLink_help);

        imgBarCodeScanner = view.findViewById(R.id.iv_relCheckBarCode_imgQR);
        tvHelpBarCodeScanner = view.findViewById(R.id.tv_relCheckBarCode_help);

        // The status TextView and the web view are both taken from this one sheet. The lookup by
        // the same id in the reply branch therefore returns the same TextView as txtTestWeb, so
        // both branches write into one view.
        bsDialogResultValidationCardByCheckLink = new BottomSheetDialog(getContext());
        bsDialogResultValidationCardByCheckLink.setContentView(R.layout.bs_dialog_result_validation_digital_card_vaccine);
        txtTestWeb = bsDialogResultValidationCardByCheckLink.findViewById(R.id.tv_dialogResultValidationDigitCardVac_status);

        bottomSheetDialogBarCodeValidation = new BottomSheetDialog(view.getContext());
        bottomSheetDialogBarCodeValidation.setContentView(R.layout.bs_dialog_help_barcode_qr_validation_card);

        wvResultValidationDigitalCardVac = bsDialogResultValidationCardByCheckLink.findViewById(R.id.wv_dialogResultValidationDigitalCardVac_showResult);
        // setWebViews enables JavaScript again, along with DOM storage, before each load.
        wvResultValidationDigitalCardVac.getSettings().setJavaScriptEnabled(true);

    }

    private void setOnClickViews() {
        imgToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gravity.RIGHT opens the drawer from the right edge of the screen.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        imgToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet is built on each tap, unlike the barcode help sheet, which is built
                // once and reused.
                BottomSheetDialog dialogHelpGuideUser = new BottomSheetDialog(getContext());
                dialogHelpGuideUser.setContentView(R.layout.bs_dialog_help_guide_user);
                Button btnClose = dialogHelpGuideUser.findViewById(R.id.btn_dialogHelpHelpGuideUser_btnClose);
                dialogHelpGuideUser.show();
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogHelpGuideUser.dismiss();
                    }
                });
            }
        });
        tvHelpCheckLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(R.layout.bs_dialog_help_check_validation_card);
                Button btnClose = dialog.findViewById(R.id.btn_dialogHelpValidationCard_btnClose);
                dialog.show();
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        tvHelpBarCodeScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is reused, so this sets a fresh close listener on every tap, replacing
                // the one from the last show.
                Button btnDialogHelpBarCode = bottomSheetDialogBarCodeValidation.findViewById(R.id.btn_dialogHelpBarCodeValidationCard_btnClose);
                bottomSheetDialogBarCodeValidation.show();
                btnDialogHelpBarCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialogBarCodeValidation.dismiss();
                    }
                });
            }
        });

        btnSubmitCheckLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is taken exactly as typed, with no trimming, so a leading space makes
                // the prefix check below fail.
                userLinkDigitalCardVaccineCheckLink = edtCheckLink.getText().toString();
                // Empty input only shows an error on the field; no request is sent.
                if (userLinkDigitalCardVaccineCheckLink.isEmpty()) {
                    edtCheckLink.setError("لطفاً لینک کارت واکسن دیجیتال پیامک شده به شماره همراهتان را وارد کنید");
                }
                else if (userLinkDigitalCardVaccineCheckLink.equals("")) {
                    edtCheckLink.setError("این مغادیر قابل قبول نیست");
                }
                else {
                    // Input is accepted only if it starts with the fixed card-site address, so the
                    // page loaded below is on that host; anything else gets the invalid-input
                    // snackbar.
                    if (userLinkDigitalCardVaccineCheckLink.startsWith("https://vaccinecard.salamat.gov.ir/")) {
                        // The action's listener is empty, so tapping the action just closes the
                        // snackbar.
                        Snackbar.make(view, "در حال بررسی اطلاعات ...", Snackbar.LENGTH_LONG).setAction("لطفاً منتظر بمانید", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();

                        // Missing keys read as empty strings, and those empty values are still
                        // sent with the request.
                        sharedPreferences = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
                        userIdCheckLink = sharedPreferences.getString("uId", "");
                        userPhoneCheckLink = sharedPreferences.getString("userPhone", "");
                        userPassCheckLink = sharedPreferences.getString("userPass", "");
                        ConnectivityManager cm =
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Only a null active network blocks the request. A network that is
                        // connected but cannot reach the server still goes ahead, and its error
                        // arrives in onFailure.
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        if (activeNetwork == null) {
                            Snackbar.make(view, "لطفاً اینترنت خود را روشن کنید", Snackbar.LENGTH_INDEFINITE).setAction("بستن", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        } else
                            ApiClient.getClient().create(ApiService.class).CheckLinkDigitalCardVaccineUserForValidationCard(userIdCheckLink, userPhoneCheckLink, userPassCheckLink, userLinkDigitalCardVaccineCheckLink).enqueue(new Callback<ResponseBody>() {
                                // Retrofit on Android delivers this callback on the main thread,
                                // so the sheet and its views can be changed directly.
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // A reply that comes after the screen is gone has nothing
                                    // to show on.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    // An error status has no body; it is shown as a failure.
                                    if (response.body() == null) {
                                        // HttpException's message carries the HTTP status code and
                                        // reason, which the onFailure toast then shows.
                                        onFailure(call, new HttpException(response));
                                        return;
                                    }
                                    // Reset first, so that a failed read leaves null here instead
                                    // of the previous reply's text.
                                    resultValidationLink = null;
                                    try {
                                         // string() reads the whole body into memory and closes
                                         // it, so it can be read only once.
                                         resultValidationLink = response.body().string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Exact match against a fixed marker string from the server;
                                    // any other text, or null from a failed read, is treated as a
                                    // status message.
                                    if ("حله".equals(resultValidationLink)) {
                                        bsDialogResultValidationCardByCheckLink.show();
                                        // Both branches load the entered link into the web view;
                                        // the sheet is reused, so this one puts back the valid
                                        // text and its plain background after a pink reply.
                                        setWebViews(userLinkDigitalCardVaccineCheckLink);
                                        txtTestWeb.setText("کارت معتبر است");
                                        txtTestWeb.setBackground(null);

                                        // A close listener is set on every result, replacing the
                                        // one from the previous show of the same sheet.
                                        Button btnClose = bsDialogResultValidationCardByCheckLink.findViewById(R.id.btn_dialogResultValidationDigitalCardVac_btnClose);
                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                bsDialogResultValidationCardByCheckLink.dismiss();
                                            }
                                        });
                                    } else {
                                        bsDialogResultValidationCardByCheckLink.show();
                                        setWebViews(userLinkDigitalCardVaccineCheckLink);
                                        TextView tv = bsDialogResultValidationCardByCheckLink.findViewById(R.id.tv_dialogResultValidationDigitCardVac_status);
                                        // When the read failed, the value here is null, and
                                        // TextView shows null as empty text on the pink
                                        // background.
                                        tv.setText(resultValidationLink);
                                        tv.setBackgroundColor(getActivity().getResources().getColor(R.color.pink_100));

                                        Button btnClose = bsDialogResultValidationCardByCheckLink.findViewById(R.id.btn_dialogResultValidationDigitalCardVac_btnClose);
                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                bsDialogResultValidationCardByCheckLink.dismiss();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    if (getContext() == null) {
                                        return;
                                    }
                                    // t.toString() gives the exception class name followed by its
                                    // message, so the toast shows both.
                                    Toast.makeText(getContext(), "" + t.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    } else {
                        Snackbar.make(view, "متاسفانه اطلاعات وارد شده فاقد اعتبار است", Snackbar.LENGTH_LONG).setAction("بستن", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            }
        });

        imgBarCodeScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole body sits inside this check, so on devices below API 23 tapping the
                // icon does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((getContext().checkSelfPermission(Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED)) {
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // The scanner replaces this fragment in the activity's container. Adding
                        // to the back stack lets Back return here, where the "barCode" listener
                        // from onCreateView takes any text sent back.
                        transaction.replace(R.id.rel_mainA_fragmentContainer, new FragmentBarCodeScanner());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    else {
                        Snackbar.make(view, "شما هنوز مجوز دسترسی به دوربین را تایید نکرده اید", Snackbar.LENGTH_INDEFINITE)
                                .setAction("تایید", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The fragment's own requestPermissions is used, so the
                                        // result goes to this fragment. Granting does not open the
                                        // scanner; the user must tap the icon again.
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CAMERA_CODE);
                                    }
                                }).show();
                    }
                }
            }
        });

    }

    /**
     * Shows the wait dialog, turns on JavaScript and DOM storage, starts loading the url, and
     * installs a new WebViewClient, replacing the client from any earlier call on this shared web
     * view.
     */
    private void setWebViews(String url) {
        dialogWait.show();
        wvResultValidationDigitalCardVac.getSettings().setJavaScriptEnabled(true);
        wvResultValidationDigitalCardVac.getSettings().setDomStorageEnabled(true);
        wvResultValidationDigitalCardVac.loadUrl(url);
        wvResultValidationDigitalCardVac.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // evaluateJavascript hands the result back JSON-encoded: the HTML string
                    // arrives quoted and escaped, and an undefined result arrives as the literal
                    // null.
                    wvResultValidationDigitalCardVac.evaluateJavascript(
                            "document.getElementsByTagName('html')[0].innerHTML",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                    JsonReader reader = new JsonReader(new StringReader(value));
                                    // Must set lenient to parse single values
                                    reader.setLenient(true);

                                    try {
                                        // A null token ends handling here; only a string token is
                                        // unwrapped and converted.
                                        if (reader.peek() != JsonToken.NULL) {
                                            if (reader.peek() == JsonToken.STRING) {

                                                // The page HTML as a JSON string
                                                String html = reader.nextString();

                                                if (html != null) {
                                                    // Html.fromHtml turns the markup into styled text,
                                                    // and toString drops the styling to leave plain
                                                    // text.
                                                    String text = Html.fromHtml(html).toString();
                                                    dialogWait.dismiss();
                                                }
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            reader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    // evaluateJavascript returns at once, so this dismiss runs before
                    // onReceiveValue. The dismiss inside that callback then finds the dialog
                    // already closed.
                    dialogWait.dismiss();

                } else {
                    wvResultValidationDigitalCardVac.loadUrl("javascript:window.Android.get(document.getElementsByTagName('html')[0].innerHTML);");
                    dialogWait.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on any certificate error instead of going on, and the
                // wait dialog is closed here as well.
                handler.cancel();
                dialogWait.dismiss();
            }
        });
    }
}
