/*
 * Lets the signed-in user edit their profile. Fields are filled from the shared
 * AppConfig.userProfile, checked locally, then sent as a "user_profile_update" request through
 * StatusMessageTask. Only a reply with response "1" and code "1" copies the edited values back
 * into AppConfig.userProfile and closes the screen. Code "-1" shows an unauthorised-access
 * alert, and any other code shows the server's message. The progress dialog opens in onStart
 * and is dismissed first in onResult, so every reply path clears it.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.task.StatusMessageTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.SettingsStore;

public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText nameField, emailField, phoneField, passwordField, confirmPasswordField, cityField, addressField;
    AppCompatButton updateButton;
    SettingsStore settingsStore;
    ProgressDialog progressDialog;
    AppHelper activityHelper;
    LinearLayout adContainer;

    /**
     * Checks run in order and stop at the first failure: empty name, empty email, then password
     * mismatch. Trimmed text is compared, so " abc" and "abc" match. Two empty password fields
     * also match, which lets a profile be saved without changing the password.
     */
    private Boolean validateInput() {

        // Errors on the three checked fields are cleared first, so a message left from an earlier
        // attempt does not linger on a field that is now valid.
        nameField.setError(null); emailField.setError(null); confirmPasswordField.setError(null);

        if (nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
            nameField.setError(getString(R.string.cannot_empty));
            nameField.requestFocus();
            return false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            emailField.setError(getString(R.string.cannot_empty));
            emailField.requestFocus();
            return false;
        } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.pass_nomatch), Toast.LENGTH_SHORT).show();
            confirmPasswordField.setError(getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            return false;
        } else return true;
    }

    /**
     * Mirrors the submitted values into the shared AppConfig.userProfile so other screens see
     * them. It runs only after the server reports code "1".
     */
    private void saveProfileLocally() {
        AppConfig.userProfile.setName(nameField.getText().toString());
        AppConfig.userProfile.setEmail(emailField.getText().toString());
        AppConfig.userProfile.setMobile(phoneField.getText().toString());
        AppConfig.userProfile.setCity(cityField.getText().toString());
        AppConfig.userProfile.setAddress(addressField.getText().toString());

        // A non-empty password field means a new password was sent, so the remember flag in
        // SettingsStore is switched off.
        if (!passwordField.getText().toString().equals("")) settingsStore.setRemember(false);
    }
    private void submitProfileUpdate() {
        if (activityHelper.isNetworkAvailable()) {
            // The request is built from the current field text plus the uid in
            // AppConfig.userProfile. Arguments are positional and must line up with
            // buildApiRequest's parameter order; the other slots get empty strings or null.
            new StatusMessageTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }
                @Override
                public void onResult(String response, String code, String message) {
                    progressDialog.dismiss();
                    // Any response other than "1" ignores code and message and shows only the
                    // generic err_server toast.
                    if (response.equals("1")) {
                        switch (code) {
                            // On success the values are saved locally, AppConfig.profileUpdated is set
                            // and the activity finishes. The break then reaches the toast after
                            // the switch, so the server's message is still shown.
                            case "1":
                                ProfileEditActivity.this.saveProfileLocally();
                                AppConfig.profileUpdated = true;
                                ProfileEditActivity.this.finish();
                                break;
                            // Each error case returns early so it skips the toast that follows the
                            // switch.
                            case "-1":
                                activityHelper.showAlert(getString(R.string.error_unauth_access), message);
                                return;
                            default:
                                // A substring match on the server's English text decides where the
                                // error appears. An already-used email goes on the email field;
                                // any other message becomes a toast.
                                if (message.contains("Email address already used")) {
                                    emailField.setError(message);
                                    emailField.requestFocus();
                                } else Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                return;
                        }
                        Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }, activityHelper.buildApiRequest("user_profile_update", 0, "", "", "", "", "", "", emailField.getText().toString(),
                    passwordField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), cityField.getText().toString(),
                    addressField.getText().toString(), AppConfig.userProfile.getId(), "", "", "", "", null, null)).execute();
        } else Toast.makeText(ProfileEditActivity.this, getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
    }

    public void loadProfileFields() {
        nameField.setText(AppConfig.userProfile.getName());
        phoneField.setText(AppConfig.userProfile.getMobile());
        emailField.setText(AppConfig.userProfile.getEmail());
        cityField.setText(AppConfig.userProfile.getCity());
        addressField.setText(AppConfig.userProfile.getAddress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        settingsStore = new SettingsStore(this);
        activityHelper = new AppHelper(this);
        activityHelper.setRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityHelper.setStatusBarStyle(getWindow(), toolbar);

        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        activityHelper.loadBanner(adContainer);

        updateButton = (AppCompatButton) findViewById(R.id.button_prof_update);

        nameField = (EditText) findViewById(R.id.editText_profedit_name);
        emailField = (EditText) findViewById(R.id.editText_profedit_email);
        phoneField = (EditText) findViewById(R.id.editText_profedit_phone);
        passwordField = (EditText) findViewById(R.id.editText_profedit_password);
        confirmPasswordField = (EditText) findViewById(R.id.editText_profedit_cpassword);
        cityField = (EditText) findViewById(R.id.editText_profedit_city);
        addressField = (EditText) findViewById(R.id.editText_profedit_address);

        // Pre-fills every field except the two password fields, which start empty, so leaving them
        // blank keeps the current password.
        loadProfileFields();

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first, so the network check and the request happen only for
                // input that passed.
                if (validateInput()) {
                    if (activityHelper.isNetworkAvailable()) submitProfileUpdate();
                    else Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is treated as the back button; the superclass still receives every item
        // afterwards.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
