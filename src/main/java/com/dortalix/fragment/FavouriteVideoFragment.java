/*
 * Lists the videos saved as favourites in the local MediaDatabaseHelper, one per row, with an
 * empty panel when there are none. onCreateView binds the views and calls loadVideos, which swaps
 * in the stored list and a new LatestVideosAdapter over it. onResume and setUserVisibleHint only
 * redraw existing rows. The search box filters through that adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.LatestVideosAdapter;
import com.dortalix.items.Video;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.utils.MediaDatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class FavouriteVideoFragment extends Fragment {

    private ArrayList<Video> videos;
    private MediaDatabaseHelper favoriteStore;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LatestVideosAdapter videoAdapter;
    private TextView emptyText;

    /**
     * Replaces the videos field with the store's list, dropping the empty list from onCreateView,
     * and rebuilds the adapter. Only onCreateView calls it, so later changes to favourites show
     * once the view is rebuilt.
     */
    private void loadVideos() {
        videos = favoriteStore.getVideos();

        videoAdapter = new LatestVideosAdapter(getActivity(), videos);

        recyclerView.setAdapter(videoAdapter);

        // Example: 3 stored videos hide the panel and show the list; 0 shows the no-video text
        // instead.
        if (videos.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.error_no_video_found));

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
            // The adapter is always set in onCreateView before the menu is enabled, so it is not
            // null when the query changes.
            videoAdapter.getFilter().filter(newText);
            videoAdapter.notifyDataSetChanged();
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
        // Shares the latest-wallpaper layout; only the list, empty panel, progress bar and retry
        // button are used.
        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);

        favoriteStore = new MediaDatabaseHelper(getActivity());

        videos = new ArrayList<>();
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);

        // The read from the store is local and returns at once, so the progress bar and the retry
        // button are both hidden.
        CircularProgressBar progressBar = (CircularProgressBar) view.findViewById(R.id.pb);

        AppCompatButton tryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        tryButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadVideos();

        // Lets onCreateOptionsMenu run so the search box is added.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        // Redraws the rows already held when the screen resumes, without re-reading favourites;
        // skipped while the list is empty or the adapter not yet built.
        if (videoAdapter != null) {
            if (videos.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May run before onCreateView when used in a pager, so the adapter can still be null here.
        if (isVisibleToUser && videoAdapter != null) {
            if (videos.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
