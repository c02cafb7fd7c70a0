/*
 * Shows wallpaper search results in a two-column grid. The search term lives in
 * AppConfig.searchQuery and the results are fetched by WallListTask. onCreate sets up the
 * toolbar, views and grid, then loads results for the searchQuery it starts with. A submitted
 * query replaces searchQuery, clears the walls list and reloads. loadWalls either runs the task
 * or reports a missing connection. Its callback appends to walls, sets errorMessage and routes to
 * updateAdapter or updateEmptyView, which chooses between the grid and the empty layout.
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
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchWallActivity extends AppCompatActivity {
    Toolbar toolbar;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    /**
     * Message shown in the empty layout; each outcome of loadWalls sets it before updateEmptyView
     * runs.
     */
    String errorMessage = "";
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    AppHelper appHelper;
    LatestWallpaperAdapter adapter;
    /**
     * Allocated once in onCreate and only ever cleared or appended to, so the adapter created in
     * updateAdapter keeps working with this same list object.
     */
    ArrayList<Wallpaper> walls;
    /**
     * Attached to the SearchView in onCreateOptionsMenu; until the menu is inflated no query can
     * arrive.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            getSupportActionBar().setTitle(query);
            AppConfig.searchQuery = query;
            walls.clear();
            if(adapter != null)
                adapter.notifyDataSetChanged();

            loadWalls();

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_wall);

        appHelper = new AppHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_bycat);
        appHelper.setStatusBarStyle(getWindow(),toolbar);
        appHelper.setRtlLayout(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConfig.searchQuery);
        // Must be created before loadWalls below, since the load callback appends into it.
        walls = new ArrayList<>();

        progressBar = (CircularProgressBar) findViewById(R.id.pb);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the current searchQuery search; whatever is already in walls stays and
                // new results are added after it.
                loadWalls();
            }
        });

        // Two columns per row for the wallpaper tiles.
        gridLayoutManager = new GridLayoutManager(this,2);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_wall);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        loadWalls();
    }

    /**
     * With no network no task is created; the empty layout shows the connection error and the
     * progress bar is left untouched.
     */
    private void loadWalls() {
        if(appHelper.isNetworkAvailable()){
            WallListTask task = new WallListTask(new WallCallback() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(String result, String status, String errorMsg, ArrayList<Wallpaper> walls) {
                    // Anything but "1" is treated as a server error. For "1", a status of
                    // "-1" raises the unauthorised-access alert with errorMsg; any other status
                    // appends the wallpapers, e.g. "1", "3" with three items makes walls grow by
                    // three and shows the grid.
                    if(result.equals("1")) {
                        if (!status.equals("-1")) {
                            // The outer-class prefix is needed because the callback's walls
                            // parameter hides the field.
                            SearchWallActivity.this.walls.addAll(walls);
                            // Prepared in case the appended batch was empty; updateEmptyView shows
                            // it only when walls has no items.
                            errorMessage = getString(R.string.error_no_wall_found);
                            updateAdapter();
                        } else {
                            errorMessage = errorMsg;
                            appHelper.showAlert(getString(R.string.error_unauth_access),errorMsg);
                            updateEmptyView();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    // Runs after every branch so the spinner is always cleared once the task
                    // reports back.
                    progressBar.setVisibility(View.GONE);
                }
            }, appHelper.buildApiRequest("get_Search_wall", 0, "", "", "", AppConfig.searchQuery.replace(" ", "%20"), "", "", "", "",
                    "", "", "", "","","","","","",null,null));
            task.execute(new String[0]);

        } else {
            errorMessage = getString(R.string.error_net_not_conn);
            updateEmptyView();
        }
    }

    private void updateAdapter() {
        // First successful load creates and attaches the adapter over walls; afterwards
        // notifyDataSetChanged() is called on that same adapter instead of building a new one.
        if(adapter == null) {
            adapter = new LatestWallpaperAdapter(this, walls);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // Grid visible only with at least one wallpaper; otherwise the empty layout carries
        // errorMessage.
        if(walls.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the ab if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The item sits in the toolbar when there is room, and its action view can expand and
        // collapse.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow triggers back navigation; the call still falls through to the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
