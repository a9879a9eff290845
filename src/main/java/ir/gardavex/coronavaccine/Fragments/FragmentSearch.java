/*
 * Looks up a digital vaccination card by national code and shows the result on a search screen.
 * onCreateView inflates the layout, setupViews binds the views and reads the stored phone number
 * from the "Account" preferences, and setOnClickBtnSearch attaches the click listeners. A valid
 * search calls setupResultSearch, which sends the phone and national code through Retrofit and
 * branches on flag fields in the reply. The card is either shown at once or, when the server asks
 * for it, only after a security code is sent in a bottom sheet and a second call succeeds.
 * setWebViews then loads the card link into a WebView.
 */
package ir.gardavex.coronavaccine.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.Models.SearchResultCardVacDigitModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.IOException;
import java.io.StringReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fragment for the search screen; every view field below is assigned in setupViews, and the
 * listeners read them, so the two setup calls must run in that order.
 */
public class FragmentSearch extends Fragment {


    //views
    View view;
    /**
     * Shows the card page named by the server's link; JavaScript is turned on in setupViews and
     * again in setWebViews.
     */
    WebView cvResultSearchImgLinkCVD;
    ImageView imgToolbarLogo, imgToolbarMenu, imgButtonSearchCard;
    EditText edtSearchCard, edtGetSecurityCode;
    TextView txtToolbarTitle, txtNoThings, cvResultSearchUserNameCVD, cvResultSearchUserNationalCodeCVD, cvResultSearchSupportAcceptCVD, cvResultSearchTitleCVD;
    Button btnCloseDialogSecurityCode, btnSendSecurityCode;
    DrawerLayout drawerLayout;
    ProgressBar cvResultSearchLoading;
    CardView cvResultSearchParent;

    //dialogs
    BottomSheetDialog bsDialogSecurityCode, bsDialogHelpGuide;
    /**
     * Modal wait dialog shown when a search is submitted; the reply handlers dismiss it before
     * showing the card, the security sheet or an error toast.
     */
    Dialog dialogWait;

    //other
    SharedPreferences sharedPreferences;
    /**
     * uPhone and uPass come from preferences and are "" when nothing was stored; searchResult
     * holds the national code of the last submitted search.
     */
    String uPhone, uPass, searchResult;
    /**
     * Reply of the first lookup; its flag fields decide which branch runs in setupResultSearch.
     */
    SearchResultCardVacDigitModel cardVacDigitModel;
    /**
     * Reply of the security-code call; it replaces the first reply as the source of the name,
     * national code and card link.
     */
    DigitalCardVaccineModel resultSearchDigitalCardVaccineVerifySecurityCodeModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_search, container, false);

        // Must come before setOnClickBtnSearch: the listeners call methods on fields that
        // setupViews assigns, and they would be null otherwise.
        setupViews();
        setOnClickBtnSearch();

        return view;
    }

    private void setupViews() {
        // Needs an attached activity; getActivity() would be null before attach. Missing keys fall
        // back to "", so a user with no stored phone sends an empty phone to the server.
        sharedPreferences = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        uPhone = sharedPreferences.getString("userPhone", "");
        uPass = sharedPreferences.getString("userPass", "");

        // The drawer belongs to the activity layout rather than this fragment's view, so it is
        // found through the activity.
        drawerLayout = getActivity().findViewById(R.id.drawer_main);
        imgToolbarMenu = view.findViewById(R.id.iv_toolbar_menu);
        imgToolbarLogo = view.findViewById(R.id.iv_toolbar_vacCard);
        imgToolbarLogo.setImageResource(R.drawable.ic_add_card_vac_48);
        txtToolbarTitle = view.findViewById(R.id.tv_toolbar_AppName);
        txtToolbarTitle.setText("استعلام");
        // Passing 0 for all four sides removes any drawables the shared toolbar layout put around
        // the title.
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        edtSearchCard = view.findViewById(R.id.edt_search_searchCardVac);
        imgButtonSearchCard = view.findViewById(R.id.iv_search_btnSearchCardVac);

        //dialog wait
        dialogWait = new Dialog(getContext());
        dialogWait.setContentView(R.layout.dialog_wait);

        //dialog security code
        bsDialogSecurityCode = new BottomSheetDialog(getContext());
        bsDialogSecurityCode.setContentView(R.layout.bs_dialog_search_get_security_code);
        // These lookups only work after setContentView above, because the sheet's views exist only
        // once its content is set.
        edtGetSecurityCode = bsDialogSecurityCode.findViewById(R.id.edt_dialogGetSecurityCode_edtGetCode);
        btnCloseDialogSecurityCode = bsDialogSecurityCode.findViewById(R.id.btn_dialogGetSecurityCode_btnClose);
        btnSendSecurityCode = bsDialogSecurityCode.findViewById(R.id.btn_dialogGetSecurityCode_btnSend);

        //result search code digital vaccine
        txtNoThings = view.findViewById(R.id.tv_search_cardVac_nothing);
        cvResultSearchParent = view.findViewById(R.id.cv_search_resultCardDigitVac);
        cvResultSearchTitleCVD = view.findViewById(R.id.tv_cvResultSearch_titleCVD);
        cvResultSearchUserNameCVD = view.findViewById(R.id.tv_cvResultSearch_userNameCVD);
        cvResultSearchUserNationalCodeCVD = view.findViewById(R.id.tv_cvResultSearch_userNationalCodeCVD);
        cvResultSearchSupportAcceptCVD = view.findViewById(R.id.tv_cvResultSearch_SupportAcceptCVD);
        cvResultSearchImgLinkCVD = view.findViewById(R.id.wv_cvResultSearch_imgLinkCVD);
        cvResultSearchImgLinkCVD.getSettings().setJavaScriptEnabled(true);
        cvResultSearchLoading = view.findViewById(R.id.pb_cvResultSearch_loading);

        //dialog help guide user
        bsDialogHelpGuide = new BottomSheetDialog(getContext());
        bsDialogHelpGuide.setContentView(R.layout.bs_dialog_search_help_guide_user);
    }

    private void setOnClickBtnSearch() {

        // Opens the drawer from the right edge, matching the right-to-left layout.
        imgToolbarMenu.setOnClickListener(v -> {
            drawerLayout.openDrawer(Gravity.RIGHT);
        });

        imgToolbarLogo.setOnClickListener(v -> {
            // The close listener is set again on each tap, which replaces the previous one instead
            // of adding another.
            Button btnDialogClose = bsDialogHelpGuide.findViewById(R.id.btn_fragmentSearch_dialogSearchHelpGuideUser_btnClose);

            bsDialogHelpGuide.show();

            btnDialogClose.setOnClickListener(view1 -> {
                bsDialogHelpGuide.dismiss();
            });
        });

        imgButtonSearchCard.setOnClickListener(v -> {
            // A null active network means no connection at all; a non-null one does not prove the
            // server can be reached.
            ConnectivityManager manager1 = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info1 = manager1.getActiveNetworkInfo();

            if (info1 == null) {
                Toast.makeText(getContext(), "لطفاً اینترنت خود را روشن کنید", Toast.LENGTH_SHORT).show();
            } else {
                // Checks run in order: empty input, then fewer than 10 characters. For example
                // "12345" (5 characters) is rejected, while any input of 10 or more characters
                // passes; this code checks neither an upper bound nor whether the characters are
                // digits.
                if (edtSearchCard.getText().toString().isEmpty()) {
                    edtSearchCard.setError("لطفاً کد ملی را وارد کنید");
                } else {
                    if (edtSearchCard.getText().length() < 10) {
                        edtSearchCard.setError("این  کد ملی معتبر نیست");
                    } else {
                        // Shown before the asynchronous call so the user cannot start a second
                        // search while waiting.
                        dialogWait.show();

                        searchResult = edtSearchCard.getText().toString();

                        // Sends the stored phone with the entered national code.
                        setupResultSearch(uPhone, searchResult);
                    }
                }
            }
        });

    }

    private void setupResultSearch(String uPhone, String uNationalCode) {
        // Repeats the connectivity check, because the connection may have dropped since the click
        // handler ran.
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo == null) {
            Toast.makeText(getContext(), "لطفاً اینترنت خود را روشن کنید", Toast.LENGTH_SHORT).show();
        } else {
            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // both callbacks back on it, so the views can be touched directly there.
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<SearchResultCardVacDigitModel> call = apiService.getSearchResultCardVaccineDigitalInApp(uPhone, uNationalCode);
            call.enqueue(new Callback<SearchResultCardVacDigitModel>() {
                @Override
                public void onResponse(Call<SearchResultCardVacDigitModel> call, Response<SearchResultCardVacDigitModel> response) {
                    // A reply that comes after the screen is gone has nothing to show on, and an
                    // error status has no body; it is handled as a failure.
                    if (getContext() == null) {
                        return;
                    }
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    txtNoThings.setVisibility(View.GONE);

                    cardVacDigitModel = response.body();

                    // The card is shown only when all three server flags equal "1", in this order.
                    // Any other value, or a missing flag, dismisses the wait dialog, hides the card
                    // and toasts the server message.
                    if ("1".equals(cardVacDigitModel.getNotRegisterNationalId())) {
                        if ("1".equals(cardVacDigitModel.getStatusPayment())) {
                            if ("1".equals(cardVacDigitModel.getSupportAccept())) {
                                // The security flag chooses the path: "1" asks the user for a
                                // security code before any card is shown, while any other value
                                // shows the first reply's card straight away.
                                if ("1".equals(cardVacDigitModel.getSecurityShow())) {
                                    // Dismissed before the sheet opens so the modal wait dialog
                                    // does not cover it.
                                    dialogWait.dismiss();

                                    //show dialog security code
                                    bsDialogSecurityCode.show();

                                    // Both sheet listeners are set again on each successful
                                    // search. This replaces the earlier lambdas, so Send always
                                    // uses the phone and national code of the latest search.
                                    btnCloseDialogSecurityCode.setOnClickListener(v1 -> {
                                        bsDialogSecurityCode.dismiss();
                                    });

                                    btnSendSecurityCode.setOnClickListener(v1 -> {
                                        ConnectivityManager manager1 = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo info1 = manager1.getActiveNetworkInfo();

                                        if (info1 == null) {
                                            Toast.makeText(getContext(), "لطفاً اینترنت خود را روشن کنید", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // An empty code gets one error, and a code longer than
                                            // 7 characters gets another: "1234567" is accepted,
                                            // "12345678" is rejected.
                                            String edtSecurityCodeText = edtGetSecurityCode.getText().toString();
                                            if (edtSecurityCodeText.isEmpty()) {
                                                edtGetSecurityCode.setError("لطفا\u0652 کد امنیتی را وارد کنید");
                                            } else {
                                                if (edtSecurityCodeText.equals("") || edtSecurityCodeText.length() > 7) {
                                                    edtGetSecurityCode.setError("مغادیر وارد شده معتبر نیست");
                                                } else {
                                                    ConnectivityManager manager2 = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                                    NetworkInfo info2 = manager2.getActiveNetworkInfo();

                                                    if (info2 == null) {
                                                        Toast.makeText(getContext(), "لطفاً اینترنت خود را روشن کنید", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        ApiService apiService1 = ApiClient.getClient().create(ApiService.class);
                                                        // The second call sends the phone and national code
                                                        // from the first search together with the entered
                                                        // security code.
                                                        Call<DigitalCardVaccineModel> call1 = apiService1.getSecurityCodeForShowDigitalCardVaccine(uPhone, uNationalCode, edtSecurityCodeText);
                                                        call1.enqueue(new Callback<DigitalCardVaccineModel>() {
                                                            @Override
                                                            public void onResponse(Call<DigitalCardVaccineModel> call, Response<DigitalCardVaccineModel> response) {
                                                                if (getContext() == null) {
                                                                    return;
                                                                }
                                                                // An error status or an empty body goes to
                                                                // onFailure, which toasts and leaves the sheet open
                                                                // for another try.
                                                                if (response.body() == null) {
                                                                    onFailure(call, new HttpException(response));
                                                                    return;
                                                                }
                                                                resultSearchDigitalCardVaccineVerifySecurityCodeModel = response.body();
                                                                cvResultSearchUserNameCVD.setText(resultSearchDigitalCardVaccineVerifySecurityCodeModel.getUserFullyName());
                                                                cvResultSearchUserNationalCodeCVD.setText(resultSearchDigitalCardVaccineVerifySecurityCodeModel.getUserNationalCode());
                                                                // Cleared so the field is empty the next time the
                                                                // sheet opens.
                                                                edtGetSecurityCode.getText().clear();

                                                                bsDialogSecurityCode.dismiss();

                                                                // Loads the card link from this second reply, not
                                                                // from the first lookup.
                                                                setWebViews(resultSearchDigitalCardVaccineVerifySecurityCodeModel.getUrlDigitalCardVaccineLink());

                                                                cvResultSearchParent.setVisibility(View.VISIBLE);

                                                                dialogWait.dismiss();
                                                            }

                                                            @Override
                                                            public void onFailure(Call<DigitalCardVaccineModel> call, Throwable t) {
                                                                if (getContext() == null) {
                                                                    return;
                                                                }
                                                                Toast.makeText(getContext(), "کد امنیتی اشتباه است", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    // With no security step, the name, national code and link come
                                    // straight from the first reply.
                                    cvResultSearchUserNameCVD.setText(cardVacDigitModel.getUserName());
                                    cvResultSearchUserNationalCodeCVD.setText(cardVacDigitModel.getNationalId());

                                    setWebViews(cardVacDigitModel.getLinkDigitalCardVaccine());

                                    cvResultSearchParent.setVisibility(View.VISIBLE);
                                    dialogWait.dismiss();
                                }
                            } else {
                                dialogWait.dismiss();
                                cvResultSearchParent.setVisibility(View.GONE);
                                // Concatenating "" turns a null message into the text "null"
                                // rather than passing null to the toast. The same pattern repeats
                                // in the two branches below.
                                Toast.makeText(getContext(), cardVacDigitModel.getMessage() + "", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dialogWait.dismiss();
                            cvResultSearchParent.setVisibility(View.GONE);
                            Toast.makeText(getContext(), cardVacDigitModel.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialogWait.dismiss();
                        cvResultSearchParent.setVisibility(View.GONE);
                        Toast.makeText(getContext(), cardVacDigitModel.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SearchResultCardVacDigitModel> call, Throwable t) {
                    if (getContext() == null) {
                        return;
                    }
                    dialogWait.dismiss();
                    cvResultSearchParent.setVisibility(View.GONE);
                    // Shows the throwable's class name and message; for an error status this is
                    // the HttpException built in onResponse.
                    Toast.makeText(getContext(), t.toString() + "", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows the spinner, turns on JavaScript and DOM storage, starts loading the url, and installs
     * a client that hides the spinner once the page finishes.
     */
    private void setWebViews(String url) {
        cvResultSearchLoading.setVisibility(View.VISIBLE);

        cvResultSearchImgLinkCVD.getSettings().setJavaScriptEnabled(true);
        cvResultSearchImgLinkCVD.getSettings().setDomStorageEnabled(true);

        //loadUrl
        cvResultSearchImgLinkCVD.loadUrl(url);

        cvResultSearchImgLinkCVD.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // evaluateJavascript exists only from API 19 (KITKAT), so older devices take the
                // javascript: URL branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The script's result arrives JSON-encoded, so a string comes back as a quoted
                    // JSON literal with escapes, and an undefined result arrives as null.
                    cvResultSearchImgLinkCVD.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // Lenient mode lets the reader accept a bare top-level string. A NULL
                            // token is skipped, and only a STRING token is unquoted and turned
                            // into plain text by Html.fromHtml.
                            JsonReader reader = new JsonReader(new StringReader(html));
                            reader.setLenient(true);
                            try {
                                if(reader.peek() != JsonToken.NULL) {
                                    if (reader.peek() == JsonToken.STRING) {
                                        String msg = reader.nextString();
                                        if (msg != null) {
                                            String result = Html.fromHtml(msg).toString();
                                            boolean isContainRefId = result.contains("RefID");
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // A parse error is only printed, and the spinner is still hidden
                                // below.
                                e.printStackTrace();
                            } finally {
                                // The reader is closed in finally so it is released whether or not
                                // parsing failed.
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Hidden right after the evaluation is started, without waiting for its
                    // callback.
                    cvResultSearchLoading.setVisibility(View.GONE);
                }
                else {
                    // Calls window.Android.get in the page with the page's HTML, then hides the
                    // spinner.
                    cvResultSearchImgLinkCVD.loadUrl("javascript:window.Android.get(document.getElementsByTagName('html')[0].innerHTML);");
                    cvResultSearchLoading.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView refuse pages whose certificate fails validation,
                // rather than proceeding to load them.
                handler.cancel();
            }
        });

    }


}
