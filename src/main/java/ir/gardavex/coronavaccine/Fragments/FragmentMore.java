/*
 * Shows news items fetched from the server in a vertical RecyclerView, under a toolbar whose icon
 * opens a help sheet. onCreateView inflates the layout and then runs setupViews, the toolbar
 * listeners and the fetch, in that order, because the fetch uses the wait dialog and the
 * RecyclerView that setupViews creates. The wait dialog stays up until a reply or a failure
 * arrives. A reply that holds a list becomes the adapter's data, and any other outcome is shown as
 * a toast.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.gardavex.coronavaccine.Adapters.MoreNewsAdapter;
import ir.gardavex.coronavaccine.Models.NewsModel;
import ir.gardavex.coronavaccine.R;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentMore extends Fragment {
    ImageView imgToolbarMenu, imgToolbarLogo;
    TextView txtToolbarTitle;
    RecyclerView rvNews;
    DrawerLayout drawerLayout;
    Dialog dialogWait;

    BottomSheetDialog bsDialogNewsHelp;
    Button btnCloseDialogNewsHelp;
    /**
     * Starts as an empty list and is replaced by the server's list. Nothing appears on screen
     * until then, because no adapter is set before the reply.
     */
    List<NewsModel> models;
    View view;

    public FragmentMore() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);

        setupViews();
        setOnClickToolbarViews();
        setNewsRecyclerItem();

        return view;
    }

    private void setupViews() {
        // The drawer belongs to the host activity's layout, so it is looked up through getActivity
        // rather than through this fragment's view.
        drawerLayout = getActivity().findViewById(R.id.drawer_main);

        // init Views toolbar
        imgToolbarMenu = view.findViewById(R.id.iv_toolbar_menu);
        imgToolbarLogo = view.findViewById(R.id.iv_toolbar_vacCard);
        imgToolbarLogo.setImageResource(R.drawable.ic_coronavirus_whit_24);
        txtToolbarTitle = view.findViewById(R.id.tv_toolbar_AppName);
        txtToolbarTitle.setText("آخرین اخبار کرونا");
        txtToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dialogWait = new Dialog(getContext());
        dialogWait.setContentView(R.layout.dialog_wait);

        // init Views fragment
        models = new ArrayList<>();
        rvNews = view.findViewById(R.id.rv_more_news);
        // The orientation is vertical and the layout is not reversed, so items run top to bottom
        // in list order.
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvNews.setLayoutManager(llManager);

        bsDialogNewsHelp = new BottomSheetDialog(getContext());
        bsDialogNewsHelp.setContentView(R.layout.bs_dialog_news_help_user);

        // The close button is looked up once here, while its listener is set again on every icon
        // tap in setOnClickToolbarViews.
        btnCloseDialogNewsHelp = bsDialogNewsHelp.findViewById(R.id.btn_dialogNewsHelpUser_btnClose);
    }

    private void setOnClickToolbarViews() {
        imgToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gravity.RIGHT opens the drawer from the right edge, as on the home screen.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        imgToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsDialogNewsHelp.show();
                btnCloseDialogNewsHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bsDialogNewsHelp.dismiss();
                    }
                });
            }
        });
    }

    private void setNewsRecyclerItem() {
        // The wait dialog is shown before the request and dismissed in onResponse or onFailure.
        dialogWait.show();
        // The call is queued asynchronously, so onCreateView returns before any reply arrives, and
        // the callbacks run later, once the request completes.
        ApiClient.getClient().create(ApiService.class).getNews("").enqueue(new Callback<List<NewsModel>>() {
            @Override
            public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {
                // A reply that comes after the screen is gone has nothing to show on, and an error
                // status has no list; it is handled as a failure.
                if (getContext() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                models = response.body();
                // A new adapter is built for each reply, and an empty list simply leaves the
                // screen blank.
                rvNews.setAdapter(new MoreNewsAdapter(getActivity(), models));
                dialogWait.dismiss();
            }

            @Override
            public void onFailure(Call<List<NewsModel>> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                // The dialog is closed before the toast, so an error does not leave the screen
                // blocked.
                dialogWait.dismiss();
                Toast.makeText(getContext(), "" + t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
