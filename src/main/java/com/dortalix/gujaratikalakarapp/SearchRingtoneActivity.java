/*
 * Searches ringtones by the text in AppConfig.searchQuery and lists the matches. loadRingtones
 * sends a "get_search_ringtone" request through RingtoneListTask and appends the results to the
 * shared results list. showResults and updateEmptyState then switch between the RecyclerView and
 * an empty panel whose text comes from emptyMessage. A new query updates searchQuery and the
 * toolbar title, clears the list and reloads; the retry button reloads with the current title.
 */
package com.dortalix.gujaratikalakarapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.RingtoneAdapter;
import com.dortalix.interfaces.ListCallback;
import com.dortalix.items.Ringtone;
import com.dortalix.task.RingtoneListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchRingtoneActivity extends AppCompatActivity {

    AppHelper activityHelper;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RingtoneAdapter resultsAdapter;
    ArrayList<Ringtone> results;
    CircularProgressBar progressBar;
    /**
     * Set just before each updateEmptyState call, so the panel always explains the most recent
     * outcome.
     */
    String emptyMessage = "";
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    AsyncTask<String, String, String> searchTask;

    /**
     * Results are appended, not replaced, so a new search must clear the list before calling this.
     * When offline, no request is made and the panel shows the no-connection message.
     */
    private void loadRingtones() {
        // A search still loading is dropped, so its reply never reaches the cleared list.
        if (searchTask != null) searchTask.cancel(true);
        if (activityHelper.isNetworkAvailable()) {
            // Spaces in the title are encoded by hand, so "folk song" is sent as "folk%20song";
            // other characters pass unchanged.
            searchTask = new RingtoneListTask(new ListCallback() {
                @Override
                public void onPreExecute() {
                    // The spinner shows alone while the request runs; both the list and the empty
                    // panel stay hidden until a reply arrives.
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                @Override
                public void onPostExecute(String response, String code, String message, ArrayList<Ringtone> resultList) {
                    if (response.equals("1")) {
                        switch (code) {
                            // Code "-1" is an unauthorised reply: an alert is shown and the list
                            // is left as it was.
                            case "-1":
                                emptyMessage = message;
                                activityHelper.showAlert(getString(R.string.error_unauth_access), message);
                                updateEmptyState();
                                break;
                            // Every other code adds resultList. If nothing matched, the panel
                            // shows error_no_ring_found.
                            default:
                                results.addAll(resultList);
                                emptyMessage = getString(R.string.error_no_ring_found);
                                showResults();
                                break;
                        }
                    } else {
                        emptyMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // Hidden after the list or panel is shown, on every reply path.
                    progressBar.setVisibility(View.GONE);
                }
            }, activityHelper.buildApiRequest("get_search_ringtone", 0, "", "", "", AppConfig.searchQuery.replace(" ", "%20"), "", "",
                    "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
        } else {
            progressBar.setVisibility(View.GONE);
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }
    /**
     * The adapter is built over the same results list on first use. Later loads reuse it and only
     * call notifyDataSetChanged().
     */
    private void showResults() {
        if (resultsAdapter == null) {
            resultsAdapter = new RingtoneAdapter(SearchRingtoneActivity.this, results);
            recyclerView.setAdapter(resultsAdapter);
        } else resultsAdapter.notifyDataSetChanged();
        updateEmptyState();
    }
    /**
     * Visibility depends on results.size() alone, so emptyMessage appears only when the list is
     * empty.
     */
    private void updateEmptyState() {
        if (results.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_ring);

        activityHelper = new AppHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_ring_bycat);
        activityHelper.setStatusBarStyle(getWindow(), toolbar);
        activityHelper.setRtlLayout(getWindow());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConfig.searchQuery);

        // This one list instance is shared by loadRingtones, the adapter and the query listener;
        // it is never replaced, only cleared.
        results = new ArrayList<>();

        progressBar = (CircularProgressBar) findViewById(R.id.pb);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRingtones();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_ring);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The first search uses whatever searchQuery already holds, the same text set as the
        // toolbar title above.
        loadRingtones();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the menu item expand into the SearchView and collapse back to
        // an icon.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mSearchView = (SearchView) menuItem.getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    // Starts a new search with the submitted text
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Order matters: searchQuery is stored before loadRingtones reads it, and the list and
        // adapter are cleared first so new matches are not mixed with the old ones.
        @Override
        public boolean onQueryTextSubmit(String newText) {
            getSupportActionBar().setTitle(newText);
            AppConfig.searchQuery = newText;
            results.clear();
            if (resultsAdapter != null) resultsAdapter.notifyDataSetChanged();
            loadRingtones();
            return true;
        }
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }
    };
}
