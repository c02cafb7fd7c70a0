/*
 * Lists the videos of one category, whose id and name come from the "cid" and "cname" Intent
 * extras. onCreate wires the views and calls loadVideos, which runs VideoListTask with a request
 * built from the category id. Returned videos are appended to the videos list and shown through a
 * newly built LatestVideosAdapter. Every outcome ends in updateEmptyState, which shows either the
 * list or the empty panel with emptyMessage. The retry button reruns loadVideos, and the search
 * menu sends queries to the current adapter's filter.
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
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ByCatVideoActivity extends AppCompatActivity {

    /**
     * emptyMessage holds the text shown when videos is empty, so every load path sets it before
     * updateEmptyState runs.
     */
    String categoryId = "", categoryName = "", emptyMessage = "";
    Toolbar toolbar;
    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    LatestVideosAdapter adapter;
    /**
     * One list is shared by the callback, each adapter and updateEmptyState. It is created once in
     * onCreate, and loads add to it instead of replacing it.
     */
    ArrayList<Video> videos;
    AppHelper helper;

    /**
     * One callback ignores its text and returns false. The other filters the latest adapter with
     * the query, calls notifyDataSetChanged on it and returns true.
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
        setContentView(R.layout.activity_by_cat_video);

        helper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_videos_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper.setStatusBarStyle(getWindow(), toolbar);
        helper.setRtlLayout(getWindow());

        // A missing extra makes getStringExtra return null, overwriting the "" defaults above.
        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        videos = new ArrayList<>();
        // Creating an adapter now means a search before the first load still has something to
        // filter.
        adapter = new LatestVideosAdapter(this, videos);

        progressBar = (CircularProgressBar)findViewById(R.id.pb);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        emptyText = (TextView)findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton)findViewById(R.id.btn_empty_try);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.rv_cat_videos);
        // Tells RecyclerView that its own size does not depend on its items, which avoids extra
        // layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadVideos();
    }

    /**
     * Offline, this skips the task and shows the no-connection text in the empty panel. Online,
     * onStart hides both list and panel while the bar is shown.
     */
    private void loadVideos(){
        if (helper.isNetworkAvailable()){
            // The request passes "get_video_cat_id", 0 and categoryId, with all other string slots
            // empty and the last two arguments null.
            new VideoListTask(new VideoCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Video> vids) {
                    // A result other than "1" takes the server-error branch, whatever status says.
                    if (result.equals("1")){
                        // "-1" marks a request the server did not authorize
                        if (!status.equals("-1")){
                            // The parameter is named vids, so this appends straight to the field.
                            // For example, three returned videos make videos.size() 3, and the
                            // list is shown.
                            videos.addAll(vids);
                            // Set before setupAdapter so that a successful reply with zero videos
                            // shows the no-video text.
                            emptyMessage = getString(R.string.error_no_video_found);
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
                    // The bar is hidden after every branch, so it always goes away once the reply
                    // is handled.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildApiRequest("get_video_cat_id", 0, "", "", categoryId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
        }else {
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Attaches a new adapter over the same videos list and refreshes the empty state. The adapter
     * built in onCreate is replaced here without ever being attached.
     */
    private void setupAdapter(){
        adapter = new LatestVideosAdapter(ByCatVideoActivity.this, videos);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Decides visibility only from videos.size(). At 0, the panel gets emptyMessage before it
     * becomes visible.
     */
    private void updateEmptyState(){
        if (videos.size() > 0){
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
        // Collapsing the action view returns the search field to its menu icon when the user
        // closes it.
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
