/*
 * Builds the user's account screen. onCreateView inflates the layout and then calls setupViews,
 * setUserInfo and setOnClickViews in that order, because the later two use the view fields the
 * first one fills. Six service rows each open ServiceActivity with a different "URL" extra, and
 * long-pressing a row fills one shared help sheet with that row's title and text. Two bottom-sheet
 * forms check their input and then make Retrofit calls that send the phone and password stored in
 * the "Account" preferences. Editing the profile updates those preferences and the header, and
 * exiting the account clears them and opens LoginActivity.
 */
package ir.gardavex.coronavaccine.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import ir.gardavex.coronavaccine.LoginActivity;
import ir.gardavex.coronavaccine.Models.ProfileItemModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;
import ir.gardavex.coronavaccine.ServiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, dialogs and form values are kept in fields because the anonymous click listeners and the
 * Retrofit callbacks read them long after onCreateView has returned.
 */
public class FragmentProfile extends Fragment {

    //region [ Defined Views ]
    DrawerLayout drawerLayout;
    /**
     * These toolbar views are found in this fragment's own layout, while drawerLayout comes from
     * the host activity.
     */
    ImageView imgToolbarMenu;
    ImageView imgToolbarDigitCard;
    TextView txtToolbarTitle;

    ImageView imgProfilePic;
    TextView txtUserName;
    TextView txtUserPhone;
    ImageButton btnExitAccount;
    ImageButton btnEditAccount;

    RelativeLayout btnTakeTurnVac;
    RelativeLayout btnAddVacCard;
    ImageView btnEducationAddNewCardVac;
    RelativeLayout btnAddVacCardPassenger;
    RelativeLayout btnAddVacCardCitizens;
    RelativeLayout btnDangerVaccine;
    RelativeLayout btnErrorVacCard;

    List<ProfileItemModel> models;
    RecyclerView rvItem;
    TextView btnServiceTitle;
    //endregion

    BottomSheetDialog dialogAddDigitalCardVaccine;
    /**
     * One help sheet is built in setupViews and shared by all six long-press handlers. Each
     * handler rewrites its title, text and close listener before the sheet is seen, so it always
     * shows the last row pressed.
     */
    BottomSheetDialog bsDialogHelpService;
    Button btnCloseDialogHelpService;
    TextView txtTitleDialogHelpService , txtDescDialogHelpService ;

    View view;

    /**
     * userPhone and userPass are read once in setUserInfo and sent as credentials with both server
     * calls. If the preferences lack these keys, they hold empty strings.
     */
    SharedPreferences sharedPreferences;
    String userPhone;
    String userPass;

    /**
     * These hold the digital-card form values captured when send is tapped, just before
     * insertDigitCardVaccineLinkInApp is called with them.
     */
    String uFNameCVD;
    String uNationalCodeCVD;
    String uPicLinkCVD;

    //region [ Edit Profile Info Vars ]
    BottomSheetDialog dialogEditAccount;
    /**
     * These hold the edit-form values captured when send is tapped. editUserInfo gets them as
     * parameters, and its callback uses those parameters rather than these fields.
     */
    String userFullyName;
    String userNationalCode;
    String userImgProfile;
    //endregion

    //region [ override Methods ]
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // setupViews must come first. setUserInfo writes into txtUserName and txtUserPhone, and
        // setOnClickViews attaches listeners to views, and both would find null fields without it.
        setupViews();
        setUserInfo();
        setOnClickViews();
        return view;
    }


    //endregion

    //region [ setupViews ]
    private void setupViews() {
        // The drawer is looked up in the activity, not in this fragment's view, so the host layout
        // must contain drawer_main or the menu click will fail on a null field.
        drawerLayout = getActivity().findViewById(R.id.drawer_main);

        imgToolbarMenu = view.findViewById(R.id.iv_toolbar_menu);
        imgToolbarDigitCard = view.findViewById(R.id.iv_toolbar_vacCard);
        txtToolbarTitle = view.findViewById(R.id.tv_toolbar_AppName);
        // The shared toolbar gets this screen's title, and passing 0 for all four drawable ids
        // removes any icon around the title.
        txtToolbarTitle.setText("حساب کاربری");
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        imgProfilePic = view.findViewById(R.id.iv_profile_pic);
        txtUserName = view.findViewById(R.id.tv_profile_userName);
        txtUserPhone = view.findViewById(R.id.tv_profile_userPhone);
        btnExitAccount = view.findViewById(R.id.ibtn_profile_btnExitAccount);
        btnEditAccount = view.findViewById(R.id.ibtn_profile_btnEditAccount);

        btnEducationAddNewCardVac = view.findViewById(R.id.iv_profile_education_CreateCardVac);

        btnServiceTitle = view.findViewById(R.id.tv_profile_serviceTitle);

        btnTakeTurnVac = view.findViewById(R.id.rel_rvItem_main);
        btnAddVacCard = view.findViewById(R.id.rel_rvItem_main2);
        btnAddVacCardPassenger = view.findViewById(R.id.rel_rvItem_main3);
        btnAddVacCardCitizens = view.findViewById(R.id.rel_rvItem_main4);
        btnDangerVaccine = view.findViewById(R.id.rel_rvItem_main5);
        btnErrorVacCard = view.findViewById(R.id.rel_rvItem_main6);

        models = new ArrayList<>();

        rvItem = view.findViewById(R.id.rv_profile_rvItem);
        // The list runs vertically and top to bottom, since the last argument (reverseLayout) is
        // false.
        rvItem.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        // The help sheet is created and inflated once here, so the title, description and
        // close-button fields found below stay valid for every later long press.
        bsDialogHelpService=new BottomSheetDialog(getContext());
        bsDialogHelpService.setContentView(R.layout.bs_dialog_profile_help_service);
        txtTitleDialogHelpService = bsDialogHelpService.findViewById(R.id.tv_dialogProfileHelpService_title);
        txtDescDialogHelpService = bsDialogHelpService.findViewById(R.id.tv_dialogProfileHelpService_desc);
        btnCloseDialogHelpService=bsDialogHelpService.findViewById(R.id.btn_dialogProfileHelpService_btnClose);
    }
    //endregion

    //region [ setUserInfo ]
    private void setUserInfo() {
        // setUserInfo uses the same "Account" file and keys that the exit handler clears and that
        // editUserInfo's success branch writes to.
        sharedPreferences = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        userPhone = sharedPreferences.getString("userPhone", "");
        userPass = sharedPreferences.getString("userPass", "");
        // The name comes from "fullyName", the key editUserInfo updates, so the header shows the
        // latest name saved after an edit.
        txtUserName.setText(sharedPreferences.getString("fullyName", ""));
        txtUserPhone.setText(userPhone);
    }
    //endregion

    //region [ setOnClickViews ]
    private void setOnClickViews() {
        imgToolbarMenu.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gravity.RIGHT opens the drawer attached to the right edge. DrawerLayout throws
                // if it has no drawer with that gravity.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        imgToolbarDigitCard.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //region [ dialog add digit card Vac ]
                dialogAddDigitalCardVaccine = new BottomSheetDialog(getContext());
                // A new sheet is made on every tap and stored in the field, so the later success
                // callback dismisses the most recently opened form.
                dialogAddDigitalCardVaccine.setContentView(R.layout.bs_dialog_add_digital_card);

                EditText edtUserName = dialogAddDigitalCardVaccine.findViewById(R.id.edt_dialogDigitalCard_fullyName);
                EditText edtUserNationalCode = dialogAddDigitalCardVaccine.findViewById(R.id.edt_dialogDigitalCard_nationalCode);
                EditText edtUserImgCardUrl = dialogAddDigitalCardVaccine.findViewById(R.id.edt_dialogDigitalCard_imgCardLink);
                Button btnSend = dialogAddDigitalCardVaccine.findViewById(R.id.btn_dialogDigitalCard_btnSend);
                Button btnCancel = dialogAddDigitalCardVaccine.findViewById(R.id.btn_dialogDigitalCard_btnCancel);

                TextView tvOpenBoxWarring = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_openOption);
                TextView tvBoxWarring1 = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_guide);
                TextView tvBoxWarring2 = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_notice);
                TextView tvBoxWarring3 = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_notice1);
                TextView tvBoxWarring4 = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_payment);
                TextView tvCloseBoxWarring = dialogAddDigitalCardVaccine.findViewById(R.id.tv_dialogDigitalCard_closeOption);

                // Showing the sheet before attaching listeners causes no trouble, because the rest
                // of this handler runs on the main thread before any touch on the sheet can be
                // handled.
                dialogAddDigitalCardVaccine.show();
                //region [ tvOpenBoxDanger ]
                View.OnClickListener openWarringListener;
                // Tapping the open link shows the four notice texts and the close link and hides
                // itself. The close listener below undoes exactly this, so only one of the two
                // links is ever visible.
                tvOpenBoxWarring.setOnClickListener(openWarringListener= new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvBoxWarring1.setVisibility(View.VISIBLE);
                        tvBoxWarring2.setVisibility(View.VISIBLE);
                        tvBoxWarring3.setVisibility(View.VISIBLE);
                        tvBoxWarring4.setVisibility(View.VISIBLE);
                        tvCloseBoxWarring.setVisibility(View.VISIBLE);

                        tvOpenBoxWarring.setVisibility(View.GONE);
                    }
                });
                //endregion
                //region [ tvCloseBoxDanger ]
                tvCloseBoxWarring.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvOpenBoxWarring.setVisibility(View.VISIBLE);
                        tvBoxWarring1.setVisibility(View.GONE);
                        tvBoxWarring2.setVisibility(View.GONE);
                        tvBoxWarring3.setVisibility(View.GONE);
                        tvBoxWarring4.setVisibility(View.GONE);
                        tvCloseBoxWarring.setVisibility(View.GONE);
                    }
                });
                //endregion
                //region [ btnSendDigitalCard ]
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three fields must be non-empty, and the national code 10 characters
                        // or more, before the request is sent.
                        if (!edtUserName.getText().toString().isEmpty() && !(edtUserNationalCode.getText().length() < 10)
                                && !edtUserImgCardUrl.getText().toString().isEmpty()) {
                            // The values are copied into fields and then passed to an asynchronous
                            // request. The sheet stays open until the server answers with "OK".
                            uFNameCVD = edtUserName.getText().toString();
                            uNationalCodeCVD = edtUserNationalCode.getText().toString();
                            uPicLinkCVD = edtUserImgCardUrl.getText().toString();
                            insertDigitCardVaccineLinkInApp(userPhone, userPass, uFNameCVD, uNationalCodeCVD, uPicLinkCVD);

                        } else {
                            // Each of the three fields gets its message whichever check failed.
                            // For example, a filled name, the code "123" and a filled link still
                            // show errors on all three, and the code's message is then replaced
                            // just below.
                            edtUserName.setError("لطفاً نام ونام خانوادگی را وارد کنید");
                            edtUserNationalCode.setError("لطفاً کد ملی خود را وارد کنید");
                            edtUserImgCardUrl.setError("لطفاً لینک کارت واکسن دیجیتال پیامک شده به شماره موبایلتان را وارد کنید");

                            // It replaces the generic national code error with the invalid-code
                            // message for codes shorter than 10 characters.
                            if (edtUserNationalCode.getText().length() < 10)
                                edtUserNationalCode.setError("این کد ملی معتبر نیست");
                        }

                    }
                });
                //endregion
                //region [ btnCloseDigitalCard ]
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling only dismisses the sheet. Nothing entered is kept, because
                        // the next toolbar tap builds a new sheet.
                        dialogAddDigitalCardVaccine.dismiss();
                    }
                });
                //endregion
            }
                //endregion
        });
        btnEditAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //region [ dialog Edit Account profile ]
                dialogEditAccount = new BottomSheetDialog(getContext());
                // As with the card form, a new edit sheet is built per tap, and editUserInfo's
                // callback dismisses whichever one the field holds at that moment.
                dialogEditAccount.setContentView(R.layout.bs_dialog_edit_profile);

                EditText edtFullyName = dialogEditAccount.findViewById(R.id.edt_dialogEdit_fullyName);
                EditText edtNationalCode = dialogEditAccount.findViewById(R.id.edt_dialogEdit_nationalCode);
                EditText edtImgLink = dialogEditAccount.findViewById(R.id.edt_dialogEdit_imgProfile);
                Button btnCancel = dialogEditAccount.findViewById(R.id.btn_dialogEdit_btnCancel);
                Button btnSend = dialogEditAccount.findViewById(R.id.btn_dialogEdit_btnSend);

                dialogEditAccount.show();

                //region [ click on btnCancel ]
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogEditAccount.dismiss();
                    }
                });
                //endregion

                //region [ click on btnSend ]
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The name and code are checked in two stages, and the image link is
                        // optional. If either the name or the code is empty, the outer else marks
                        // both. A filled name with the code "12345" reaches the inner else and
                        // shows only the invalid-code error.
                        if (!edtFullyName.getText().toString().isEmpty() && !edtNationalCode.getText().toString().isEmpty()) {
                            // The equals("") test repeats what the outer condition already holds,
                            // so in practice only the length check of 10 or more decides this
                            // branch.
                            if (!(edtNationalCode.getText().length() < 10) && !edtNationalCode.getText().toString().equals("")) {
                                userFullyName = edtFullyName.getText().toString();
                                userNationalCode = edtNationalCode.getText().toString();
                                userImgProfile = edtImgLink.getText().toString();
                                // The dialog stays open while the request runs, and editUserInfo
                                // dismisses it only after a success reply.
                                editUserInfo(userPhone, userPass, userFullyName, userNationalCode, userImgProfile);
                            } else
                                edtNationalCode.setError("این کد ملی معتبر نیست");
                        } else {
                            edtFullyName.setError("لطفاً نام و نام خانوادگی خود را وارد کنید");
                            edtNationalCode.setError("لطفاً کد ملی خود را وارد کنید");
                        }

                    }
                });
            }
        });
        //endregion
        //endregion
        //region [ exitAccount]
        btnExitAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit prompt is a plain Dialog with three controls. Close and cancel only
                // dismiss it, and only the exit control changes any state.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_exit_account);

                TextView btnCancel = dialog.findViewById(R.id.tv_dialogExit_btnCancel);
                TextView btnExit = dialog.findViewById(R.id.tv_dialogExit_btnExit);
                ImageView btnClose = dialog.findViewById(R.id.iv_dialogExit_btnClose);

                dialog.show();

                //region [ click on btnClose ]
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                //endregion
                //region [ click on btnCancel ]
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();


                    }
                });
                //endregion
                //region [ click on btnExit ]
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // clear removes every key in "Account", including the phone and password
                        // used by both server calls. apply updates the in-memory preferences at
                        // once and writes them to disk in the background.
                        sharedPreferences = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();

                        // After the cleared preferences, the login screen is started before the
                        // host activity finishes.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host activity removes this screen from the back stack, so
                        // Back from the login screen does not return to the account view.
                        getActivity().finish();

                        Toast.makeText(getActivity(), "خروج موفقیت آمیز بود", Toast.LENGTH_SHORT).show();


                    }
                });
                //endregion

            }
        });
        //endregion
        //region [ click on btnVaccine Education ]
        btnEducationAddNewCardVac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The education dialog is a fixed layout with one close control, and it is
                // recreated on every tap.
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.dialog_profile_social_box);
                TextView btnCloseSocialBox = dialog.findViewById(R.id.btn_dialogSocialBox_btnCloseDialogSocialBox);

                dialog.show();


                //region [ click on btnCloseSocialBox ]
                btnCloseSocialBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();


                    }
                });
                //endregion

            }
        });
        //endregion

        //region [ click on btnServiceTitle ]
        btnServiceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LENGTH_INDEFINITE keeps the message up until it is dismissed. The action has an
                // empty listener because tapping a Snackbar action dismisses the bar on its own.
                Snackbar.make(view, "بزودی خدمات بیشتری افزوده میشود", Snackbar.LENGTH_INDEFINITE)
                        .setAction("بستن", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();

            }
        });
        //endregion

        //region [ click on btnTakeTurnVac ]
        btnTakeTurnVac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                // All six service rows follow this pattern, a wait toast followed by
                // ServiceActivity with a "URL" extra. The rows differ only in the address they
                // pass.
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://vaccine.salamat.gov.ir/");

                startActivity(intent);

            }
        });
        //endregion
        //region [ click on btnAddVacCard ]
        btnAddVacCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://vcr.salamat.gov.ir/fa");

                startActivity(intent);
            }
        });
        //endregion
        //region [ click on btnAddVacCardPassenger ]
        btnAddVacCardPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://vcr.salamat.gov.ir/");

                startActivity(intent);

            }
        });
        //endregion
        //region [ click on btnAddVacCardCitizens ]
        btnAddVacCardCitizens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://vcr.salamat.gov.ir/?n=1");

                startActivity(intent);

            }
        });
        //endregion
        //region [ click on btnDangerVaccine ]
        btnDangerVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://vaccine.salamat.gov.ir/login?type=102");

                startActivity(intent);

            }
        });
        //endregion
        //region [ click on btnErrorVacCard ]
        btnErrorVacCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "لطفاً منتظربمانید ...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra("URL", "https://issue.salamat.gov.ir/");

                startActivity(intent);

            }
        });
        //endregion
        //region [ long click btnTakeTurnVac ]
        btnTakeTurnVac.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The sheet is shown before its texts are set. This is harmless because the texts
                // change on the same main-thread pass, before the sheet is drawn.
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش نوبت گیری واکسن");
                txtDescDialogHelpService.setText("این بخش برای گرفتن نوبت واکسن است");
                // setOnClickListener replaces any earlier listener, so re-attaching the close
                // handler on every long press still leaves exactly one handler on the button.
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                // Returning true consumes the long press, so lifting the finger does not also click
                // the row and open its service page under the help sheet.
                return true;
            }
        });

        // This uses the same shared-sheet pattern as above, and only the title and description
        // strings differ.
        btnAddVacCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش دریافت آنلاین کارت واکسن دیجیتال فارسی");
                txtDescDialogHelpService.setText("این بخش مخصوص هموطنان عزیزمان می باشد که قصد گرفتن کارت واکسن دیجیتال خود را کرده اند. (برای گرفتن کارت واکسن دیجیتال حداقل یک دوز واکسن باید تزریق کرده باشید) لازم به ذکر است کارتی که از این بخش دریافت می کنید فقط  برای ارکان و سازمان های دولتی و خصوصی که در داخل کشور می باشند کاربرد دارد. درضمن این گزینه فقط فقط برای ایرانیان داخل کشور مفید می باشد. ");
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                return true;
            }
        });

        btnAddVacCardPassenger.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش دریافت آنلاین کارت واکسن دیجیتال انگلیسی/مسافرتی/خارجی");
                txtDescDialogHelpService.setText("این بخش مخصوص ایرانیان عزیزمان می باشد که قصد مسافرت به خارج از کشور را دارند. لازم به ذکر است که کارت واکسن انگلیسی ، خارجی ، مسافرتی  همه این ها یک معنی دارند. و به کارت واکسن دیجیتالی که به زبان انگلیسی است اشاره دارد. این کارت برای ایرانیانی که قصد خروج از کشور را دارند مفید است و باید حتماً دوهفته قبل از رفتن به مسافرت اقدام به ثبت درخواست بکنند.");
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                return true;
            }
        });

        // The citizens row also reuses the shared sheet, and the value it returns consumes the
        // long press in the same way.
        btnAddVacCardCitizens.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش دریافت آنلاین کارت واکسن دیجیتال اتباع");
                txtDescDialogHelpService.setText("این بخش مخصوص اتباع خارجی می باشد که در ایران ساکن هستند و قصد گرفتن کارت واکسن دیجیتال خود را کرده اند. کارتی که از این بخش دریافت میکنید فقط برای داخل کشور کاربردی می باشد و مخصوص اتباع می باشد که در ایران زندگی می کنند.");
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                return true;
            }
        });

        btnDangerVaccine.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش ثبت آنلاین عوارض واکسن");
                txtDescDialogHelpService.setText("این بخش مخصوص افرادی می باشد که عارضی ناشی از واکسن بعد از تزریق آن در بدن افراد اتفاق افتاده است");
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                return true;
            }
        });
        // The last row closes the set of six long-press handlers. Each one returns true, so none
        // of them also triggers the row's normal click.
        btnErrorVacCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bsDialogHelpService.show();
                txtTitleDialogHelpService.setText("آموزش ثبت آنلاین مغایرت کارت واکسن");
                txtDescDialogHelpService.setText("این بخش مخصوص افرادی می باشد که اطلاعات کارت واکسن دیجیتال شان با اطلاعات شخصی شان یکسان نیست و فرق دارد");
                btnCloseDialogHelpService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogHelpService.dismiss();
                    }
                });
                return true;
            }
        });
        //endregion
    }
    //endregion
    //region [ editUserInfo ]
    private void editUserInfo(String userPhone, String userPass, String userFullyName, String userNationalCode, String userImgProfile) {
        // A service instance is created for each request from ApiClient's client. The request and
        // its callback run independently of the dialog that started them.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The parameters hide the fields with the same names, so the callback below uses the
        // values captured at send time.
        Call<ResponseBody> call = apiService.Edit(userPhone, userPass, userFullyName, userNationalCode, userImgProfile);
        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread,
        // which is why they can touch views and show toasts directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that comes after the screen is gone has nothing to show on.
                if (getContext() == null) {
                    return;
                }
                // The body can be read only once. If it is null, or reading it throws, editResult
                // stays null, and the else branch then shows the text "null".
                String editResult = null;
                try {
                    if (response.body() != null)
                        editResult = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Success is recognised by the server's reply containing a fixed success message.
                // Any other text, or no text, is shown to the user as it came in.
                if (editResult != null && editResult.contains("ویرایش با موفقیت انجام شد")) {
                    Toast.makeText(getContext(), editResult + "", Toast.LENGTH_SHORT).show();

                    //region [ save user info to sharedPreferences ]
                    sharedPreferences = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fullyName", userFullyName);
                    // The national code is saved under the "userName" key, not under a key named
                    // after the code.
                    editor.putString("userName", userNationalCode);
                    editor.apply();
                    //endregion
                    //region [ show user info ]
                    txtUserName.setText(userFullyName);
                    // An empty image link leaves both the stored "uPic" value and the shown
                    // picture unchanged. Only a non-empty link is saved and loaded.
                    if (!userImgProfile.isEmpty()) {
                        editor.putString("uPic", userImgProfile);
                        editor.apply();
                        // Picasso loads the image asynchronously into imgProfilePic and replaces
                        // it when the download completes.
                        Picasso.with(getContext()).load(Uri.parse(userImgProfile)).into(imgProfilePic);
                    }
                    //endregion
                    dialogEditAccount.dismiss();
                } else
                    Toast.makeText(getContext(), editResult + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                // The failure text is the throwable's toString, which shows its class name and
                // message to the user.
                Toast.makeText(getContext(), t.toString() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion
    //region [ insertDigitCardVaccine Link In App ]
    private void insertDigitCardVaccineLinkInApp(String userPhone, String userPass, String uFNameCVD, String uNationalIdCVD, String uImgLinkCVD) {
        // This builds the request the same way editUserInfo does, but sends the digital-card
        // values with the stored credentials.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody> call = apiService.AddCardVaccineDigitalInApp(userPhone, userPass, uFNameCVD, uNationalIdCVD, uImgLinkCVD);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that comes after the screen is gone has nothing to show on.
                if (getContext() == null) {
                    return;
                }
                String addCardVacCodeResult = null;
                try {
                    if (response.body() != null)
                        addCardVacCodeResult = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only an exact "OK" counts as success. A reply such as "OK" followed by a
                // newline, or a null body, goes to the else branch and is shown as it came in.
                if ("OK".equals(addCardVacCodeResult)) {
                    Toast.makeText(getContext(), "لطفاً منتظر بمانید ...", Toast.LENGTH_SHORT).show();
                    // The form is dismissed before the next screen opens, so Back from
                    // ServiceActivity returns to the account view without the sheet.
                    dialogAddDigitalCardVaccine.dismiss();

                    Intent intent = new Intent(getActivity(), ServiceActivity.class);
                    // Unlike the service rows, this passes "1" instead of a web address as "URL",
                    // and sends the entered national code in the "Index" extra.
                    intent.putExtra("URL", "1");
                    intent.putExtra("Index", uNationalIdCVD);
                    startActivity(intent);
                } else
                    Toast.makeText(getContext(), addCardVacCodeResult + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                // The failure branch matches editUserInfo's: it returns if the fragment is
                // detached, and otherwise shows the throwable's text in a short toast.
                Toast.makeText(getContext(), t.toString() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion
}
