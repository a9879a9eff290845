/*
 * Runs account activation through a payment page in a WebView, then reports the result to the
 * server. onCreateView reads the two arguments and calls setWebViews. setWebViews loads the page,
 * and after each finished page it pulls the HTML through JavaScript. When the plain text of that
 * HTML holds "RefID", sendPayInfo posts it together with the phone and password. The reply either
 * ends the fragment or fills the status view.
 */
package ir.gardavex.coronavaccine.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account activation, shown in LoginActivity with the "uPhone" and "uPass" arguments. The
 * registration fee is paid on the payment page; once the page's text holds "RefID" it is sent
 * with SendPayInfo, and the account works when the server answers "OK".
 */
public class FragmentBuyApp extends Fragment {

    View view;
    TextView txtStatus;
    WebView wvPayment;
    String uPhone, uPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_app, container, false);
        // getArguments() must be set before the view is created, or this call throws; a missing
        // key only leaves the field null.
        uPhone = getArguments().getString("uPhone");
        uPass = getArguments().getString("uPass");
        txtStatus = view.findViewById(R.id.tv_buyApp_status);
        wvPayment = view.findViewById(R.id.wv_buyApp_payment);

        setWebViews();

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViews() {
        // JavaScript must be on, or evaluateJavascript below returns nothing useful.
        wvPayment.getSettings().setJavaScriptEnabled(true);
        wvPayment.getSettings().setDomStorageEnabled(true);
        wvPayment.loadUrl("https://vendor.example/CoronaVaccine/payment/activeAccount/request.php");
        // onPageFinished fires for every page the WebView finishes, so each page the payment flow
        // reaches gets checked.
        wvPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's HTML comes back as a JSON string value
                wvPayment.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML", html -> {
                    // evaluateJavascript hands back a JSON-encoded value with quotes and escapes,
                    // so Gson turns it back into raw HTML. A JSON null decodes to null, and the
                    // next line makes that empty text.
                    String page = new Gson().fromJson(html, String.class);
                    // Html.fromHtml drops the tags, so "<b>RefID</b>: 777" becomes "RefID: 777"
                    // and the match below works on visible text.
                    String text = page == null ? "" : Html.fromHtml(page).toString();
                    // The whole page text, not just the id, is sent. A later page that also
                    // contains RefID sends again.
                    if (text.contains("RefID")) {
                        sendPayInfo(text);
                    }
                });
            }
        });
    }

    private void sendPayInfo(String refId) {
        // A new Retrofit is built for each call. ApiClient posts callbacks on the main thread, so
        // the views below can be touched directly.
        ApiClient.getClient().create(ApiService.class).SendPayInfo(uPhone, uPass, refId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that comes after the screen is gone has nothing to show on.
                if (getContext() == null) {
                    return;
                }
                // result stays null when there is no body or reading it fails; then the check
                // below fails and the status view shows "null".
                String result = null;
                try {
                    if (response.body() != null)
                        result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only the exact body "OK" counts; "OK\n" falls to the else branch.
                if ("OK".equals(result)) {
                    Toast.makeText(getContext(), "حساب کاربری شما فعال شد ، لطفاً وارد شوید", Toast.LENGTH_SHORT).show();//Your account is active, please log in
                    // getActivity() is non-null here because getContext() was checked above. The
                    // login card is shown again before this fragment removes itself.
                    getActivity().findViewById(R.id.cv_LoginA_main).setVisibility(View.VISIBLE);
                    getParentFragmentManager().beginTransaction().remove(FragmentBuyApp.this).commit();
                } else {
                    txtStatus.setText(result + "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                // The toast shows the throwable's class and message, for example a refused
                // connection.
                Toast.makeText(getContext(), "" + t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
