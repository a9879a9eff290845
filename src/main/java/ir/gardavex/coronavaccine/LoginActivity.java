/*
 * Login screen that checks the phone and password typed in, then registers, logs in or recovers a
 * password through ApiService calls enqueued on the client from ApiClient. onCreate binds the
 * views and attaches the click handlers. If the starting intent carries extras, the login card is
 * hidden and FragmentBuyApp takes over the parent layout with those extras. A successful register,
 * or a login failure read as an inactive account, also hands the phone and password to
 * FragmentBuyApp under the keys uPhone and uPass, while a successful login stores the returned
 * profile in the Account preferences and switches to MainActivity. Password recovery runs in two
 * steps: the recovery sheet requests an SMS code for a phone number, and validRememberCodeDialog
 * opens only after the server confirms, then sends that same number with the code.
 */
package ir.gardavex.coronavaccine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.gardavex.coronavaccine.Fragments.FragmentBuyApp;
import ir.gardavex.coronavaccine.Models.ProfileAccountModel;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    CardView cvLoginBox;

    /**
     * The login fields come from the activity layout; the two recovery fields are rebound to a new
     * bottom sheet each time one opens, so they always refer to the latest sheet.
     */
    EditText edtPhoneNumber,edtPassword,edtValidCodeRememberPassword,edtRememberUserPhone;

    CheckBox chkRuleApp;

    TextView btnRuleApp, btnRememberPassword;

    Button btnRegister, btnLogin, btnValidCodeRememberPassword, btnRememberSend;

    BottomSheetDialog dialogRuleApp,dialogRememberPassword;

    /**
     * Reassigned for each fragment swap and committed right after its replace call.
     */
    FragmentTransaction transaction;

    boolean isCheckedRule;

    /**
     * RememberPhoneNumber is written by the recovery sheet and read later by
     * validRememberCodeDialog, so it has to be filled before a code is sent; acceptRule is the
     * checkbox state as text.
     */
    String userPhoneNumber, userPassword, acceptRule, RememberPhoneNumber, txtValidCodeRememberPassword;

    SharedPreferences sharedPreferences;
    /**
     * Holds the last login response; it is only read inside the success callback that sets it.
     */
    ProfileAccountModel accountModel;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, since findViewById looks views up in it.
        setContentView(R.layout.activity_login);


        // Views are bound before listeners are attached, because setOnClickViews calls methods on
        // those fields.
        setupViews();

        setOnClickViews();

        // MainActivity's activation button starts this screen with the stored phone and password
        if (getIntent().getExtras() != null) {
            // replace only swaps fragments in the container and leaves plain views in place, so
            // the card is hidden first to keep the form from showing next to the fragment.
            cvLoginBox.setVisibility(View.GONE);
            FragmentBuyApp buyApp = new FragmentBuyApp();
            // The intent extras go to the fragment unchanged as its arguments.
            buyApp.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.rel_LoginA_parent, buyApp).commit();
        }
    }


    private void setupViews() {
        cvLoginBox = findViewById(R.id.cv_LoginA_main);
        edtPhoneNumber = findViewById(R.id.edt_login_phoneNumber);
        edtPassword = findViewById(R.id.edt_login_password);
        chkRuleApp = findViewById(R.id.chb_login_ruleApp);
        btnRegister = findViewById(R.id.btn_login_register);
        btnLogin = findViewById(R.id.btn_login_login);
        btnRememberPassword = findViewById(R.id.tv_login_btnRemember);
        btnRuleApp = findViewById(R.id.tv_login_btnRuleApp);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_wait);

    }

    /**
     * Second step of recovery, called only after the server reports that the SMS was sent; each
     * call builds a fresh sheet, and the request relies on RememberPhoneNumber from the first
     * step.
     */
    final void validRememberCodeDialog() {
        BottomSheetDialog dialogValidRemember = new BottomSheetDialog(this);

        dialogValidRemember.setContentView(R.layout.bs_dialog_validremember_password);

        edtValidCodeRememberPassword = dialogValidRemember.findViewById(R.id.edt_dialogValidRemember_vCode);
        btnValidCodeRememberPassword = dialogValidRemember.findViewById(R.id.btn_dialogValidRemember_btnSend);

        dialogValidRemember.show();

        btnValidCodeRememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code stops here with a field error and no request is sent.
                if (edtValidCodeRememberPassword.getText().toString().isEmpty()) {
                    edtValidCodeRememberPassword.setError("لطفاً کد ارسال شده را وارد کنید");//Enter the code sent
                } else {
                    txtValidCodeRememberPassword = edtValidCodeRememberPassword.getText().toString();


                    // On Android, Retrofit runs the request off the main thread and delivers the
                    // callbacks on the main thread, so the toasts and dismiss calls below can
                    // touch views directly.
                    ApiClient.getClient().create(ApiService.class)
                            .SendValidCodeRemember(RememberPhoneNumber, txtValidCodeRememberPassword).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // An error status has no body; it is shown as a failure.
                            if (response.body() == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }

                            String result = null;
                            try {
                                result = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The match uses contains, so a body with OK anywhere in it counts as
                            // success; the sheet closes only then or on the second known server
                            // message, otherwise it stays open for another try.
                            if (result.contains("OK")) {

                                dialogValidRemember.dismiss();

                                Toast.makeText(LoginActivity.this, "رمز عبورتان برای شما ارسال شد", Toast.LENGTH_SHORT).show();//Your password has been sent to you
                            } else if (result.contains("اعتبار این کد تمام شده")){

                                dialogValidRemember.dismiss();
                                Toast.makeText(LoginActivity.this, ""+result , Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(LoginActivity.this, ""+result, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // The raw throwable text, class name included, is shown as is.
                            Toast.makeText(LoginActivity.this, ""+t.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void setOnClickViews() {


        btnRegister.setOnClickListener(view -> {
            // Any missing value, including an unchecked rules box, puts error marks on all three
            // inputs at once, even on those already filled.
            if (edtPhoneNumber.getText().toString().isEmpty() || edtPassword.getText().toString().isEmpty() || !chkRuleApp.isChecked()) {
                edtPhoneNumber.setError("لطفاْ شماره تلفن همراه خود را وارد کنید");
                edtPassword.setError("لطفاً رمز عبور خود را وارد کنید");
                chkRuleApp.setError("لطفاً تیک پذیرش را بزنید");
            } else {
                // Only a length of exactly 11 passes; for example 10 or 12 characters both get the
                // invalid-number error.
                if (edtPhoneNumber.getText().length() > 11 || edtPhoneNumber.getText().length() < 11) {
                    edtPhoneNumber.setError("شماره تلفن معتبر نیست");
                } else {
                        // A length of 5 or less is rejected, so the shortest accepted password has
                        // 6 characters, e.g. 12345 fails and 123456 passes.
                        if (edtPassword.getText().length() <= 5) {

                            edtPassword.setError("رمز عبور باید از 5 رقم بیشتر باشد");//The password must be more than 5 digits
                        } else {

                            userPhoneNumber = edtPhoneNumber.getText().toString();
                            userPassword = edtPassword.getText().toString();
                            isCheckedRule = chkRuleApp.isChecked();
                            // The box had to be checked to get here, so acceptRule is always the
                            // text true.
                            acceptRule = String.valueOf(isCheckedRule);


                            ApiClient.getClient().create(ApiService.class).Register(userPhoneNumber, userPassword, acceptRule).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // An error status has no body; it is shown as a failure.
                                    if (response.body() == null) {
                                        onFailure(call, new HttpException(response));
                                        return;
                                    }
                                    String messageRegister = null;
                                    try {
                                        messageRegister = response.body().string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Unlike the recovery calls, this needs the body to equal OK
                                    // exactly; a body such as OK followed by a newline goes to the
                                    // else branch and is only shown as a toast.
                                    if (messageRegister.equals("OK")) {
                                        Toast.makeText(LoginActivity.this, "تبریک ! عضویت شما موفقیت آمیز بود", Toast.LENGTH_SHORT).show();

                                        cvLoginBox.setVisibility(View.GONE);

                                        // The credentials just sent go to FragmentBuyApp under
                                        // uPhone and uPass, the same keys the inactive-account
                                        // path below uses.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("uPhone", userPhoneNumber);
                                        bundle.putString("uPass", userPassword);

                                        FragmentBuyApp buyApp = new FragmentBuyApp();
                                        buyApp.setArguments(bundle);

                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.rel_LoginA_parent, buyApp);
                                        transaction.commit();

                                    } else {
                                        Toast.makeText(LoginActivity.this, ""+messageRegister, Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    Toast.makeText(LoginActivity.this, ""+t.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                }
            }
        });

        btnLogin.setOnClickListener(view -> {

            // Login does not look at the rules checkbox; only the phone and password are required.
            if (edtPhoneNumber.getText().toString().isEmpty() || edtPassword.getText().toString().isEmpty()) {

                edtPhoneNumber.setError("لطفاْ شماره تلفن همراه خود را وارد کنید");
                edtPassword.setError("لطفاً رمز عبور خود را وارد کنید");
            } else {
                if (edtPhoneNumber.getText().length() > 11 || edtPhoneNumber.getText().length() < 11) {
                    edtPhoneNumber.setError("شماره تلفن معتبر نیست");
                } else if (edtPassword.getText().length() <= 5) {
                    edtPassword.setError("رمز عبور باید از 5 رقم بیشتر باشد");//The password must be more than 5 digits
                } else {

                    userPhoneNumber = edtPhoneNumber.getText().toString();
                    userPassword = edtPassword.getText().toString();


                    // This call parses the body into ProfileAccountModel instead of reading plain
                    // text, so an unexpected reply reaches onFailure rather than onResponse.
                    ApiClient.getClient().create(ApiService.class).Login(userPhoneNumber, userPassword).enqueue(new Callback<ProfileAccountModel>() {
                        @Override
                        public void onResponse(Call<ProfileAccountModel> call, Response<ProfileAccountModel> response) {
                                // An error status has no body; it is shown as a failure.
                                if (response.body() == null) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }

                                // Any non-null body is treated as a successful login; no field of
                                // the model is checked first.
                                accountModel = response.body();


                                Toast.makeText(LoginActivity.this, "ورود شما موفقیت آمیز بود", Toast.LENGTH_SHORT).show();

                                // Each profile value is stored under its own key in the private
                                // Account file, and update is set to the text true; apply updates
                                // the in-memory copy at once and writes to disk in the background.
                                sharedPreferences = getSharedPreferences("Account" , Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putString("uId", accountModel.getId());
                                editor.putString("uPic", accountModel.getImg());
                                editor.putString("userPhone", accountModel.getPhone());
                                editor.putString("userPass", accountModel.getPassword());
                                editor.putString("fullyName", accountModel.getFlName());
                                editor.putString("userName", accountModel.getUserName());
                                editor.putString("ruleAccept", accountModel.getRule());
                                editor.putString("dateRegister", accountModel.getDateR());
                                editor.putString("status", accountModel.getStatus());
                                editor.putString("update","true");
                                editor.apply();


                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack, so Back
                                // from MainActivity does not return here.
                                LoginActivity.this.finish();

                        }

                        @Override
                        public void onFailure(Call<ProfileAccountModel> call, Throwable t) {

                            // The failure is classified only by substrings of the throwable's
                            // text, which holds its class name and message; an HttpException made
                            // above for an empty body usually matches none of them and reaches the
                            // last branch.
                            String error = t.toString();

                            // Text containing Syntax is taken to mean an inactive account: a
                            // dialog offers activation, which opens FragmentBuyApp with the
                            // credentials typed in.
                            if (error.contains("Syntax")) {
                                Toast.makeText(LoginActivity.this, "لطفاً حساب کاربری خود را فعال کنید", Toast.LENGTH_SHORT).show();
                                final Dialog dialog2 = new Dialog(LoginActivity.this);
                                dialog2.setContentView(R.layout.dialog_commercials_msg);
                                TextView txtTitle = dialog2.findViewById(R.id.tv_dialogCom_title);
                                txtTitle.setText("هشدار");
                                TextView desc = dialog2.findViewById(R.id.tv_dialogCom_desc);
                                desc.setText("کاربر گرامی حساب کاربری شما غیر فعال است . لطفاً حساب کاربری خود را فعال کنید");//Your account is inactive
                                TextView btnDialog = dialog2.findViewById(R.id.tv_dialogCom_number);
                                btnDialog.setText("فعالسازی");//Activation
                                dialog2.show();
                                btnDialog.setOnClickListener(view1 -> {

                                    dialog2.dismiss();
                                    // Hidden for the same reason as in onCreate, before the
                                    // fragment fills rel_LoginA_parent.
                                    cvLoginBox.setVisibility(View.GONE);

                                        Bundle bundle = new Bundle();
                                        // These fields were set before the request, so they hold
                                        // the values of this attempt unless a later click has
                                        // already replaced them.
                                        bundle.putString("uPhone", userPhoneNumber);
                                        bundle.putString("uPass", userPassword);

                                        FragmentBuyApp buyApp = new FragmentBuyApp();
                                        buyApp.setArguments(bundle);
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.rel_LoginA_parent, buyApp);
                                        transaction.commit();
                                });

                            } else if (error.contains("Malformed")) {
                                Toast.makeText(LoginActivity.this, "نام کاربری و یا رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();

                            } else if (error.contains("Failed to connect")) {
                                Toast.makeText(LoginActivity.this, "اینترنت شما قطع است", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(LoginActivity.this, ""+ error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        });


        // A new sheet with the rules layout is built on every click; nothing inside it is wired
        // here.
        btnRuleApp.setOnClickListener(view -> {

            dialogRuleApp = new BottomSheetDialog(LoginActivity.this);
            dialogRuleApp.setContentView(R.layout.bs_dialog_rule);
            dialogRuleApp.show();
        });


        btnRememberPassword.setOnClickListener(view -> {

             // Each click builds a new sheet and rebinds edtRememberUserPhone and btnRememberSend
             // to it.
             dialogRememberPassword = new BottomSheetDialog(LoginActivity.this);
             dialogRememberPassword.setContentView(R.layout.bs_dialog_rememberpassword);

            edtRememberUserPhone = dialogRememberPassword.findViewById(R.id.edt_dialogRemember_uPhoneNumber);
            btnRememberSend = dialogRememberPassword.findViewById(R.id.btn_dialogRemember_btnSend);

            dialogRememberPassword.show();

            btnRememberSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only input shorter than 11 characters is refused here; 11 or more passes,
                    // unlike the exact-11 rule of the login form.
                    if (edtRememberUserPhone.getText().toString().isEmpty() || edtRememberUserPhone.getText().length() < 11) {
                        edtRememberUserPhone.setError("شماره تلفن معتبر نیست");

                    } else {
                        // Kept in a field because the later code request in
                        // validRememberCodeDialog sends this same number.
                        RememberPhoneNumber = edtRememberUserPhone.getText().toString();


                        ApiClient.getClient().create(ApiService.class).RememberPassword(RememberPhoneNumber).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // An error status has no body; it is shown as a failure.
                                if (response.body() == null) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }

                                String message = null;
                                try {
                                    message = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The code sheet opens only when the reply contains the expected
                                // confirmation text; any other reply is shown and this sheet stays
                                // open.
                                if (message.contains("پیامک ارسال شد")) {
                                    Toast.makeText(LoginActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                                    // Dismissing first means only the code sheet is visible once
                                    // it appears.
                                    dialogRememberPassword.dismiss();
                                    validRememberCodeDialog();
                                } else {
                                    Toast.makeText(LoginActivity.this, ""+message, Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(LoginActivity.this, ""+t.toString(), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                }
            });

        });
    }

}
