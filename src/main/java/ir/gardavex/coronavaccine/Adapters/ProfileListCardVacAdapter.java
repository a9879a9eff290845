/*
 * Shows a list of vaccine-card records as RecyclerView rows, each with the holder's name, national
 * code, a status line, and a security panel that opens and closes. onBindViewHolder first clears
 * the recycled row. It then picks one of five displays from three "1"/"0" string flags and
 * attaches listeners that open or close the panel, send switch or code changes through
 * setSecurityStatus, and start ServiceActivity for payment. setSecurityStatus sends an
 * asynchronous API call and reports the reply only through toasts, while the row's text is updated
 * locally before any reply arrives. Submitting a code also writes it into the shared model object,
 * so later binds and clicks see it.
 */
package ir.gardavex.coronavaccine.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;
import ir.gardavex.coronavaccine.ServiceActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileListCardVacAdapter extends RecyclerView.Adapter<ProfileListCardVacAdapter.ProfileListCardVacViewHolder>{
    /**
     * Used to inflate rows, read colours, get the connectivity service, show toasts and start the
     * payment activity, so it must outlive the adapter's use.
     */
    private Context context;
    /**
     * The constructor keeps this reference, so binding and getItemCount read whatever the caller's
     * list holds; changing it needs a RecyclerView notify call to redraw rows.
     */
    private List<DigitalCardVaccineModel> models;

    public ProfileListCardVacAdapter(Context context, List<DigitalCardVaccineModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public ProfileListCardVacViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the row that parent's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_list_cardvac_profile,parent,false);
        return new ProfileListCardVacViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileListCardVacViewHolder holder, int position) {
        // The listeners below capture this model and are replaced on every bind, so a recycled
        // holder's clicks act on the card now at this position.
        DigitalCardVaccineModel model = models.get(position);
        holder.txtUserName.setText(model.getUserFullyName());
        holder.txtNationalCard.setText(model.getUserNationalCode());
        holder.txtWarring.setText(model.getMessage());

        // A recycled holder starts with the security panel closed and empty, so it shows nothing of
        // the card it showed before; the branches below set this card's switch and code.
        holder.txtSecurityStatus.setVisibility(View.GONE);
        holder.btnSecuritySwitch.setVisibility(View.GONE);
        holder.edtSecurityPassword.setVisibility(View.GONE);
        holder.btnSubmitSecurityInfo.setVisibility(View.GONE);
        holder.txtSecurityCode.setVisibility(View.GONE);
        holder.btnOpenDetail.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                R.drawable.ic_arrow_down_blue_24);
        holder.txtSecurityStatus.setText("حالت امنیتی : غیر فعال");
        holder.btnSecuritySwitch.setChecked(false);
        holder.txtSecurityCode.setText("");
        holder.edtSecurityPassword.getText().clear();

        // Flags are compared as strings, so all three must be non-null. Payment "1" plus support
        // "1" means approved, with three security sub-cases. Payment "1" alone means under review,
        // and any other payment value means rejected with a pay button.
        if (model.getStatusPaymentCard().equals("1")){
            if (model.getStatusSupportAccept().equals("1")){
                // Security "1": the switch starts on and the code text carries the saved code; for
                // example, a code "abcd" gives the label followed by abcd.
                if (model.getStatusSecurityShow().equals("1")){
                    holder.btnPay.setVisibility(View.GONE);
                    holder.txtCardStatus.setText("وضعیت کارت : تایید شده");
                    holder.txtCardStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified_green_24,
                            0,0,0);
                    holder.txtWarring.setTextColor(context.getResources().getColor(R.color.green));
                    holder.txtWarring.setText("کارت با موفقیت ثبت شد");
                    holder.btnSecuritySwitch.setChecked(true);
                    holder.btnOpenDetail.setVisibility(View.VISIBLE);

                    holder.txtSecurityStatus.setText("حالت امنیتی : فعال");
                    holder.txtSecurityCode.setText(" کد امنیتی : "+model.getUserSecurityPassword());
                }else if (model.getStatusSecurityShow().equals("0") &&
                            model.getUserSecurityPassword().isEmpty()){
                        holder.btnPay.setVisibility(View.GONE);
                        holder.txtCardStatus.setText("وضعیت کارت : تایید شده");
                        holder.txtCardStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified_green_24,
                                0,0,0);
                        holder.txtWarring.setTextColor(context.getResources().getColor(R.color.green));
                        holder.txtWarring.setText("کارت با موفقیت ثبت شد");
                        holder.btnSecuritySwitch.setChecked(false);
                        holder.btnOpenDetail.setVisibility(View.VISIBLE);
                }else {
                    holder.btnPay.setVisibility(View.GONE);
                    holder.txtCardStatus.setText("وضعیت کارت : تایید شده");
                    holder.txtCardStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified_green_24,
                            0,0,0);
                    holder.txtWarring.setTextColor(context.getResources().getColor(R.color.green));
                    holder.txtWarring.setText("کارت با موفقیت ثبت شد");
                    holder.btnSecuritySwitch.setChecked(false);
                    holder.txtSecurityCode.setText(" کد امنیتی : "+model.getUserSecurityPassword());
                    holder.btnOpenDetail.setVisibility(View.VISIBLE);
                }

            }else {
                // Under review: the detail button is hidden, so the security panel cannot be
                // opened for this card.
                holder.btnPay.setVisibility(View.GONE);
                holder.txtCardStatus.setText("وضعیت کارت: درحال بررسی");
                holder.txtCardStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_red_24,
                        0,0,0);
                holder.txtWarring.setTextColor(context.getResources().getColor(R.color.red));
                holder.txtWarring.setText("در انتظار نظر کارشناس");
                holder.btnOpenDetail.setVisibility(View.GONE);
            }
        }else {
            // Unpaid card: only this branch makes the pay button visible; the detail button is
            // hidden, so no security controls are reachable.
            holder.btnPay.setVisibility(View.VISIBLE);
            holder.txtCardStatus.setText("وضعیت کارت : رد شده");
            holder.txtCardStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_red_24,
                    0,0,0);
            holder.txtWarring.setTextColor(context.getResources().getColor(R.color.red));
            holder.txtWarring.setText("باید هزینه ثبت کارت پرداخت شود");
            holder.btnOpenDetail.setVisibility(View.GONE);
        }

        // The visibility of txtSecurityStatus serves as the panel's open or closed state. The
        // saved code is read at click time, so after a submit the next opening goes to the
        // code-display branch rather than the entry branch.
        holder.btnOpenDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentvisibility = holder.txtSecurityStatus.getVisibility();

                // Closed with no code: show the switch, entry field and submit button, and hide
                // the code text.
                if (currentvisibility == View.GONE && model.getUserSecurityPassword().isEmpty()){
                     holder.txtSecurityStatus.setVisibility(View.VISIBLE);
                     holder.btnSecuritySwitch.setVisibility(View.VISIBLE);
                     holder.edtSecurityPassword.setVisibility(View.VISIBLE);
                     holder.btnSubmitSecurityInfo.setVisibility(View.VISIBLE);
                     holder.txtSecurityCode.setVisibility(View.GONE);
                     holder.btnOpenDetail.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                             R.drawable.ic_arrow_up_blue_24);
                }else if (!model.getUserSecurityPassword().isEmpty() && currentvisibility == View.GONE){
                    holder.txtSecurityStatus.setVisibility(View.VISIBLE);
                    holder.btnSecuritySwitch.setVisibility(View.VISIBLE);
                    holder.edtSecurityPassword.setVisibility(View.GONE);
                    holder.btnSubmitSecurityInfo.setVisibility(View.GONE);
                    holder.txtSecurityCode.setVisibility(View.VISIBLE);
                    holder.btnOpenDetail.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                            R.drawable.ic_arrow_up_blue_24);

                }else if (currentvisibility == View.VISIBLE){
                    holder.txtSecurityStatus.setVisibility(View.GONE);
                    holder.btnSecuritySwitch.setVisibility(View.GONE);
                    holder.edtSecurityPassword.setVisibility(View.GONE);
                    holder.btnSubmitSecurityInfo.setVisibility(View.GONE);
                    holder.txtSecurityCode.setVisibility(View.GONE);
                    holder.btnOpenDetail.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                            R.drawable.ic_arrow_down_blue_24);
                }

            }
        });

        holder.btnSecuritySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActiveNetworkInfo returns null when there is no active network; in that case
                // only a toast is shown and no request is made.
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null){
                    Toast.makeText(context,"اینترنت خود را روشن کنید ",Toast.LENGTH_SHORT).show();
                }else {
                    // A Switch has already flipped its checked state before this click listener
                    // runs, so isChecked is the new position the user chose.
                    if (holder.btnSecuritySwitch.isChecked()){
                        holder.txtSecurityStatus.setText("حالت امنیتی : فعال");
                        // Sends kind "switch" with status "1" and the model's stored code, which
                        // may be empty if none was submitted yet.
                        setSecurityStatus(model.getUserId(),model.getUserPhoneNumber(),
                                model.getId(),model.getUserNationalCode(),"switch","1",
                                model.getUserSecurityPassword());

                    }else {
                        holder.txtSecurityStatus.setText("حالت امنیتی : غیر فعال");
                        setSecurityStatus(model.getUserId(),model.getUserPhoneNumber(),
                                model.getId(),model.getUserNationalCode(),"switch","0",
                                model.getUserSecurityPassword());
                    }
                }
            }
        });

        holder.btnSubmitSecurityInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null){
                    Toast.makeText(context,"اینترنت خود را روشن کنید ",Toast.LENGTH_SHORT).show();
                }else {
                    // Submitting only acts while the switch is on; with it off the click does
                    // nothing beyond the network check.
                    if (holder.btnSecuritySwitch.isChecked()){
                        if (holder.edtSecurityPassword.getText().toString().isEmpty() ||
                            holder.edtSecurityPassword.getText().toString().equals("")){

                            // An empty field gets an inline error and no request is sent.
                            holder.edtSecurityPassword.setError("لطفاً یک کد امنیتی  برای نمایش این  کارت انتخاب کنید");
                        }else {
                            // Sends kind "submit" with status "1" and the typed code.
                            setSecurityStatus(model.getUserId(),model.getUserPhoneNumber(),
                                    model.getId(),model.getUserNationalCode(),"submit","1",
                                    holder.edtSecurityPassword.getText().toString());
                            // The card now has this code: reopening the panel shows it and the
                            // switch sends it.
                            model.setUserSecurityPassword(holder.edtSecurityPassword.getText().toString());

                            holder.txtSecurityCode.setVisibility(View.VISIBLE);
                            // The bare code is shown here, unlike the bind path, which prefixes it
                            // with a label.
                            holder.txtSecurityCode.setText(holder.edtSecurityPassword.getText().toString());

                            // Entry and submit are hidden but txtSecurityStatus stays visible, so
                            // the next detail click closes the panel.
                            holder.btnSubmitSecurityInfo.setVisibility(View.GONE);
                            holder.edtSecurityPassword.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });

        holder.txtSecurityCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch sets a text class with password variation on the code view; returning
                // false lets the touch continue to the view's other handlers.
                holder.txtSecurityCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                return false;
            }
        });

        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"لطفاً منتظر بمانید ...",Toast.LENGTH_SHORT).show();
                // Passes "URL" as "1" and "Index" as the card's national code; how they are used
                // is up to ServiceActivity.
                Intent i = new Intent(context, ServiceActivity.class);
                i.putExtra("URL", "1");
                i.putExtra("Index", model.getUserNationalCode());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list's current size.
        return models.size();
    }

    /**
     * Looks up each row view once per inflated layout so binding can reuse the references instead
     * of calling findViewById again.
     */
    public class ProfileListCardVacViewHolder extends RecyclerView.ViewHolder{
        ImageView pic;
        TextView txtCardTitle, txtUserName, txtNationalCard, txtCardStatus, txtWarring;
        Button btnPay;
        ImageView btnEdit, btnDelete;
        Button btnOpenDetail;
        TextView txtSecurityStatus,txtSecurityCode;
        Switch btnSecuritySwitch;
        Button btnSubmitSecurityInfo;
        EditText edtSecurityPassword;
        public ProfileListCardVacViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.iv_rvListCardVac_pic);
            txtCardTitle = itemView.findViewById(R.id.tv_rvListCardVac_titleCard);
            txtUserName = itemView.findViewById(R.id.tv_rvListCardVac_userName);
            txtNationalCard = itemView.findViewById(R.id.tv_rvListCardVac_userNationalCode);
            txtCardStatus = itemView.findViewById(R.id.tv_rvListCardVac_cardStatus);
            txtWarring = itemView.findViewById(R.id.tv_rvListCardVac_cardWarring);
            btnPay = itemView.findViewById(R.id.btn_rvListCardVac_btnPay);
            btnEdit = itemView.findViewById(R.id.iv_rvListCardVac_edit);
            btnDelete = itemView.findViewById(R.id.iv_rvListCardVac_delete);
            btnOpenDetail = itemView.findViewById(R.id.btn_rvListCardVac_btnOpenDetail);

            txtSecurityStatus = itemView.findViewById(R.id.tv_rvListCardVac_SecurityShow);
            txtSecurityCode = itemView.findViewById(R.id.tv_rvListCardVac_SecurityCode);
            btnSecuritySwitch = itemView.findViewById(R.id.btn_rvListCardVac_SecurityShowSwitch);
            btnSubmitSecurityInfo = itemView.findViewById(R.id.btn_rvListCArdVac_btnSubmitSecurityInfo);
            edtSecurityPassword = itemView.findViewById(R.id.edt_rvListCardVac_SecurityPassword);


        }
    }


    /**
     * bKind is "switch" or "submit" and sStatus is "1" or "0", as sent by the listeners above. A
     * service is created from ApiClient on each call, and enqueue returns at once while the reply
     * arrives later through the callback.
     */
    public void setSecurityStatus(String uId,String uPhone,String cId,String nId,String bKind,String sStatus,String sCode){


        ApiClient.getClient().create(ApiService.class)
                .changeSecurityStatusDigitalCardVaccine(uId,uPhone,cId,nId,bKind,sStatus,sCode)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The body can be read only once, so it is turned into a string here. A
                        // null body or an IOException while reading leaves result null, and the
                        // method then returns without any message.
                        String result = null;
                        try {
                            if (response.body() != null) {
                                result = response.body().string();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            return;
                        }
                        // Only a reply containing one of these two confirmation texts is shown.
                        // Any other text, including an error message from the server, produces no
                        // toast.
                        if (result.contains("کد امنیتی با موفقیت ثبت شد")){
                            Toast.makeText(context,""+result,Toast.LENGTH_SHORT).show();
                        }else if (result.contains("حالت امنیتی تغییر کرد")){
                            Toast.makeText(context,""+result,Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures show the throwable's string form, for
                        // example its class name followed by its message.
                        Toast.makeText(context,""+t.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
