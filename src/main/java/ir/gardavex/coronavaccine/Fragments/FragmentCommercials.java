/*
 * Builds an advertisements screen. It inflates the layout, wires the toolbar to a side drawer and
 * a contact dialog, then sends three asynchronous requests to the same list endpoint with the
 * categories "pic", "vip" and "video". Each reply fills its own view: an image slider, a three-row
 * horizontal grid or a horizontal list. setupViews must run before the other steps because every
 * listener and callback uses the fields it assigns. Each callback first checks getContext(), so a
 * reply that arrives after the fragment has detached is ignored, and an empty body is sent on as
 * an HttpException failure.
 */
package ir.gardavex.coronavaccine.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import ir.gardavex.coronavaccine.Adapters.CommercialsRecyclerVideoAdapter;
import ir.gardavex.coronavaccine.Adapters.CommercialsRecyclerVipAdapter;
import ir.gardavex.coronavaccine.Models.CommercialsModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentCommercials extends Fragment implements BaseSliderView.OnSliderClickListener {

    DrawerLayout drawerLayout;
    ImageView imgToolbarMenu;
    ImageView imgToolbarLogo;
    TextView txtToolbarTitle;
    Dialog dialogCommercialContact;
    Button btnCloseDialogCom;
    ArrayList<String> sliderArray;
    List<CommercialsModel> picModels;
    List<String> finalI;
    SliderLayout sliderPicCom;
    List<CommercialsModel> vipModels;
    RecyclerView rvVipCom;
    List<CommercialsModel> videoModels;
    RecyclerView rvVideoCom;
    View view;

    /**
     * The three requests finish in any order; none depends on another because each writes only its
     * own model list and view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_commercials, container, false);
        setupViews();
        setOnClickToolbarViews();
        setSlideForSlider();
        setRecyclerItemServices();
        setRecyclerVideoCom();
        return view;
    }

    //<editor-fold desc="setupViews();">
    private void setupViews() {

        // The drawer is looked up through the host activity because it belongs to the activity's
        // layout, not to this fragment's inflated view.
        drawerLayout = getActivity().findViewById(R.id.drawer_main);

        imgToolbarMenu = view.findViewById(R.id.iv_toolbar_menu);
        imgToolbarLogo = view.findViewById(R.id.iv_toolbar_vacCard);
        imgToolbarLogo.setImageResource(R.drawable.ic_commercials_star_24);
        txtToolbarTitle = view.findViewById(R.id.tv_toolbar_AppName);
        txtToolbarTitle.setText("تبلیغات");
        // Passing 0 for all four sides removes any icons the shared toolbar layout places around
        // the title.
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // One dialog is built per view creation and shown again on every logo tap rather than
        // recreated.
        dialogCommercialContact = new Dialog(getContext());
        dialogCommercialContact.setContentView(R.layout.dialog_commercials_msg);
        btnCloseDialogCom = dialogCommercialContact.findViewById(R.id.btn_dialogCom_btnCloseDialogCom);

        sliderArray = new ArrayList<>();
        picModels = new ArrayList<>();
        sliderPicCom = view.findViewById(R.id.sv_commercials_comPicItemSlider);
        sliderPicCom.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderPicCom.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        vipModels = new ArrayList<>();
        rvVipCom = view.findViewById(R.id.rv_commercials_comVipItemRecycler);
        // A span count of 3 with horizontal orientation gives three rows that scroll sideways, so
        // seven items fill columns of 3, 3 and 1.
        rvVipCom.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.HORIZONTAL, false));

        videoModels = new ArrayList<>();
        rvVideoCom = view.findViewById(R.id.rv_commercials_comVideoItemRecycler);
        rvVideoCom.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }//</editor-fold>

    //<editor-fold desc="private void setOnClickToolbarViews">
    private void setOnClickToolbarViews() {

        imgToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DrawerLayout throws if no child is laid out as a drawer on the right edge, so
                // the menu depends on the activity layout placing it there.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        imgToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCommercialContact.show();
                // The close listener is set again on each tap, which replaces the earlier one with
                // the same action.
                btnCloseDialogCom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCommercialContact.dismiss();
                    }
                });
            }
        });
    }//</editor-fold>

    //<editor-fold desc="setSlideForSlider()">
    private void setSlideForSlider() {
        // Each request creates its own ApiService from the shared client; only the category string
        // differs between the three.
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<CommercialsModel>> call = api.getCommercialsList("pic");
        call.enqueue(new Callback<List<CommercialsModel>>() {
            @Override
            public void onResponse(Call<List<CommercialsModel>> call, Response<List<CommercialsModel>> response) {
                // A reply that comes after the screen is gone has nothing to show on, and an error
                // status has no list; it is handled as a failure.
                if (getContext() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The list from the reply replaces the empty one from setupViews, and sliderArray
                // starts empty for each view, so it holds only this reply's URLs.
                picModels = response.body();
                for (int i = 0; i < picModels.size(); i++) {
                    sliderArray.add(picModels.get(i).getComURL());
                }
                // One slide is added per collected URL, so a reply with 4 items produces 4 slides
                // in the same order.
                for (int i = 0; i < sliderArray.size(); i++) {
                    DefaultSliderView sliderView = new DefaultSliderView(getContext());
                    sliderView.image(sliderArray.get(i))
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(FragmentCommercials.this);
                    sliderView.bundle(new Bundle());
                    sliderPicCom.addSlider(sliderView);
                }
            }

            @Override
            public void onFailure(Call<List<CommercialsModel>> call, Throwable t) {

            }
        });
    }//</editor-fold>

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    //<editor-fold desc="private void setRecyclerItemServices()">
    private void setRecyclerItemServices() {

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<CommercialsModel>> call = api.getCommercialsList("vip");
        call.enqueue(new Callback<List<CommercialsModel>>() {
            @Override
            public void onResponse(Call<List<CommercialsModel>> call, Response<List<CommercialsModel>> response) {
                // This guard works like the one in the slider callback, because a reply can
                // outlive the view.
                if (getContext() == null) {
                    return;
                }
                // Retrofit gives a null body for non-success statuses. Wrapping the response in an
                // HttpException lets the toast in onFailure report the status.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                vipModels = response.body();
                // The adapter is attached only once data arrives, so the grid stays empty until
                // then and stays empty for good on failure.
                rvVipCom.setAdapter(new CommercialsRecyclerVipAdapter(getContext(), vipModels));
            }

            @Override
            public void onFailure(Call<List<CommercialsModel>> call, Throwable t) {
                // A network error can also arrive after detaching. Without a context, no toast can
                // be shown.
                if (getContext() == null) {
                    return;
                }
                // The toast shows the exception's class name and message, for example the HTTP
                // status built from the wrapped response.
                Toast.makeText(getContext(), "" + t.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }//</editor-fold>

    //<editor-fold desc="private void setRecyclerVideoCom()">
    private void setRecyclerVideoCom() {

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<CommercialsModel>> call = api.getCommercialsList("video");
        call.enqueue(new Callback<List<CommercialsModel>>() {
            @Override
            public void onResponse(Call<List<CommercialsModel>> call, Response<List<CommercialsModel>> response) {
                if (getContext() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // This reply is handled the same way as the vip list, except that the video
                // adapter is attached to the horizontal linear list.
                videoModels = response.body();
                rvVideoCom.setAdapter(new CommercialsRecyclerVideoAdapter(getContext(), videoModels));
            }

            @Override
            public void onFailure(Call<List<CommercialsModel>> call, Throwable t) {
                // The guard matches the vip callback: with no context after detaching, the failure
                // is dropped silently.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "" + t.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }//</editor-fold>
}
