/*
 * Shows an about screen with app name, version, logo, contact rows and an HTML description, all
 * read from the shared AppConfig.aboutInfo values. onCreate looks up the views and then takes one
 * of two paths. With a network, it runs AppDetailsTask and binds the values once the result
 * arrives. Without one, it binds only when MediaDatabaseHelper.loadAbout returns true.
 * bindAboutData is the only place that copies aboutInfo into the fields and views, so both paths
 * render the same way. saveAbout is called only after a successful online bind.
 */
package com.dortalix.gujaratikalakarapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortalix.interfaces.AppDetailsListener;
import com.dortalix.task.AppDetailsTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AboutActivity extends AppCompatActivity  {

    Toolbar toolbar;
    WebView webView;
    CircularProgressBar progressBar;
    TextView appNameView, emailView, siteView, companyView, contactView, versionView;
    LinearLayout emailLayout, websiteLayout, companyLayout, contactLayout;
    ImageView logoView;
    AppHelper appHelper;
    MediaDatabaseHelper databaseHelper;
    String AppName, AppVersion, AboutHtml, Company, Contact, Email, WebSite, Logo;

    /**
     * Runs AppDetailsTask for this activity and keeps the progress bar visible between
     * onStart and onResult.
     */
    public void fetchAboutData(){
        new AppDetailsTask(AboutActivity.this, new AppDetailsListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String success, String appStatus, String message) {
                // The bar is hidden before any branch, so it also disappears on a failed reply,
                // where nothing else happens.
                progressBar.setVisibility(View.GONE);
                // Any success value other than "1" ends here silently, with no alert and no
                // binding.
                if (success.equals("1")) {
                    // "-1" marks a request the server did not authorize
                    if (!appStatus.equals("-1")) {
                        // The callback carries no about data itself. bindAboutData reads every
                        // value from AppConfig.aboutInfo, and saveAbout runs only after that
                        // binding.
                        bindAboutData();
                        databaseHelper.saveAbout();
                    } else {
                        appHelper.showAlert(getString(R.string.error_unauth_access), message);
                    }
                }
            }
        }).execute();
    }

    /**
     * Copies each about value from AppConfig.aboutInfo into a field, then fills the views. Each
     * optional row is shown only when its trimmed value is non-empty, so a value of "  " counts as
     * empty. Otherwise the row keeps the visibility the layout gave it.
     */
    public void bindAboutData(){
        AppName = AppConfig.aboutInfo.getAppName();
        AppVersion = AppConfig.aboutInfo.getAppVersion();
        AboutHtml = AppConfig.aboutInfo.getAppDescription();
        Company = AppConfig.aboutInfo.getCompany();
        Contact = AppConfig.aboutInfo.getContact();
        Email = AppConfig.aboutInfo.getEmail();
        WebSite = AppConfig.aboutInfo.getWebsite();
        Logo = AppConfig.aboutInfo.getAppLogo();

        appNameView.setText(AppName);

        if (!Email.trim().isEmpty()){
            emailLayout.setVisibility(View.VISIBLE);
            emailView.setText(Email);
        }

        if (!WebSite.trim().isEmpty()){
            websiteLayout.setVisibility(View.VISIBLE);
            siteView.setText(WebSite);
        }

        if (!Company.trim().isEmpty()){
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setText(Company);
        }

        if (!Contact.trim().isEmpty()){
            contactLayout.setVisibility(View.VISIBLE);
            contactView.setText(Contact);
        }

        // The version has no row to reveal; only its text is replaced.
        if (!AppVersion.trim().isEmpty()){
            versionView.setText(AppVersion);
        }

        // An empty logo name hides the image entirely. Otherwise Picasso loads the name appended
        // to the server's image folder beside the API.
        if (Logo.trim().isEmpty()){
            logoView.setVisibility(View.GONE);
        }else {
            Picasso.get().load(AppConfig.baseUrl.replace("api.php", "images/") + Logo)
                    .into(logoView);
        }

        // AboutHtml is inserted as-is inside a body whose style forces black, left-aligned text.
        String htmlData = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>" + AboutHtml + "</body></html>";

        // Color 0 is fully transparent, so the activity background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // UTF-8 is declared in both the MIME type and the encoding argument so that non-ASCII text
        // renders correctly. Loaded with a base URL, so the '#' of the colour is not read as the
        // start of a URL fragment.
        webView.loadDataWithBaseURL(null, htmlData, "text/html;charset=UTF-8", "utf-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        databaseHelper = new MediaDatabaseHelper(this);
        appHelper = new AppHelper(this);
        appHelper.setRtlLayout(getWindow());


        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        appHelper.setStatusBarStyle(getWindow(), toolbar);
        toolbar.setTitle(getString(R.string.about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (CircularProgressBar) findViewById(R.id.pb_about);
        webView = (WebView)findViewById(R.id.webView);
        appNameView = (TextView)findViewById(R.id.textView_about_appname);
        emailView = (TextView)findViewById(R.id.textView_about_email);
        siteView = (TextView)findViewById(R.id.textView_about_site);
        companyView = (TextView)findViewById(R.id.textView_about_company);
        contactView = (TextView)findViewById(R.id.textView_about_contact);
        versionView = (TextView)findViewById(R.id.textView_about_appversion);
        logoView = (ImageView)findViewById(R.id.imageView_about_logo);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        websiteLayout = (LinearLayout) findViewById(R.id.ll_website);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);

        databaseHelper.loadAbout();

        // Without a connection, fall back to the cached about data
        if (appHelper.isNetworkAvailable()) {
            fetchAboutData();
        }else {
            // Offline, the screen is bound only when loadAbout reports true. Otherwise the rows
            // keep their layout defaults.
            if (databaseHelper.loadAbout()){
                bindAboutData();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
