/*
 * Lists the ringtones of one category, whose id and name arrive as the "cid" and "cname" Intent
 * extras. onCreate wires the views and calls loadRings, which runs RingtoneListTask with a request
 * built from the category id. Results are appended to rings and shown through a newly built
 * RingtoneAdapter. Every outcome ends in updateEmptyState, which shows either the list or the
 * empty panel with emptyMessage. The retry button reruns loadRings, and the search menu sends
 * queries to the filter of the current adapter.
 */
package com.dortalix.gujaratikalakarapp;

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
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ByCatRingActivity extends AppCompatActivity {
    /**
     * emptyMessage is the text updateEmptyState prints when rings is empty, so each load path sets
     * it before calling that method.
     */
    String categoryId = "", categoryName = "", emptyMessage = "";
    Toolbar toolbar;
    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    RingtoneAdapter adapter;
    /**
     * One list is shared by the callback, every adapter and updateEmptyState. It is created once
     * in onCreate, and loads append to it rather than replace it.
     */
    ArrayList<Ringtone> rings;
    AppHelper helper;

    /**
     * One callback ignores its text and returns false. The other passes the query to the adapter's
     * filter, calls notifyDataSetChanged on the adapter and returns true. That adapter is whichever
     * one setupAdapter installed last.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            adapter.getFilter().filter(query);
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_ring);

        helper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ring_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper.setStatusBarStyle(getWindow(), toolbar);
        helper.setRtlLayout(getWindow());

        // getStringExtra returns null when an extra is missing, which replaces the "" defaults.
        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        rings = new ArrayList<>();
        // An adapter exists before any data arrives, so a search made before the first load still
        // has something to filter.
        adapter = new RingtoneAdapter(this, rings);

        progressBar = (CircularProgressBar)findViewById(R.id.pb);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        emptyText = (TextView)findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton)findViewById(R.id.btn_empty_try);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRings();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.rv_cat_ring);
        // Declares that item changes never resize the RecyclerView itself, which spares it a
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadRings();
    }

    /**
     * Offline, no task runs and the empty panel shows the no-connection text at once. Online,
     * onPreExecute hides both the list and the panel while the bar spins.
     */
    private void loadRings(){
        if (helper.isNetworkAvailable()){
            // The request passes "get_ringtone_cat_id", 0 and categoryId. It leaves every other
            // string slot empty and the last two arguments null.
            new RingtoneListTask(new ListCallback() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(String result, String status, String message, ArrayList<Ringtone> rings) {
                    // Any result other than "1" is treated as a server error, whatever status holds.
                    if (result.equals("1")){
                        // "-1" marks a request the server did not authorize
                        if (!status.equals("-1")){
                            // The outer class is named because the parameter rings shadows the
                            // field. For example, a reply with two ringtones appends two items, so
                            // updateEmptyState shows the list.
                            ByCatRingActivity.this.rings.addAll(rings);
                            // This is set before setupAdapter so that a successful reply with zero
                            // items shows the no-ringtone text rather than an older message.
                            emptyMessage = getString(R.string.error_no_ring_found);
                            setupAdapter();
                        }else {
                            emptyMessage = message;
                            helper.showAlert(getString(R.string.error_unauth_access), message);
                            updateEmptyState();
                        }
                    }else {
                        emptyMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // The bar is hidden after every branch, so it does not stay visible once a
                    // reply arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildApiRequest("get_ringtone_cat_id", 0, "", "", categoryId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
        }else {
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Builds a new adapter over the same rings list, attaches it, then refreshes the empty state.
     * This is the only place an adapter is attached to the RecyclerView.
     */
    private void setupAdapter(){
        adapter = new RingtoneAdapter(ByCatRingActivity.this, rings);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Chooses between the list and the empty panel only by rings.size(). With 0 items, it writes
     * emptyMessage before showing the panel.
     */
    private void updateEmptyState(){
        if (rings.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The collapse flag lets the search view fold back into its menu icon when closed.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
