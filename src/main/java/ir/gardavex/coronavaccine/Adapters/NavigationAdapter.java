/*
 * Builds the rows of a navigation menu, and each row's click acts according to its model's numeric
 * id: it shows a dialog or bottom sheet, opens a web address, starts a share chooser or activity,
 * or toasts the build's version. Creating a row holder builds every dialog and also starts an
 * asynchronous request for the user's digital vaccine cards. That request uses credentials read
 * from the "Account" preferences, and its result either fills the card bottom sheet or reveals its
 * empty-state text. The update item starts a second request that reuses those credentials plus the
 * build's version name, then rewrites the update dialog's texts and download button from the
 * returned message. The dialogs, their child views and the credentials live in fields shared by
 * holder creation, click handlers and network callbacks.
 */
package ir.gardavex.coronavaccine.Adapters;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.gardavex.coronavaccine.BuildConfig;
import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.Models.NavigationModel;
import ir.gardavex.coronavaccine.Models.NewVersionUpdateAppModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;
import ir.gardavex.coronavaccine.ServiceActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {

    private Context context;
    private List<NavigationModel> models;
    /**
     * Created in setupView and reused by the click handlers, so each click reopens the same dialog
     * instance rather than a new one.
     */
    Dialog dialogContact , dialogAboutApp , dialogUpdateApp ;
    BottomSheetDialog dialogListCardVacDigit ;

    SharedPreferences sharedPreferences ;
    /**
     * Filled from preferences in setRecyclerListCardVacDigit and later reused by checkVersionApp;
     * a missing key leaves an empty string, which is sent as is.
     */
    String uPhone , uPass ;
    /**
     * Views inside the update dialog and the card sheet, kept as fields so the asynchronous
     * callbacks can write to them after the request returns.
     */
    TextView txtNoResult ,btnNewVersionDownload , txtResultCheckNewVersion , txtVersionAppInstalled;
    /**
     * Starts as an empty list in setupView and is replaced by the response body, which may be
     * null.
     */
    List<DigitalCardVaccineModel>digitCardVAcModels;
    RecyclerView rvListCardVacDigitInApp ;

    /**
     * Sent to the server by checkVersionApp and shown by the version item's toast.
     */
    String versionName=BuildConfig.VERSION_NAME;

    /**
     * The list is kept by reference, so getItemCount and binding read whatever that list holds at
     * the time.
     */
    public NavigationAdapter(Context context, List<NavigationModel> models) {
        this.context = context;
        this.models = models;

    }

    @NonNull
    @Override
    public NavigationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.recycler_navgaitonr_menu_main, parent, false);

        // Must run before setRecyclerListCardVacDigit, since that request's callback writes to
        // txtNoResult and rvListCardVacDigitInApp, which are only assigned here.
        setupView();
        setRecyclerListCardVacDigit();
        return new NavigationViewHolder(view);
    }

    private void setupView() {
        // Each dialog gets its content view first, because findViewById on a Dialog searches only
        // the content that has been set.
        dialogContact = new Dialog(context);
        dialogContact.setContentView(R.layout.dialog_contact_navigation_menu);

        dialogAboutApp = new Dialog(context);
        dialogAboutApp.setContentView(R.layout.dialog_about_app_navigation_menu);

        dialogUpdateApp = new Dialog(context);
        dialogUpdateApp.setContentView(R.layout.dialog_update_app_navigation_menu);
        btnNewVersionDownload = dialogUpdateApp.findViewById(R.id.tv_dialogUpdateApp_DownloadNewVersion);
        txtResultCheckNewVersion = dialogUpdateApp.findViewById(R.id.tv_dialogUpdateApp_desc1);
        txtVersionAppInstalled = dialogUpdateApp.findViewById(R.id.tv_dialogUpdateApp_versionNameNow);


        dialogListCardVacDigit = new BottomSheetDialog(context);
        dialogListCardVacDigit.setContentView(R.layout.bs_dialog_list_cardvac_profile);
        txtNoResult =dialogListCardVacDigit.findViewById(R.id.tv_bsDialog_ListCardVac_noResult);
        digitCardVAcModels = new ArrayList<>();
        rvListCardVacDigitInApp = dialogListCardVacDigit.findViewById(R.id.rv_bsDialog_ListCardVac_ListItem);
        // A vertical, non-reversed layout manager is attached up front so the sheet's list can
        // render as soon as the card callback sets its adapter.
        rvListCardVacDigitInApp.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));

    }

    @Override
    public void onBindViewHolder(@NonNull NavigationViewHolder holder, int position) {

        // Declared final so the anonymous click listener below can capture it.
        final NavigationModel model = models.get(position);

        holder.icon.setImageResource(model.getDrawable());
        holder.txtTitle.setText(model.getTitle());

        // Binding sets a fresh listener each time, so a recycled row replaces the handler of its
        // previous model.
        holder.relParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //********* IF USER ON CLICKED ITEM CONTACT US *********//
                if (model.getId() == 1){

                    TextView btnCopyDevMail = dialogContact.findViewById(R.id.tv_dialogContact_btnContact);
                    TextView txtMailDev =  dialogContact.findViewById(R.id.tv_dialogContact_info);
                    ImageView btnClose = dialogContact.findViewById(R.id.iv_dialogContact_btnClose);
                    // The clipboard service is fetched once per click and captured by the copy
                    // button's listener.
                    ClipboardManager myClipBoard=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

                    // The child views' listeners are set again on every click, and each new one
                    // replaces the previous listener on the same view.
                    dialogContact.show();

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialogContact.dismiss();
                        }
                    });

                    btnCopyDevMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies whatever text the info view currently shows, under the clip
                            // label "text".
                            ClipData myClip = ClipData.newPlainText("text", txtMailDev.getText().toString());
                            myClipBoard.setPrimaryClip(myClip);
                            Toast.makeText(context, "ایمیل کپی شد", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                //********* IF USER ON CLICKED ITEM DIGITAL CARD VACCINE LIST *********//
                else if (model.getId() == 2){
                   // The sheet shows whatever state the card request has left it in: a filled
                   // list, the no-result text, or an empty list if no response has arrived yet.
                   dialogListCardVacDigit.show();
                }
                //********* IF USER ON CLICKED ITEM ABOUT US *********//
                else if (model.getId() == 3){

                    TextView btnWebSite = dialogAboutApp.findViewById(R.id.btn_dialogAboutApp_btnWebSite);
                    ImageView btnClose = dialogAboutApp.findViewById(R.id.iv_dialogAboutApp_btnClose);

                    dialogAboutApp.show();

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogAboutApp.dismiss();
                        }
                    });

                    btnWebSite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_VIEW hands the address to whichever installed app handles it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"));
                            context.startActivity(intent);
                        }
                    });
                }
                //********* IF USER ON CLICKED ITEM Update APP *********//
                else if (model.getId() == 4){

                    // The check is asynchronous, so the dialog opens first with its current texts
                    // and changes only when the response arrives.
                    checkVersionApp();

                    Button btnNoteForReInstallApp = dialogUpdateApp.findViewById(R.id.btn_dialogHelpApp_btnNoteForInstall);
                    ImageView btnClose = dialogUpdateApp.findViewById(R.id.iv_dialogUpdateApp_btnClose);

                    dialogUpdateApp.show();

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogUpdateApp.dismiss();
                        }
                    });

                    btnNoteForReInstallApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A new bottom sheet is built on every click of the note button rather
                            // than reused.
                            BottomSheetDialog bsDialogNoteForInstall = new BottomSheetDialog(context);
                            bsDialogNoteForInstall.setContentView(R.layout.bs_dialog_education_update_app_navigation);
                            Button btnClose = bsDialogNoteForInstall.findViewById(R.id.btn_dialogUpdateApp_Education__btnClose);
                            
                            bsDialogNoteForInstall.show();


                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    bsDialogNoteForInstall.dismiss();
                                }
                            });
                            
                        }
                    });

                }
                //********* IF USER ON CLICKED ITEM Store Product App *********//
                else if (model.getId() == 5){
                    // ServiceActivity receives the page to open through the "URL" extra.
                    Intent intent = new Intent(context,ServiceActivity.class);
                    intent.putExtra("URL","https://vendor.example/Store/");
                    context.startActivity(intent);
                }
                //********* IF USER ON CLICKED ITEM INVITE OTHERS FRIENDS *********//
                else if (model.getId() == 6){

                String myLink = "https://vendor.example/Download/App/VaccinehSho/vaccinehSho.apk";

                // A plain-text ACTION_SEND with the link in EXTRA_TEXT, wrapped in a chooser so
                // the user picks the target app each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");


                shareIntent.putExtra(Intent.EXTRA_TEXT, myLink);

                context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری اپلیکیشن خدمات واکسیناسیون کرونا"));


                }
                //********* IF USER ON CLICKED ITEM Version App *********//
                else if (model.getId() == 7) {
                    // Ids other than 1 to 7 fall through every branch, and their click does
                    // nothing.
                    Toast.makeText(context, "نسخه اپلیکیشن  : " + versionName, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per model; the list must be non-null.
        return models.size();
    }

    /**
     * Looks up the row's three child views once per holder so binding only assigns values.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView txtTitle;
        RelativeLayout relParent;

        public NavigationViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_navigationItem_icon);
            txtTitle = itemView.findViewById(R.id.tv_navigationItem_title);
            relParent = itemView.findViewById(R.id.rel_item_navigation_parent);


        }
    }

    /**
     * Reads the stored phone and password, sends them to fetch the user's cards, and decides
     * between the list and the no-result text from the reply.
     */
    private void setRecyclerListCardVacDigit() {

        sharedPreferences = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
        uPhone = sharedPreferences.getString("userPhone", "");
        uPass = sharedPreferences.getString("userPass", "");




        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers the
        // callbacks on the main thread, so the views can be touched inside them.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<DigitalCardVaccineModel>> listCardVaccine = apiService.getListCardVaccineDigitalInApp(uPhone,uPass);
        listCardVaccine.enqueue(new Callback<List<DigitalCardVaccineModel>>() {
            @Override
            public void onResponse(Call<List<DigitalCardVaccineModel>> call, Response<List<DigitalCardVaccineModel>> response) {
                digitCardVAcModels = response.body();

                // an unsuccessful response has no body
                if (digitCardVAcModels == null || digitCardVAcModels.isEmpty()) {

                    // Covers both a null body and an empty list: for example, a reply of [] shows
                    // the no-result text and never sets an adapter.
                    txtNoResult.setVisibility(View.VISIBLE);

                } else {


                    // A new adapter is built over the returned list, so the sheet shows exactly
                    // the cards from this response.
                    rvListCardVacDigitInApp.setAdapter(new ProfileListCardVacAdapter(context, digitCardVAcModels));


                }
            }

            @Override
            public void onFailure(Call<List<DigitalCardVaccineModel>> call, Throwable t) {
                // Network or parsing failures only show the exception text, and the sheet keeps
                // its prior state.
                Toast.makeText(context, "" + t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server whether versionName is current, using the credentials loaded by
     * setRecyclerListCardVacDigit, which has already run because a click needs a created holder.
     */
    private void checkVersionApp() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<NewVersionUpdateAppModel> callCheckVersion = apiService.checkNewVersionAppForInstall(uPhone, uPass, versionName);
        callCheckVersion.enqueue(new Callback<NewVersionUpdateAppModel>() {
            @Override
            public void onResponse(Call<NewVersionUpdateAppModel> call, Response<NewVersionUpdateAppModel> response) {

                NewVersionUpdateAppModel newVersionUpdateAppModel = response.body();

                // an unsuccessful response has no body
                if (newVersionUpdateAppModel == null) {
                    // A missing body leaves the update dialog exactly as it was.
                    return;
                }

                // "New" is tested before "Update", so a message containing both takes the
                // new-version branch; a message containing neither changes nothing.
                if (newVersionUpdateAppModel.getMessage().contains("New")) {

                    txtResultCheckNewVersion.setText("نسخه اپلیکیشن روی گوشی شما منسوخ شده است. نسخه جدید آماده دانلود میباشد. برای دریافت نسخه جدید روی دانلود کلیک کنید");
                    txtResultCheckNewVersion.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_cancel_red_24, 0, 0);
                    // Shows the version name returned by the server, not the installed
                    // versionName.
                    txtVersionAppInstalled.setText("نسخه شماره : " + newVersionUpdateAppModel.getVersionName());
                    btnNewVersionDownload.setText("دانلود");
                    btnNewVersionDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_round_get_app_blue_24, 0, 0, 0);

                    // The listener captures this response, so the download link is parsed when the
                    // button is clicked, and a later check replaces the listener.
                    btnNewVersionDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Toast.makeText(context, "لطفاً منتظر بمانید ...", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionUpdateAppModel.getVersionDownloadLink()));
                            context.startActivity(intent);
                        }
                    });

                } else if (newVersionUpdateAppModel.getMessage().contains("Update")) {

                    txtResultCheckNewVersion.setText("در حال حاضر بروز ترین نسخه اپلیکیشن روی گوشی شما نصب می باشد");
                    txtResultCheckNewVersion.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_verified_green_24, 0, 0);
                    txtVersionAppInstalled.setText(" نسخه شماره : "+ newVersionUpdateAppModel.getVersionName());

                    // The drawables are cleared so no icon left from an earlier new-version result
                    // remains on the button.
                    btnNewVersionDownload.setText("فعلا نسخه ای موجود نیست");
                    btnNewVersionDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // The button's earlier download listener is replaced, so clicking it now only
                    // toasts.
                    btnNewVersionDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Toast.makeText(context, "در حال حاضر موردی  برای دانلود وجود ندارد", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }

            @Override
            public void onFailure(Call<NewVersionUpdateAppModel> call, Throwable t) {

                // A failed check only toasts the exception, and the dialog keeps its previous
                // texts.
                Toast.makeText(context,""+t.toString(),Toast.LENGTH_SHORT).show();
            }
        });

    }
}
