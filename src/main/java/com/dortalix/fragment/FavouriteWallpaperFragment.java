/*
 * Shows the wallpapers saved as favourites in the local MediaDatabaseHelper in a two-column grid,
 * or an empty panel when there are none. onCreateView binds the views and calls loadWallpapers,
 * which replaces the list and builds a LatestWallpaperAdapter over it. onResume and
 * setUserVisibleHint redraw the existing cells without re-reading the store. The options-menu
 * search box filters through the adapter.
 */
package com.dortalix.fragment;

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
import com.dortalix.items.Wallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.utils.MediaDatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class FavouriteWallpaperFragment extends Fragment {

    private ArrayList<Wallpaper> wallpapers;
    private MediaDatabaseHelper favoriteStore;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LatestWallpaperAdapter wallpaperAdapter;
    private TextView emptyText;

    /**
     * Swaps the wallpapers field for the store's list, so the empty list from onCreateView is
     * thrown away, and rebuilds the adapter over it. Only called from onCreateView, so a favourite
     * saved later appears when the view is recreated.
     */
    private void loadWallpapers() {
        wallpapers = favoriteStore.getWallpapers();

        wallpaperAdapter = new LatestWallpaperAdapter(getActivity(), wallpapers);

        recyclerView.setAdapter(wallpaperAdapter);

        // Example: 4 saved wallpapers show the grid and hide the panel; 0 shows the no-wallpaper
        // text instead.
        if (wallpapers.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.error_no_wall_found));

            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // No null check is needed, because onCreateView sets the adapter before enabling the
            // options menu.
            wallpaperAdapter.getFilter().filter(newText);
            wallpaperAdapter.notifyDataSetChanged();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the latest-wallpaper layout; only its list, empty panel, progress bar and retry
        // button are touched here.
        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);

        favoriteStore = new MediaDatabaseHelper(getActivity());

        wallpapers = new ArrayList<>();
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);

        // Nothing is fetched over the network, so there is no progress to display and no retry;
        // both views are hidden.
        CircularProgressBar progressBar = (CircularProgressBar) view.findViewById(R.id.pb);

        AppCompatButton tryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        tryButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        // Two columns, matching the category and wallpaper grids.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadWallpapers();

        // Needed for onCreateOptionsMenu to run and add the search box.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        // Redraws the cells already held when the screen resumes; favourites are not re-read, and
        // nothing happens while the list is empty or the adapter is missing.
        if (wallpaperAdapter != null) {
            if (wallpapers.size() > 0) {
                wallpaperAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager may call this before onCreateView, when the adapter is still null, so the guard
        // is needed.
        if (isVisibleToUser && wallpaperAdapter != null) {
            if (wallpapers.size() > 0) {
                wallpaperAdapter.notifyDataSetChanged();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
