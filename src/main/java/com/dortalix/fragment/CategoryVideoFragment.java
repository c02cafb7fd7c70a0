/*
 * Lists video categories in a two-column grid fetched with the "video_cat_list" request, lets the
 * search box filter them, and falls back to an empty layout with a retry button. onCreateView
 * prepares the views, the shared items list and the helper, then calls loadCategories. The task's
 * callback either appends categories and builds the adapter in setupAdapter, or stores a reason in
 * emptyMessage. Each path finishes in updateEmptyState, which picks the grid or the empty layout.
 * The adapter stays null until a load succeeds, and both filtering and opening a category go
 * through it.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.CategoryAdapter;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Category;
import com.dortalix.gujaratikalakarapp.ByCatVideoActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.CategoryListTask;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.GestureTapListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Fragment to list down video categories
 */

public class CategoryVideoFragment extends androidx.fragment.app.Fragment {


    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    private AppHelper requestHelper;

    /**
     * Categories from the server, read by the adapter and by updateEmptyState; loads append to it,
     * so it has to exist before loadCategories is first called.
     */
    private ArrayList<Category> items;

    private CircularProgressBar progressBar;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;

    /**
     * Text for the empty layout, set by each outcome just before updateEmptyState runs; empty
     * until the first load reports back.
     */
    private String emptyMessage = "";

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // False hands the submit action back to the SearchView, since typing already filters
            // the grid.
            return false;
        }

        // filters the category list by the query
        @Override
        public boolean onQueryTextChange(String s) {
            // Before any successful load there is no adapter, so queries are dropped rather than
            // hitting a null reference.
            if (adapter != null) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    private void loadCategories(){
        // With no connection no request is made and the spinner stays hidden; the empty layout
        // shows the network message and the retry button.
        if(requestHelper.isNetworkAvailable()){
            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    // While loading, only the spinner shows, which also hides an empty layout left
                    // from an earlier failure.
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String hasResult, String status, String message, ArrayList<Category> categories) {
                    // Skips the result when the fragment is no longer attached, since getString
                    // and the alert need a live context.
                    if(getActivity() != null){
                        // Three outcomes: parsed with a status other than "-1" fills the grid,
                        // parsed with "-1" shows an alert and the server message, and unparsed
                        // shows the server error. Example: hasResult "1", status "-1", message
                        // "denied" gives an alert and "denied" in the empty layout.
                        if(hasResult.equals("1")){
                            if(!status.equals("-1")){
                                items.addAll(categories);
                                // Prepared before setupAdapter so that an empty list still
                                // explains itself with the no-categories message.
                                emptyMessage = getString(R.string.error_no_cat_found);
                                setupAdapter();
                            } else{
                                emptyMessage = message;
                                requestHelper.showAlert(getString(R.string.error_unauth_access), message);
                                updateEmptyState();
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Hidden after every attached outcome, once the grid or the empty layout
                        // is in place.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, requestHelper.buildApiRequest("video_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null));
            categoryListTask.execute();
        } else {
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }

    private void setupAdapter() {
        // A fresh adapter wraps the shared items list; assigning it is what turns on search
        // filtering and category opening.
        adapter = new CategoryAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState(){
        // Any item shows the grid and hides the reason; only an empty list shows emptyMessage, so
        // it must be set before this call.
        if(items.size()>0){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by the host or other fragments so only one search item is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // Lets the search field collapse back into an icon when the user leaves it.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);
        // The listener given to the helper opens ByCatVideoActivity, taking the category at that
        // position from the adapter and passing its id as "cid" and its name as "cname". It
        // depends on an adapter having been created by a successful load.
        requestHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String from) {
                Intent videoIntent = new Intent(getContext(), ByCatVideoActivity.class);
                videoIntent.putExtra("cid",adapter.getItem(pos).getId());
                videoIntent.putExtra("cname",adapter.getItem(pos).getName());
                startActivity(videoIntent);
            }
        });


        //initialize items list
        items = new ArrayList<>();

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);

        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Retry repeats the whole load, including the network check, so every failure message can
        // appear again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        int columns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),columns);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        // The grid's own size is independent of its cells, so data changes don't force a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // taps on list items go through the helper
        recyclerView.addOnItemTouchListener(new GestureTapListener(getActivity(), new GestureTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes only the tapped position to the helper, which was built with the click
                // listener above.
                requestHelper.performActionWithAd(position, "");
            }
        }));

        // Must follow the view lookups, because the offline path calls updateEmptyState
        // immediately and touches the empty layout and the grid.
        loadCategories();
        // Without this, onCreateOptionsMenu is never called and the search listener is never
        // attached.
        setHasOptionsMenu(true);

        return rootView;
    }


}
