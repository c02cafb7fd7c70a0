/*
 * Decides where the app goes at launch, based on flags stored in SettingsStore. On a first open it
 * fetches app details from the server through AppDetailsTask, saves them, and then moves to the
 * intro or the login screen. Later launches either wait two seconds and open the main screen, or,
 * when auto-login is on and the network is up, sign in again with the stored email and password
 * before opening it. Network and server failures appear in a blocking dialog whose retry button
 * runs the details check again. Each navigation path finishes this activity, so back never returns
 * to the splash.
 */
package com.dortalix.gujaratikalakarapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortalix.items.UserProfile;
import com.dortalix.task.AppDetailsTask;
import com.dortalix.task.LoginTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.SettingsStore;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any navigation starts; every callback below reads these, so
     * onCreate must set them first.
     */
    AppHelper appHelper;
    MediaDatabaseHelper databaseHelper;
    SettingsStore preferenceHelper;

    /**
     * Show error dialog to retry operation.
     *
     * @param title   {@link String} error title details.
     * @param message {@link String} error message details.
     */
    private void showErrorDialog(String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.ThemeDialog);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog cannot be dismissed by back or outside taps, so the user must either retry or
        // exit.
        dialog.setCancelable(false);

        // Retry is offered only for the no-network and server-error titles; the
        // unauthorized-access case from checkAuthentication gets the exit button alone. Matching
        // is by exact string, so callers must pass the same resource text.
        if (title.equals(getString(R.string.error_net_not_conn)) ||
                title.equals(getString(R.string.server_error))) {
            dialog.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retrying restarts the whole details check, including the network test.
                    checkAuthentication();
                }
            });
        }
        dialog.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit finishes this activity without opening any other screen.
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Signs in again with the email and password held in SettingsStore. The global AppConfig
     * profile is filled and loggedIn is set only when both success and resultcode are "1". The
     * main screen opens either way, so a failed login lands the user there without those being set
     * here.
     */
    private void loginUser() {

        if (appHelper.isNetworkAvailable()) {
            LoginTask task = new LoginTask(new com.dortalix.interfaces.LoginCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String success, String resultcode, String msg, String uid, String name) {
                    if (success.equals("1") && resultcode.equals("1")) {
                        // uid and name come from the server reply; the remaining contact fields
                        // come from local settings.
                        AppConfig.userProfile = new UserProfile(uid, name,
                                preferenceHelper.getEmail(),
                                preferenceHelper.getMobile(),
                                preferenceHelper.getCity(),
                                preferenceHelper.getAddress());
                        AppConfig.loggedIn = true;
                    }

                    openMain();
                }
            }, appHelper.buildApiRequest("user_login", 0, "", "", "", "", "", "",
                    preferenceHelper.getEmail(),
                    preferenceHelper.getPassword(), "", "",
                    "", "", "", "", "", "", "", null, null));

            task.execute();
        } else {
            // Without network only a toast appears and no screen opens, so the splash stays up.
            Toast.makeText(this, getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the first-open flag so the next launch skips the details check, then starts
     * LoginActivity with an empty from extra.
     */
    private void openLogin() {
        preferenceHelper.setFirstOpen(false);
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // If a LoginActivity is already in the task, the activities above it are closed instead of
        // another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "");
        startActivity(intent);
        finish();
    }

    /**
     * Shared by the timed path and the auto-login paths; finishing here keeps the splash off the
     * back stack.
     */
    private void openMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Public so the retry button can call it again. A success of "1" with any code other than "-1"
     * saves the about data and moves on. A success of "1" with code "-1" shows the server's error
     * text under the unauthorized title. Any other success value shows the generic server error,
     * which offers retry.
     */
    public void checkAuthentication() {

        if (appHelper.isNetworkAvailable()) {

            AppDetailsTask appDetails = new AppDetailsTask(this,
                    new com.dortalix.interfaces.AppDetailsListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(String success, String code, String error) {
                            if (success.equals("1")) {
                                if (!code.equals("-1")) {

                                    databaseHelper.saveAbout();

                                    // isAppFirstOpen is a separate flag from isFirstOpen. This
                                    // branch clears only isAppFirstOpen and opens the intro, so
                                    // isFirstOpen stays true and the next launch repeats the
                                    // details check and then goes to login.
                                    if (preferenceHelper.isAppFirstOpen()) {
                                        preferenceHelper.setAppFirstOpen(false);
                                        Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        openLogin();
                                    }
                                } else {
                                    showErrorDialog(getString(R.string.error_unauth_access), error);
                                }
                            } else {
                                showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                            }
                        }
                    });
            appDetails.execute();
        } else {
            showErrorDialog(getString(R.string.error_net_not_conn),
                    getString(R.string.error_connect_net_tryagain));
        }
    }

    /**
     * SYSTEM_UI_FLAG_FULLSCREEN on its own hides only the status bar; the navigation bar stays
     * visible.
     */
    void hideSystemUi() {
        View mDecorView = getWindow().getDecorView();
        // Hide the status bar.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        appHelper = new AppHelper(this);
        appHelper.setStatusBarStyle(getWindow(), null);

        hideSystemUi();

        databaseHelper = new MediaDatabaseHelper(this);
        preferenceHelper = new SettingsStore(this);

        // A first-open launch takes the server round trip; other launches choose between a fixed
        // delay and auto-login.
        if (preferenceHelper.isFirstOpen()) {
            checkAuthentication();
        } else {

            if (preferenceHelper.isFirstOpen()) {
                openLogin();
            } else {
                // Without auto-login, the splash is held for 2000 ms before the main screen opens.
                if (!preferenceHelper.isAutoLogin()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openMain();
                        }
                    }, 2000);
                } else {
                    // With auto-login on but no network, the main screen opens at once with no
                    // login attempt.
                    if (appHelper.isNetworkAvailable()) {
                        loginUser();
                    } else {
                        openMain();
                    }
                }
            }
        }
    }
}
