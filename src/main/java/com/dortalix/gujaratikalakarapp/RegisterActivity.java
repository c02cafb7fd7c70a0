/*
 * Collects name, email, password, confirmation and phone, validates them locally, and sends a
 * "user_register" request through SimpleStatusTask. On code "1" the server's message is toasted,
 * then LoginActivity starts with FLAG_ACTIVITY_CLEAR_TOP and an empty "from" extra, and this
 * screen finishes. Code "-1" raises an unauthorised-access alert. Other codes show the message
 * either on the email field or as a toast. The login link just finishes the activity, returning to
 * whichever screen opened it.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.task.SimpleStatusTask;
import com.dortalix.utils.AppHelper;

public class RegisterActivity extends AppCompatActivity {

    AppCompatEditText nameField, emailField, passwordField, confirmPasswordField, phoneField;
    Button registerButton;
    TextView loginLink;
    AppHelper activityHelper;
    ProgressDialog progressDialog;

    /**
     * Checks stop at the first failing field and focus it, in this order: name, email present,
     * email shape, password, confirmation, match, phone. The match test compares untrimmed text,
     * so "abc " and "abc" are rejected even though both pass the trimmed emptiness checks.
     */
    private Boolean validateInput() {

        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            nameField.requestFocus();
            return false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getResources().getString(R.string.enter_email));
            emailField.requestFocus();
            return false;
        } else if (!isValidEmail(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().trim().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            passwordField.requestFocus();
            return false;
        } else if (confirmPasswordField.getText().toString().trim().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordField.requestFocus();
            return false;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            return false;
        } else if (phoneField.getText().toString().trim().isEmpty()) {
            phoneField.setError(getResources().getString(R.string.enter_phone));
            phoneField.requestFocus();
            return false;
        } else return true;
    }

    /**
     * The only format rule is containing '@': "a@" passes and "a.b" fails. The server's "Invalid
     * email format" reply is also routed to the email field.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    private void submitRegistration() {
        if (activityHelper.isNetworkAvailable()) {
            // Only email, password, name and phone fill their positional slots in the request;
            // every other argument is an empty string or null.
            new SimpleStatusTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }
                @Override
                public void onResult(String response, String code, String message) {
                    // Dismissed before any branch, so the dialog closes on success, on error and
                    // on a server failure alike.
                    progressDialog.dismiss();
                    // A response other than "1" ignores code and message and shows the generic
                    // err_server toast.
                    if (response.equals("1")) {
                        switch (code) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // CLEAR_TOP brings back an existing LoginActivity in the task and
                                // removes the screens above it. finish() then drops this one, so
                                // Back does not return to the filled form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                return;
                            case "-1":
                                activityHelper.showAlert(getString(R.string.error_unauth_access), message);
                                return;
                            default:
                                // A substring match on the server's text decides the target. Any
                                // message containing "already", or the invalid-format text, is
                                // shown on the email field; anything else is a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailField.setError(message);
                                    emailField.requestFocus();
                                } else Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                return;
                        }
                    } else Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }, activityHelper.buildApiRequest("user_register", 0, "", "", "", "", "", "", emailField.getText().toString(),
                    passwordField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(),
                    "","", "", "", "", "", "", null, null)).execute();
        } else Toast.makeText(RegisterActivity.this, getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        activityHelper = new AppHelper(this);
        activityHelper.setStatusBarStyle(getWindow(), null);
        activityHelper.setRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameField = (AppCompatEditText) findViewById(R.id.et_regis_name);
        emailField = (AppCompatEditText) findViewById(R.id.et_regis_email);
        passwordField = (AppCompatEditText) findViewById(R.id.et_regis_password);
        confirmPasswordField = (AppCompatEditText) findViewById(R.id.et_regis_cpassword);
        phoneField = (AppCompatEditText) findViewById(R.id.et_regis_phone);
        registerButton = (Button) findViewById(R.id.button_register);
        loginLink = (TextView) findViewById(R.id.tv_login_regis);

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that opened registration, which is expected to
                // be the login screen.
                finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so an offline user still sees field
                // errors first.
                if (validateInput()){
                    if (activityHelper.isNetworkAvailable()) submitRegistration();
                    else Toast.makeText(RegisterActivity.this, getResources().getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
