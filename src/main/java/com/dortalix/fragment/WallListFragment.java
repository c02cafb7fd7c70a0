/*
 * Lists wallpapers in a two-column grid, either the latest or the popular ones, chosen by the
 * "pos" argument. onCreateView sets up the views and calls loadData, which sends a request through
 * a WallListTask. The WallCallback's onPreExecute shows the progress bar. onPostExecute appends
 * the results and binds them through showAdapter, or stores an error text. updateEmptyState then
 * shows either the grid or emptyMsg, so each path sets emptyMsg before calling it. Retry reruns
 * loadData, and a submitted search opens SearchWallActivity with the query in
 * AppConfig.searchQuery.
 */
package com.dortalix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.LatestWallpaperAdapter;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Wallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SearchWallActivity;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallListFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * A new adapter is built on each successful load over the same items list.
     */
    private LatestWallpaperAdapter adapter;

    private CircularProgressBar progressBar;

    /**
     * Starts empty in onCreateView. Each successful result is appended with addAll.
     */
    private ArrayList<Wallpaper> items;

    private LinearLayout emptyView;

    private TextView emptyText;

    private AppHelper apiClient;

    /**
     * Read from the "pos" argument: 0 requests the latest wallpapers, any other value the popular
     * ones.
     */
    private int position = 0;

    /**
     * Text for the empty view. Every branch of loadData assigns it before calling
     * updateEmptyState.
     */
    private String emptyMsg = "";

    private AppCompatButton retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_latest_wall, container, false);

        apiClient = new AppHelper(getActivity());

        // Arguments are required, as set by newInstance. Without a "pos" key the value is 0, so
        // the latest list loads.
        position = getArguments().getInt("pos");

        items = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb);

        emptyView = rootView.findViewById(R.id.ll_empty);

        emptyText = rootView.findViewById(R.id.tv_empty);

        retryButton = rootView.findViewById(R.id.btn_empty_try);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries with the position already read.
                loadData();
            }
        });

        // Lays the items out two per row, unlike the single-column lists of ringtones and videos.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView = rootView.findViewById(R.id.rv_latest_wall);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(gridLayoutManager);

        // Called on every view creation, so a recreated view issues a new request.
        loadData();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Builds a new fragment and stores "pos" in its arguments, where its own onCreateView reads
     * it.
     */
    public WallListFragment newInstance(int i) {

        WallListFragment f = new WallListFragment();

        Bundle args = new Bundle();

        args.putInt("pos", i);

        f.setArguments(args);

        this.position = i;

        return f;
    }

    private void loadData() {

        if (apiClient.isNetworkAvailable()) {
            RequestBody request;
            // position 0 lists the latest wallpapers, any other position the popular ones
            if (position == 0) {

                // The request names only the method. The other positional fields are empty, and
                // the number is 0.
                request = apiClient.buildApiRequest("get_wall_latest", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
            } else {

                request = apiClient.buildApiRequest("get_wall_popular", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
            }

            // onPreExecute hides both the list and the empty view so that only the progress bar shows
            // while loading.
            WallListTask wallpaperListTask = new WallListTask(new WallCallback() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(String success, String code, String msg, ArrayList<Wallpaper> arrayList) {
                    // The screen may have been left or turned before the answer came: a detached
                    // fragment has no strings or views to update, so the answer is dropped.
                    if (getActivity() == null) return;
                    if (success.equals("1")) {
                        // A code of "-1" marks a refused request: its message is shown both in an
                        // alert and in the empty view.
                        if (!code.equals("-1")) {
                            // Every code except "-1" is accepted as data. An empty list leaves
                            // items empty, and the empty view then shows the no-wallpapers text.
                            items.addAll(arrayList);
                            emptyMsg = getString(R.string.error_no_wall_found);
                            showAdapter();
                        } else {
                            emptyMsg = msg;
                            apiClient.showAlert(getString(R.string.error_unauth_access), msg);
                            updateEmptyState();
                        }
                    } else {
                        // Any success value other than "1" is reported with the server error text.
                        emptyMsg = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // Reached on every branch, except when the fragment was detached and the
                    // callback returned early.
                    progressBar.setVisibility(View.GONE);
                }
            }, request);

            wallpaperListTask.execute();
        } else {
            emptyMsg = getString(R.string.error_net_not_conn);
            // No task runs, so the progress bar keeps its state, and the retry button is the way
            // to try again.
            updateEmptyState();
        }
    }

    private void showAdapter() {

        adapter = new LatestWallpaperAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }

    /**
     * Chooses the grid or the empty view by item count alone. A count of 0 shows the last
     * emptyMsg.
     */
    private void updateEmptyState() {

        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMsg);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to SearchView's default behaviour, so nothing filters
            // live.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {

            // SearchWallActivity gets the query through this shared field, which is why it is set
            // before the activity starts.
            AppConfig.searchQuery = s;

            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(intent);
            return true;
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the search item without clearing the menu, so earlier items remain.
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The cast requires menu_search to declare the androidx SearchView as the item's action
        // view.
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(searchListener);
    }

}
