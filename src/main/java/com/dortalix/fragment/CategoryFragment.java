/*
 * Shows a two-column grid of categories fetched from the server. A progress bar covers the load,
 * and an empty panel states the reason when nothing can be shown. onCreateView binds the views,
 * builds the AppHelper whose click listener opens ByCatWallActivity for a category, and calls
 * loadCategories. loadCategories either runs a CategoryListTask or, with no network, goes straight
 * to the empty panel. The task callback fills the shared categories list and emptyMessage, then
 * setupAdapter and updateEmptyState decide whether the grid or the panel is visible, and a search
 * box in the options menu filters the adapter once it exists.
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

import com.dortalix.adapters.CategoryAdapter;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Category;
import com.dortalix.gujaratikalakarapp.ByCatWallActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.CategoryListTask;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.GestureTapListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    /**
     * Starts empty in onCreateView and only grows through addAll in onResult; updateEmptyState
     * reads its size to choose between grid and panel.
     */
    private ArrayList<Category> categories;
    private AppHelper requestHelper;
    private CategoryAdapter categoryAdapter;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private AppCompatButton tryButton;
    private TextView emptyText;
    /**
     * Text for the empty panel. Each load path sets it before updateEmptyState runs, so the panel
     * says why the list is empty: no network, a server error, a server message, or no categories.
     */
    private String emptyMessage = "";

    /**
     * Needs onCreateView to have set requestHelper and the views first, since both branches and
     * the task callbacks touch them. It is also bound to the retry button, so it may run more than
     * once.
     */
    private void loadCategories() {
        if (requestHelper.isNetworkAvailable()) {
            // The task gets a listener and a request for the action "wall_cat_list" whose other
            // arguments are all zero, empty or null. onStart hides the panel and the grid so only
            // the progress bar shows.
            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String success, String code, String message, ArrayList<Category> categoryList) {
                    // The callback may arrive after the fragment has left its activity; getString
                    // would then throw, so the whole result is dropped.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A success flag of "1" with code "-1" carries a server message
                            // instead of data; that message is shown in an alert and used as the
                            // empty text.
                            if (!code.equals("-1")) {
                                categories.addAll(categoryList);
                                // Set even when categories arrived, so an empty list from the
                                // server still shows this text in the panel.
                                emptyMessage = getString(R.string.error_no_cat_found);

                                setupAdapter();
                            } else {
                                emptyMessage = message;
                                requestHelper.showAlert(getString(R.string.error_unauth_access), message);

                                updateEmptyState();
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);

                            updateEmptyState();
                        }

                        // Hidden on every branch above, after the grid or panel visibility has
                        // been settled.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, requestHelper.buildApiRequest("wall_cat_list",
                    0, "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", null, null));
            categoryListTask.execute();
        } else {
            emptyMessage = getString(R.string.error_net_not_conn);

            updateEmptyState();
        }
    }

    /**
     * Builds a fresh adapter over the shared categories list on each call, then lets
     * updateEmptyState pick grid or panel.
     */
    private void setupAdapter() {
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(categoryAdapter);

        updateEmptyState();
    }

    private void updateEmptyState() {
        // Example: a successful load of 0 categories shows the panel with the no-categories text;
        // with 6 the grid is shown and the text goes unused.
        if (categories.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMessage);

            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happens on each change below.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The adapter only exists once categories were loaded
            if (categoryAdapter != null) {
                categoryAdapter.getFilter().filter(newText);
                categoryAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items added by the activity or other fragments do not sit beside this
        // search item.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Shown in the bar when there is room; the collapse flag keeps the SearchView folded into
        // an icon until it is tapped.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);

        // Created before loadCategories, which needs it for the network check and the request. The
        // listener turns a position into the extras "cid" and "cname" read from categoryAdapter,
        // so it relies on the adapter existing when it runs.
        requestHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String from) {
                Intent intent = new Intent(getContext(), ByCatWallActivity.class);
                intent.putExtra("cid", categoryAdapter.getItem(pos).getId());
                intent.putExtra("cname", categoryAdapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        categories = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        tryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Taps on a grid cell go to performActionWithAd with an empty source tag, and the listener
        // above does not read that tag.
        recyclerView.addOnItemTouchListener(new GestureTapListener(getActivity(), new GestureTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View child, final int position) {
                requestHelper.performActionWithAd(position, "");
            }
        }));

        loadCategories();

        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);
        return view;
    }
}
