/*
 * Shows the wallpapers of one category in a two-column grid, using the "cid" and "cname" Intent
 * extras for the category id and title. onCreate wires the views and calls loadWalls, which runs
 * WallListTask with a request built from the category id. Returned items are appended to
 * walls and displayed through a newly built LatestWallpaperAdapter. Every outcome ends in
 * updateEmptyState, which shows either the grid or the empty panel with emptyMessage. The retry
 * button reruns loadWalls, and the search menu filters the current adapter.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.LatestWallpaperAdapter;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Wallpaper;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ByCatWallActivity extends AppCompatActivity {

    /**
     * emptyMessage is what updateEmptyState prints when walls is empty, so it is assigned before
     * each call.
     */
    String categoryId = "", categoryName = "", emptyMessage = "";
    Toolbar toolbar;
    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    LatestWallpaperAdapter adapter;
    /**
     * One list is shared by the callback, every adapter and updateEmptyState. Loads append to it,
     * and it is created only once in onCreate.
     */
    ArrayList<Wallpaper> walls;
    AppHelper helper;

    /**
     * One callback ignores its text and returns false. The other sends the query to the adapter's
     * filter, calls notifyDataSetChanged on it and returns true. That adapter is whichever one
     * setupAdapter set last.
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
        setContentView(R.layout.activity_by_cat_wall);

        helper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper.setStatusBarStyle(getWindow(), toolbar);
        helper.setRtlLayout(getWindow());

        // getStringExtra yields null for an absent extra, which replaces the "" initial values.
        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        walls = new ArrayList<>();
        // An adapter is in place before loading, so searching early still has an adapter to
        // filter.
        adapter = new LatestWallpaperAdapter(this, walls);

        progressBar = (CircularProgressBar)findViewById(R.id.pb);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        emptyText = (TextView)findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton)findViewById(R.id.btn_empty_try);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalls();
            }
        });

        // With two spans, items fill the grid row by row; for example, 3 wallpapers take two rows,
        // the second half filled.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView)findViewById(R.id.rv_cat_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadWalls();
    }

    private void loadWalls(){
        // Offline, the no-connection text goes straight to the empty panel and no task starts.
        // Online, onPreExecute hides list and panel while the bar shows.
        if (helper.isNetworkAvailable()){

            // The request passes "get_wall_by_cat_id", 0 and categoryId, with every other string
            // slot empty and the final two arguments null.
            new WallListTask(new WallCallback() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(String result, String status, String message, ArrayList<Wallpaper> items) {
                    // Any result other than "1" is handled as a server error, regardless of status.
                    if (result.equals("1")){
                        // "-1" marks a request the server did not authorize
                        if (!status.equals("-1")){
                            // The outer class is named for clarity, since the parameter here is
                            // items. Appending, for example, four wallpapers makes walls.size() 4,
                            // so the grid is shown.
                            ByCatWallActivity.this.walls.addAll(items);
                            // Assigned before setupAdapter so that a successful reply with no
                            // wallpapers shows the no-wallpaper text.
                            emptyMessage = getString(R.string.error_no_wall_found);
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
                    // Hiding the bar last covers every branch, so it never stays visible after a
                    // reply.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildApiRequest("get_wall_by_cat_id", 0, "", "", categoryId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
        }else {
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Builds and attaches a new adapter over the same walls list, then updates the empty state.
     * Only this method ever attaches an adapter to the grid.
     */
    private void setupAdapter(){
        adapter = new LatestWallpaperAdapter(ByCatWallActivity.this, walls);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Visibility depends only on walls.size(). With 0 items, emptyMessage is written into the
     * panel before it is shown.
     */
    private void updateEmptyState(){
        if (walls.size() > 0){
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
        // The collapse flag lets the search view fold back into its icon when dismissed.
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
