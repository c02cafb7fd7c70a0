/*
 * Signs a user in by email and password, and also offers a sign-up link, a skip button and a
 * forgot-password dialog. attemptLogin validates both fields, marks errors and focuses a failing
 * field. Only when both pass does performLogin check connectivity and run a LoginTask with a
 * "user_login" request. On success the profile goes into the static AppConfig.userProfile and the
 * remember and auto-login flags are written to SettingsStore. The activity then either just
 * finishes or opens MainActivity, depending on the "from" extra read in onCreate. The same
 * progress dialog serves the login and forgot-password requests.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.dortalix.interfaces.LoginCallback;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.items.UserProfile;
import com.dortalix.task.ActionStatusTask;
import com.dortalix.task.LoginTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.SettingsStore;

public class LoginActivity extends AppCompatActivity {
    Button loginButton;
    Button skipButton;
    Dialog forgotPasswordDialog;

    AppCompatEditText emailField;
    AppCompatEditText passwordField;
    AppCompatCheckBox rememberCheckBox;
    TextView forgotPasswordLink;
    TextView signUpLink;

    /**
     * Overwritten in onCreate with the intent's "from" extra. The value "app" makes a successful
     * login simply finish instead of starting MainActivity.
     */
    private String fromSource = "";

    SettingsStore settingsStore;
    AppHelper appHelper;

    ProgressDialog progressDialog;

    /**
     * Builds a new dialog on each call and keeps it in a field, so sendForgotPassword's listener
     * can close it on success.
     */
    private void showForgotPasswordDialog() {
        this.forgotPasswordDialog = new Dialog(this);
        this.forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.forgotPasswordDialog.setContentView(R.layout.layout_forgetpass);
        final AppCompatEditText resetEmailField = (AppCompatEditText) this.forgotPasswordDialog.findViewById(R.id.editText_forgetpass);
        ((Button) this.forgotPasswordDialog.findViewById(R.id.button_forgetpass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an email that is blank after trimming, but passes the untrimmed text on
                // to the request.
                if (resetEmailField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
                } else {
                    LoginActivity.this.sendForgotPassword(resetEmailField.getText().toString());
                }
            }
        });
        this.forgotPasswordDialog.show();
        // Stretches the dialog window to full width while its height wraps the content.
        this.forgotPasswordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void sendForgotPassword(String emailId) {

        ActionStatusTask task = new ActionStatusTask(
                new StatusListener() {
                    @Override
                    public void onStart() {
                        LoginActivity.this.progressDialog.show();
                    }

                    @Override
                    public void onResult(String result, String code, String message) {
                        LoginActivity.this.progressDialog.dismiss();
                        // Only result is checked here. On "1" the server message is shown and the
                        // dialog closes; otherwise a generic error toast appears and the dialog
                        // stays open for another try.
                        if (result.equals("1")) {
                            LoginActivity.this.appHelper.showToast(message);
                            LoginActivity.this.forgotPasswordDialog.dismiss();
                            return;
                        }
                        LoginActivity.this.appHelper.showToast(LoginActivity.this.getString(R.string.err_server));
                    }
                },
                appHelper.buildApiRequest("user_forgot_pass",0,
                        "",
                        "",
                        "","","",
                        "",emailId,"","",""
                        ,"","","","",
                        "","","",null,
                        null)
        );
        task.execute();

    }

    /**
     * Old errors are cleared first, so only this attempt's problems show. The password is checked
     * before the email, so when both fail focusView ends on the email field. For example, an empty
     * email and an empty password mark both fields and focus the email.
     */
    private void attemptLogin() {
        this.emailField.setError(null);
        this.passwordField.setError(null);
        String email = this.emailField.getText().toString();
        String password = this.passwordField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // isPasswordValid only requires a length above zero, so this test amounts to "not empty";
        // a single space passes.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            this.passwordField.setError(getString(R.string.error_password_sort));
            focusView = this.passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            this.emailField.setError(getString(R.string.cannot_empty));
            focusView = this.emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            this.emailField.setError(getString(R.string.error_invalid_email));
            focusView = this.emailField;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * The request reads the email and password fields again when it is built, not the values
     * attemptLogin checked.
     */
    private void performLogin() {
        if (appHelper.isNetworkAvailable()) {
            LoginTask task = new LoginTask(
                    new LoginCallback() {
                        @Override
                        public void onStart() {
                            LoginActivity.this.progressDialog.show();
                        }

                        @Override
                        public void onResult(String result, String code, String message, String id, String name) {
                            LoginActivity.this.progressDialog.dismiss();
                            Toast toast;
                            // Login succeeds only when both result and code are "1". The profile
                            // combines the server's id and name with the typed email, and its
                            // other three values are empty strings.
                            if (result.equals("1")) {
                                if (code.equals("1")) {
                                    AppConfig.userProfile = new UserProfile(id, name, LoginActivity.this.emailField.getText().toString(), "", "", "");
                                    // When checked, the user is saved with the password so
                                    // onCreate can fill the fields next time. When unchecked, only
                                    // the remember flag is cleared. Auto-login is switched on in
                                    // both cases.
                                    if (LoginActivity.this.rememberCheckBox.isChecked()) {
                                        LoginActivity.this.settingsStore.saveUser(AppConfig.userProfile, LoginActivity.this.rememberCheckBox.isChecked(), LoginActivity.this.passwordField.getText().toString());
                                    } else {
                                        LoginActivity.this.settingsStore.setRemember(false);
                                    }
                                    LoginActivity.this.settingsStore.setAutoLogin(true);
                                    AppConfig.loggedIn = true;
                                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in
                                    // the task and removes the activities above it; the "app"
                                    // caller skips this and just gets finish.
                                    if (!LoginActivity.this.fromSource.equals("app")) {
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        LoginActivity.this.startActivity(intent);
                                    }
                                    LoginActivity.this.finish();
                                    return;
                                }
                                // A reply with result "1" but another code shows the server's
                                // message; any other result shows a generic server error.
                                toast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.err_server), Toast.LENGTH_SHORT);
                            }
                            toast.show();
                        }
                    },
                    appHelper.buildApiRequest("user_login",0,
                            "",
                            "",
                            "","","",
                            "",emailField.getText().toString(),passwordField.getText().toString(),"",""
                            ,"","","","",
                            "","","",null,
                            null)
            );
            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * The skip path builds no profile and leaves AppConfig.loggedIn untouched; it uses CLEAR_TOP
     * alone.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        settingsStore = new SettingsStore(this);
        // getStringExtra returns null when the caller set no "from" extra.
        fromSource = getIntent().getStringExtra("from");
        appHelper =  new AppHelper(this);
        appHelper.setRtlLayout(getWindow());
        appHelper.setStatusBarStyle(getWindow(), null);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        this.loginButton = (Button) findViewById(R.id.button_login);
        this.skipButton = (Button) findViewById(R.id.button_skip);
        this.emailField = (AppCompatEditText) findViewById(R.id.et_email);
        this.passwordField = (AppCompatEditText) findViewById(R.id.et_password);
        this.rememberCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBox);
        this.forgotPasswordLink = (TextView) findViewById(R.id.tv_forgotpass);
        this.signUpLink = (TextView) findViewById(R.id.tv_signup);
        this.signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Logs in for the layout's login action id or for 0 (IME_NULL, as sent by a
                // hardware Enter key). Any other action returns false, so the keyboard keeps its
                // default handling.
                if (id != R.id.login && id != 0) {
                    return false;
                }
                LoginActivity.this.attemptLogin();
                return true;
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.attemptLogin();
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.openMainScreen();
            }
        });
        this.forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showForgotPasswordDialog();
            }
        });
        // Only fills in saved credentials; the user still has to press login.
        if (settingsStore.isRemembered()) {
            emailField.setText(settingsStore.getEmail());
            passwordField.setText(settingsStore.getPassword());
        }

    }
}
