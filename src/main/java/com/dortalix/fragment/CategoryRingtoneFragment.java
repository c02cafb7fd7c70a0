/*
 * Shows ringtone categories in a two-column grid, loaded from the server, with a search box that
 * filters them and an empty layout that explains why nothing is listed. onCreateView finds the
 * views, creates the shared items list and the helper, then calls loadCategories. The task's
 * result either fills items and builds the adapter through setupAdapter, or sets emptyMessage.
 * Both paths end in updateEmptyState, which chooses between the grid and the empty layout. The
 * adapter field is null until the first successful load, so searching and opening a category
 * depend on that load.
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
import com.dortalix.gujaratikalakarapp.ByCatRingActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.CategoryListTask;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.GestureTapListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Fragment to list down ringtone categories.
 */

public class CategoryRingtoneFragment extends androidx.fragment.app.Fragment {


    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    private AppHelper requestHelper;

    /**
     * Read by both the adapter and updateEmptyState; results are appended to it, so onCreateView
     * must create it before loadCategories runs.
     */
    private ArrayList<Category> items;

    private CircularProgressBar progressBar;

    private LinearLayout emptyLayout;
    private TextView emptyText; //text view from empty layout
    private AppCompatButton refreshButton; // button from empty layout

    /**
     * Reason shown in the empty layout; each load path sets it before calling updateEmptyState, so
     * the text always matches the latest outcome. It stays empty until a load reports back.
     */
    private String emptyMessage = "";

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView itself, since filtering
            // already happens on every text change.
            return false;
        }

        // filters the category list by the query
        @Override
        public boolean onQueryTextChange(String s) {
            // The adapter exists only after a successful load, so text typed before then is
            // ignored instead of failing on a null adapter.
            if (adapter != null) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Load categories from the server
     */
    private void loadCategories() {
        // Without a network no task starts and the progress bar is never shown; the empty layout
        // with its retry button appears at once.
        if (requestHelper.isNetworkAvailable()) {
            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    // Only the spinner is visible while the request runs, so a retry hides the
                    // empty layout until the new result decides what to show.
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String hasResult, String status, String message, ArrayList<Category> categories) {
                    // The result can arrive after the fragment has been detached, and getString
                    // needs an attached context, so the whole handler is skipped then.
                    if (getActivity() != null) {
                        // hasResult "1" means the response was parsed. Status "-1" is treated as a
                        // rejection and any other status as a list. Example: hasResult "1", status
                        // "1" and three categories gives a three-cell grid, while hasResult "0"
                        // shows the server error text.
                        if (hasResult.equals("1")) {
                            if (!status.equals("-1")) {
                                items.addAll(categories);
                                // Set before setupAdapter so that an empty category list leaves
                                // the empty layout saying that no categories were found.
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
                        // Hidden for every outcome that reaches an attached fragment, after the
                        // grid or the empty layout has been chosen.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, requestHelper.buildApiRequest("ringtone_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null));
            categoryListTask.execute();
        } else {
            emptyMessage = getString(R.string.error_net_not_conn);
            updateEmptyState();
        }
    }

    private void setupAdapter() {
        // Each successful load builds a new adapter over the same items list; once assigned, the
        // search listener starts filtering through it.
        adapter = new CategoryAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The list wins whenever it holds anything; emptyMessage is shown only when nothing is
        // listed, so callers must set it first.
        if (items.size() > 0) {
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
        // Removes items already placed by the host or by other fragments, so the search item
        // appears once.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The collapse flag lets the search field fold back into an icon when the user leaves it.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);

        // The listener given to the helper opens ByCatRingActivity for a category. It reads the
        // category at that position from the adapter and passes its id and name as the "cid" and
        // "cname" extras. It relies on the adapter field, which a successful load creates.
        requestHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String from) {
                Intent intent = new Intent(getContext(),ByCatRingActivity.class);
                intent.putExtra("cid", adapter.getItem(pos).getId());
                intent.putExtra("cname",adapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        //initialize items list
        items = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb);

        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);

        refreshButton = rootView.findViewById(R.id.btn_empty_try);
        // Retry runs the same load again, so the network check and every empty-state message apply
        // on each attempt.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        int columns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        // Cell contents never change the RecyclerView's own size, which lets it skip a full
        // relayout when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // taps on list items go through the helper
        recyclerView.addOnItemTouchListener(new GestureTapListener(getActivity(), new GestureTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the tapped position goes to the helper, which was built with the click
                // listener above.
                requestHelper.performActionWithAd(position, "");
            }
        }));

        // Runs after every view is found, because the no-network path calls updateEmptyState at
        // once and uses emptyText, emptyLayout and recyclerView.
        loadCategories();
        // Needed for onCreateOptionsMenu to run, which is the only place the search listener is
        // attached.
        setHasOptionsMenu(true);

        return rootView;
    }


}
