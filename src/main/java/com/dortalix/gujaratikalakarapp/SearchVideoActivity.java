/*
 * Shows video search results in a list. The current query is kept in AppConfig.searchQuery and
 * the results are fetched by VideoListTask. onCreate wires the views and runs a first load with
 * whatever searchQuery already holds. Submitting in the search view stores a new query there,
 * empties the shared videos list and loads again. loadVideos either starts the task or, with no
 * network, goes straight to the empty view. The task callback appends results, sets errorMessage
 * and hands off to updateAdapter or updateEmptyView, which decides between the list and the empty
 * layout.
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

import com.dortalix.adapters.LatestVideosAdapter;
import com.dortalix.interfaces.VideoCallback;
import com.dortalix.items.Video;
import com.dortalix.task.VideoListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchVideoActivity extends AppCompatActivity {

    Toolbar toolbar;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    /**
     * Text for the empty layout; every load path overwrites it before updateEmptyView reads it, so
     * the message always comes from the most recent load.
     */
    String errorMessage = "";
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AppHelper appHelper;
    LatestVideosAdapter adapter;
    /**
     * Created once in onCreate and never reassigned; it is cleared and appended to in place, and
     * the same object is handed to the adapter when the first results arrive.
     */
    ArrayList<Video> videos;
    VideoListTask task;
    /**
     * Registered on the menu's SearchView in onCreateOptionsMenu, so it has no effect until the
     * options menu is built.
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
            videos.clear();
            if(adapter != null)
                adapter.notifyDataSetChanged();

            loadVideos();

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_video);

        appHelper = new AppHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_videos_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConfig.searchQuery);
        appHelper.setStatusBarStyle(getWindow(),toolbar);
        appHelper.setRtlLayout(getWindow());
        // Must exist before the first loadVideos below and before any query is submitted, since
        // both append to or clear it.
        videos = new ArrayList<>();

        progressBar = (CircularProgressBar) findViewById(R.id.pb);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same searchQuery; results are appended to videos as it stands.
                loadVideos();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_videos);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadVideos();
    }

    /**
     * Skips the request entirely when there is no network and shows the empty view with the
     * connection message instead.
     */
    private void loadVideos() {
        // A search still loading is dropped, so its reply never reaches the cleared list.
        if(task != null) task.cancel(true);
        if(appHelper.isNetworkAvailable()){

            task = new VideoListTask(new VideoCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String result, String status, String errorMsg, ArrayList<Video> videos) {
                    // A result other than "1" counts as a server error; with "1", a status of
                    // "-1" shows an alert with the server's errorMsg, and any other status appends
                    // the videos (e.g. "1", "0" and an empty list ends with the no-video message
                    // shown).
                    if(result.equals("1")) {
                        if (!status.equals("-1")) {
                            // Qualified with the outer class because the callback parameter of the
                            // same name shadows the field.
                            SearchVideoActivity.this.videos.addAll(videos);
                            // Set even when videos arrive; updateEmptyView only displays it if the
                            // list is still empty.
                            errorMessage = getString(R.string.error_no_video_found);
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
                    // Hidden after every branch, so the spinner never outlives a completed
                    // request.
                    progressBar.setVisibility(View.GONE);
                }
            }, appHelper.buildApiRequest("get_search_video",0,"","","",AppConfig.searchQuery.replace(" ","%20"),"","","","","","","","","","","","","",null,null));
            task.execute(new String[0]);

        } else {
            progressBar.setVisibility(View.GONE);
            errorMessage = getString(R.string.error_net_not_conn);
            updateEmptyView();
        }
    }

    private void updateAdapter() {
        // The adapter is created and attached on the first successful load; later loads call
        // notifyDataSetChanged() on the existing one, which was built over this same videos list.
        if(adapter == null) {
            adapter = new LatestVideosAdapter(this, videos);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // The list is shown only when it has items; otherwise errorMessage fills the empty layout.
        if(videos.size() > 0){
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
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // IF_ROOM places the search item in the toolbar when space allows; COLLAPSE_ACTION_VIEW
        // lets its SearchView collapse back to the icon.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back, and the item is still passed on to the superclass
        // afterwards.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
