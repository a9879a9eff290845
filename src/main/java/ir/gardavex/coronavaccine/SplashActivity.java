/*
 * Runs the launch screen: it checks for an active network, and with none it only shows a warning
 * and stays put. With a network, setupViews reads the Account preferences: status chooses between
 * MainActivity and IntroActivity, and update set to true first shows a new-version dialog. A Timer
 * then opens the chosen screen after 3 seconds and finishes this one. The timer is started either
 * directly or by whichever dialog action closes the dialog. onDestroy cancels the timer, so
 * leaving early stops the switch.
 */
package ir.gardavex.coronavaccine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * chk holds the saved status and dialogShow the saved update flag; setupViews reads both with
     * an empty default.
     */
    String chk, dialogShow;
    Timer timer;
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;

    Dialog dialog;
    Button btnKeepOn;
    ImageView btnCloseDialogUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        txtCheckInternetConnection = findViewById(R.id.tv_splash_internetWarring);

        //-----------------------dialog update----------------
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_features_new_version_splash);
        btnKeepOn = dialog.findViewById(R.id.btn_dialogFeaturesNewVersion_btnJustClose);
        btnCloseDialogUpdate = dialog.findViewById(R.id.iv_dialogFeaturesNewVersion_btnClose);
        //----------------end dialog update------------------

        // Without a network only the warning is shown, otherwise the splash flow continues
        ConnectivityManager cmg = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cmg.getActiveNetworkInfo() == null) {

            txtCheckInternetConnection.setVisibility(View.VISIBLE);
        } else {

            setupViews();
        }
    }

    /**
     * Assigned in onCreate before the network check, which needs it in its offline branch.
     */
    TextView txtCheckInternetConnection;

    private void setupViews() {

        // A fresh Timer for this call; its navigation task is scheduled either right here or by a
        // dialog action.
        timer = new Timer();

        progressBar = findViewById(R.id.pb_splash_progress);

        sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
        // A missing status gives the empty string, which sends the timer to IntroActivity; any
        // saved value goes to MainActivity.
        chk = sharedPreferences.getString("status", "");
        dialogShow = sharedPreferences.getString("update", "");
        // Used only by the keep-on listener below.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only the exact string true shows the dialog; a missing key or false schedules the timer
        // at once.
        if (dialogShow.equals("true")) {

            dialog.show();
        }
        else
            {
                // The delay is 3000 ms and the period 1000 ms, but the task cancels the timer on
                // its first run. It therefore fires once, 3 seconds after scheduling.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Intent intent;
                        if (!chk.equals("")) {

                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        } else {

                            intent = new Intent(SplashActivity.this, IntroActivity.class);
                        }
                        startActivity(intent);
                        timer.cancel();
                        finish();
                    }
                }, 3000, 1000);
                timer.purge();
            }


        //------------------dialog update----------------
        btnKeepOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Keep-on stores update as false, so later launches skip the dialog. The close
                // icon writes nothing, so after it the dialog appears again on the next launch.
                editor.putString("update", "false");
                editor.apply();

                // Same 3-second one-shot navigation as the no-dialog path, started only once the
                // dialog is gone.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Intent intent;
                        if (!chk.equals("")) {

                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        } else {

                            intent = new Intent(SplashActivity.this, IntroActivity.class);
                        }
                        startActivity(intent);
                        timer.cancel();
                        finish();
                    }
                }, 3000, 1000);
                timer.purge();
            }
        });

        btnCloseDialogUpdate.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Closing dismisses without touching preferences,
                                                        // then starts the same navigation timer.
                                                        dialog.dismiss();

                                                        timer.schedule(new TimerTask() {
                                                            @Override
                                                            public void run() {

                                                                Intent intent;
                                                                if (!chk.equals("")) {

                                                                    intent = new Intent(SplashActivity.this, MainActivity.class);
                                                                } else {

                                                                    intent = new Intent(SplashActivity.this, IntroActivity.class);
                                                                }
                                                                startActivity(intent);
                                                                timer.cancel();
                                                                finish();
                                                            }
                                                        }, 3000, 1000);
                                                        timer.purge();
                                                    }
                                                });

        // Back or a tap outside closes the dialog as the close icon does, so the timer still starts.
        dialog.setOnCancelListener(d -> btnCloseDialogUpdate.performClick());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Leaving the splash screen before the timer fires cancels the move to the next screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Repeats the offline check from onCreate: shows the warning when no active network exists and
     * otherwise leaves it as it is.
     */
    private void CheckInternetConnection() {
        ConnectivityManager cmg = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (cmg.getActiveNetworkInfo() == null) {

            txtCheckInternetConnection.setVisibility(View.VISIBLE);
        }
    }
}
