/*
 * Hosts the main screen: a right-side drawer with a fixed menu list, a bottom navigation bar that
 * swaps fragments into one container, and a startup account check. onCreate binds the views first,
 * because the later steps read fields that setupViews sets. The account check reads the "Account"
 * preferences. When no status is stored, it logs in with the stored phone and password, then
 * either saves the returned profile or shows an activation dialog that hands the credentials to
 * LoginActivity. Back closes the drawer before leaving the screen.
 */
package ir.gardavex.coronavaccine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.bottomnavigation.BottomNavigation;
import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

import ir.gardavex.coronavaccine.Adapters.NavigationAdapter;
import ir.gardavex.coronavaccine.Fragments.FragmentCommercials;
import ir.gardavex.coronavaccine.Fragments.FragmentHome;
import ir.gardavex.coronavaccine.Fragments.FragmentMore;
import ir.gardavex.coronavaccine.Fragments.FragmentProfile;
import ir.gardavex.coronavaccine.Fragments.FragmentSearch;
import ir.gardavex.coronavaccine.Models.NavigationModel;
import ir.gardavex.coronavaccine.Models.ProfileAccountModel;
import ir.gardavex.coronavaccine.Retrofit.ApiClient;
import ir.gardavex.coronavaccine.Retrofit.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Reassigned on each tab change, since a committed transaction cannot be reused and every
     * selection needs a fresh one.
     */
    FragmentTransaction transaction;
    BottomNavigation bottomNavigation;

    SharedPreferences sharedPreferences;
    /**
     * Holds the profile from the last successful login reply; it is written only inside the login
     * callback.
     */
    ProfileAccountModel accountModel;

    DrawerLayout drawerLayout;
    /**
     * Backing list for the drawer adapter. It is created in setupViews, so it is empty rather than
     * null when the menu entries are added.
     */
    List<NavigationModel> navigationModels;
    RecyclerView rvNavigationMenu;
    RelativeLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call in setupViews, or those lookups
        // return null.
        setContentView(R.layout.activity_main);

         setupViews();
        // The login request is queued asynchronously, so the remaining setup runs without waiting
        // for the server's reply.
        userCheckActive();
        setOnClickViews();
        setRecyclerNavigationMenuItem();
        setOnClickBottomNavigationMenu();
    }

    private void setupViews() {
        navigationModels = new ArrayList<>();
        drawerLayout = findViewById(R.id.drawer_main);
        rvNavigationMenu = findViewById(R.id.rv_main_navigation_listMenu);
        // Without a layout manager the RecyclerView lays out no rows; this one stacks them
        // vertically.
        rvNavigationMenu.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        fragmentContainer=findViewById(R.id.rel_mainA_fragmentContainer);
        bottomNavigation = findViewById(R.id.bottom_navigation);
    }

    /**
     * Builds seven entries with ids 1 to 7, each with an icon and a title, and hands the list to
     * NavigationAdapter. No click handling is set here.
     */
    private void setRecyclerNavigationMenuItem() {
        NavigationModel navModel1 = new NavigationModel();
        navModel1.setId(1);
        navModel1.setDrawable(R.drawable.ic_support_blue_32);
        navModel1.setTitle("تماس باما");
        NavigationModel navModel2 = new NavigationModel();
        navModel2.setId(2);
        navModel2.setDrawable(R.drawable.ic_list_card_vac__32);
        navModel2.setTitle("لیست کارت واکسن های ثبت شده");
        NavigationModel navModel3 = new NavigationModel();
        navModel3.setId(3);
        navModel3.setDrawable(R.drawable.ic_app_about_blue_32);
        navModel3.setTitle("درباره اپلیکیشن");
        NavigationModel navModel4 = new NavigationModel();
        navModel4.setId(4);
        navModel4.setDrawable(R.drawable.ic_about_app_blue_32);
        navModel4.setTitle("بروزرسانی اپلیکیشن");
        NavigationModel navModel5 = new NavigationModel();
        navModel5.setId(5);
        navModel5.setDrawable(R.drawable.ic_money_blue_32);
        navModel5.setTitle("فروشگاه آنلاین");
        NavigationModel navModel6 = new NavigationModel();
        navModel6.setId(6);
        navModel6.setDrawable(R.drawable.ic_share_blue_32);
        navModel6.setTitle("اشتراک گذاری با دوستان");
        NavigationModel navModel7 = new NavigationModel();
        navModel7.setId(7);
        navModel7.setDrawable(R.drawable.ic_version_app_blue_32);
        navModel7.setTitle("نسخه اپلیکیشن");
        // Insertion order is row order: entry 1 is shown at the top and entry 7 last.
        navigationModels.add(navModel1);
        navigationModels.add(navModel2);
        navigationModels.add(navModel3);
        navigationModels.add(navModel4);
        navigationModels.add(navModel5);
        navigationModels.add(navModel6);
        navigationModels.add(navModel7);
        rvNavigationMenu.setAdapter(new NavigationAdapter(MainActivity.this, navigationModels));
    }

    private void setOnClickBottomNavigationMenu() {
        // Marks the first tab as selected, and is called before the listener below is attached.
        bottomNavigation.setDefaultItem(0);
        // The listener receives a view id, not a position. Each matching case begins a new
        // transaction that replaces whatever the container holds with a new instance of that tab's
        // fragment.
        bottomNavigation.setOnSelectedItemChangeListener(new OnSelectedItemChangeListener() {
            @Override
            public void onSelectedItemChanged(int id) {
                switch (id){
                    case R.id.tab_home:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rel_mainA_fragmentContainer,new FragmentHome());
                        break;
                    case R.id.tab_search:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rel_mainA_fragmentContainer,new FragmentSearch());
                        break;
                    case R.id.tab_commercials:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rel_mainA_fragmentContainer,new FragmentCommercials());
                        break;
                    case R.id.tab_profile:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rel_mainA_fragmentContainer,new FragmentProfile());
                        break;
                    case R.id.tab_more:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rel_mainA_fragmentContainer,new FragmentMore());
                        break;
                }
                // With an unnamed back-stack entry, Back undoes tab switches one at a time, after
                // onBackPressed has checked the drawer.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

    }

    /**
     * Example: with an empty or missing status (the default is ""), the login request is sent; any
     * non-empty stored status skips the network call entirely.
     */
    private void userCheckActive(){

        sharedPreferences=getSharedPreferences("Account",MODE_PRIVATE);
        // The empty defaults mean a missing phone or password is sent to the server as an empty
        // string.
        String uPhone=sharedPreferences.getString("userPhone","");
        String uPass=sharedPreferences.getString("userPass","");
        final String status=sharedPreferences.getString("status","");


        if (status.equals("")){

            ApiService apiService= ApiClient.getClient().create(ApiService.class);
            Call<ProfileAccountModel> profileAccountModelCall=apiService.Login(uPhone,uPass);
            profileAccountModelCall.enqueue(new Callback<ProfileAccountModel>() {
                @Override
                public void onResponse(Call<ProfileAccountModel> call, Response<ProfileAccountModel> response) {
                    // An error status has no body; it is shown as a failure.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    // Every profile field is written through one editor and stored asynchronously
                    // by apply(). Once a non-empty status is saved, later launches skip the login.
                    accountModel=response.body();
                    sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("uId",accountModel.getId());
                    editor.putString("uPic", accountModel.getImg());
                    editor.putString("userPhone", accountModel.getPhone());
                    editor.putString("userPass", accountModel.getPassword());
                    editor.putString("fullyName", accountModel.getFlName());
                    editor.putString("userName", accountModel.getUserName());
                    editor.putString("ruleAccept", accountModel.getRule());
                    editor.putString("dateRegister", accountModel.getDateR());
                    editor.putString("status", accountModel.getStatus());
                    editor.apply();


                }

                @Override
                public void onFailure(Call<ProfileAccountModel> call, Throwable t) {

                    // A syntax error while parsing the login reply means the account is not active
                    if (t.toString().contains("Syntax")){

                        Toast.makeText(MainActivity.this, "لطفاً حساب کاربری خود را فعال کنید", Toast.LENGTH_SHORT).show();
                        // Reuses the commercials message layout: its title and description views
                        // carry the warning, and the number view acts as the activation button.
                        Dialog dialog=new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.dialog_commercials_msg);

                        TextView title, desc,number;
                        title=dialog.findViewById(R.id.tv_dialogCom_title);
                        desc=dialog.findViewById(R.id.tv_dialogCom_desc);
                        number=dialog.findViewById(R.id.tv_dialogCom_number);
                        title.setText("هشدار");
                        desc.setText("کاربر گرامی حساب کاربری شما غیر فعال است . لطفاً حساب کاربری خود را فعال کنید");
                        number.setText("فعالسازی");
                        dialog.show();

                        // The credentials are read again from preferences when the button is
                        // tapped, so any values written since the check are used. This screen is
                        // then closed and LoginActivity is started with them, where they open the
                        // activation screen (FragmentBuyApp).
                        number.setOnClickListener(v -> {

                            dialog.dismiss();
                            sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
                            String uPhone=sharedPreferences.getString("userPhone","");
                            String uPass=sharedPreferences.getString("userPass","");
                            Bundle data=new Bundle();
                            data.putString("uPhone",uPhone);
                            data.putString("uPass",uPass);
                            Intent intent=new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtras(data);
                            startActivity(intent);
                            finish();
                        });

                    }else {
                        // Any other failure, including the HttpException raised above for an empty
                        // body, is shown as the throwable's text in a short toast.
                        Toast.makeText(MainActivity.this, t+"", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        }

    }




    /**
     * Called from onCreate but attaches no listeners.
     */
    private void setOnClickViews() {

    }

    @Override
    public void onBackPressed() {
        // The drawer is anchored on the right, so only that side is checked. An open drawer
        // consumes the press, and the back stack is untouched.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else super.onBackPressed();
    }

}
