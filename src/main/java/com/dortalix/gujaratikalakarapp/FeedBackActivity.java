/*
 * Collects a name, an email and an address and sends them to the server as feedback. Tapping
 * submit runs validateInputs, which stops at the first empty field. Only when all three are filled
 * does submitFeedback check connectivity, build a "get_feedback" request from the field texts and
 * run it in a StatusTask. The task's listener shows the progress dialog on start. On the result it
 * dismisses the dialog and then clears the form, shows an alert, or shows a toast with either the
 * server message or a generic error.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.task.StatusTask;
import com.dortalix.utils.AppHelper;

public class FeedBackActivity extends AppCompatActivity {

    AppCompatButton submitButton;
    AppCompatEditText addressField;
    AppCompatEditText emailField;
    AppCompatEditText nameField;

    Toolbar toolbar;
    AppHelper appHelper;

    ProgressDialog progressDialog;

    /**
     * Set by validateInputs to the first field it finds empty.
     */
    View focusView = null;

    private void submitFeedback() {

        // Without a network, only a toast is shown and no request is built.
        if (appHelper.isNetworkAvailable()) {

            // The field texts are read here, while the request is built, so edits made after the
            // tap do not change what is sent. The listener relies on progressDialog, which
            // onCreate creates, already existing.
            StatusTask task = new StatusTask(
                    new StatusListener() {
                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onResult(String result, String code, String message) {
                            progressDialog.dismiss();
                            Toast toast;
                            // When result is "1", code "1" clears all three fields and then shows
                            // a toast with the server message. Code "-1" shows an alert and
                            // returns before any toast. Any other code shows a toast with the
                            // message and leaves the fields as they are. When result is not "1", a
                            // generic server error toast appears instead.
                            if (result.equals("1")) {
                                switch (code) {
                                    case "1":
                                        addressField.setText("");
                                        emailField.setText("");
                                        nameField.setText("");
                                        break;
                                    case "-1":
                                        appHelper.showAlert(getString(R.string.error_unauth_access), message);
                                        return;
                                }
                                toast = Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(FeedBackActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT);
                            }
                            toast.show();
                        }
                    },
                    appHelper.buildApiRequest("get_feedback",0,
                            "",
                            "",
                            "","","",
                            "",emailField.getText().toString(),"",nameField.getText().toString(),""
                            ,"","","",addressField.getText().toString(),
                            "","","",null,
                            null)
            );
            task.execute();

        }else {
            Toast.makeText(this, getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks the name, then the email, then the address, and returns false at the first one that
     * is empty after trimming. Only one error shows per tap: if the name is "  " and the email is
     * blank, only the name field is marked.
     */
    private Boolean validateInputs() {
        if (nameField.getText().toString().trim().isEmpty()){
            nameField.setError(getString(R.string.cannot_empty));
            focusView = nameField;
            return false;
        }

        if (emailField.getText().toString().trim().isEmpty()){
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            return false;
        }

        if (addressField.getText().toString().trim().isEmpty()){
            addressField.setError(getString(R.string.cannot_empty));
            focusView = addressField;
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        appHelper =  new AppHelper(this);
        // The layout direction is set on the window before the toolbar and fields are looked up.
        appHelper.setRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Back presses cannot dismiss the dialog, so it stays up until the listener's onResult
        // dismisses it.
        progressDialog.setCancelable(false);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        appHelper.setStatusBarStyle(getWindow(), this.toolbar);
        this.toolbar.setTitle(getString(R.string.feedback));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.submitButton = (AppCompatButton) findViewById(R.id.button_fb_submit);
        this.addressField = (AppCompatEditText) findViewById(R.id.et_fb_address);
        this.emailField = (AppCompatEditText) findViewById(R.id.et_fb_email);
        this.nameField = (AppCompatEditText) findViewById(R.id.et_fb_name);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network work starts only after every field passes validation.
                if (validateInputs()) {
                    submitFeedback();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than Home/Up goes to the base class; Home/Up acts like Back and is
        // reported as handled.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
