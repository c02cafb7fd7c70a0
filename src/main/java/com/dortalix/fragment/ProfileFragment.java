/*
 * Shows the logged-in user's profile, read from the shared AppConfig.userProfile object. When that
 * profile has an id, onCreateView calls loadProfile, which runs a UserProfileTask behind a
 * blocking progress dialog. On success, showProfile copies the profile fields into the views and
 * reveals the optional rows. Without an id, only the not-logged-in notice appears. The edit menu
 * item opens ProfileEditActivity, and onResume redraws the fields once when another screen has set
 * AppConfig.profileUpdated.
 */
package com.dortalix.fragment;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.ProfileEditActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.UserProfileTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

/**
 * Shows the logged-in user's details from AppConfig.userProfile, or a not-logged-in notice, and
 * offers profile editing.
 */
public class ProfileFragment extends Fragment {

    /**
     * Used for the network check and for building the request body in loadProfile.
     */
    private AppHelper apiClient;

    private TextView nameView;

    private TextView emailView;

    private TextView mobileView;

    private TextView notLogView;

    private LinearLayout phoneLayout;


    private TextView cityView;

    private LinearLayout cityLayout;


    private TextView addressView;

    private LinearLayout addressLayout;

    private View phoneLineView;

    private View cityLineView;

    private View addressLineView;

    /**
     * Shown in the task's onStart and dismissed at the top of onResult, so it covers the whole
     * request.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        apiClient = new AppHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));

        // The dialog cannot be closed by the user, so it stays until the task reports a result.
        progressDialog.setCancelable(false);

        // All views are looked up before the login check, because showProfile, called from the
        // task result or onResume, writes to them.
        nameView=  rootView.findViewById(R.id.textView_prof_fname);
        emailView = rootView.findViewById(R.id.textView_prof_email);
        mobileView = rootView.findViewById(R.id.textView_prof_mobile);
        notLogView =  rootView.findViewById(R.id.textView_notlog);
        cityView = rootView.findViewById(R.id.textView_prof_city);
        addressView = rootView.findViewById(R.id.textView_prof_address);

        phoneLayout = rootView.findViewById(R.id.ll_prof_phone);
        cityLayout = rootView.findViewById(R.id.ll_prof_city);
        addressLayout = rootView.findViewById(R.id.ll_prof_address);

        phoneLineView = rootView.findViewById(R.id.view_prof_phone);
        cityLineView = rootView.findViewById(R.id.view_prof_city);
        addressLineView = rootView.findViewById(R.id.view_prof_address);

        // an empty user id means nobody is logged in
        if (!AppConfig.userProfile.getId().equals("")) {

            loadProfile();
        } else {

            // This branch touches no other views, so the fields keep whatever the layout gives
            // them.
            notLogView.setVisibility(View.VISIBLE);

            ((MainActivity) getContext()).getSupportActionBar().setTitle(getResources().getString(R.string.profile));
        }

        // Without this, onCreateOptionsMenu is never called and the edit item never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Does one fetch per call. Without a network it shows a toast and changes no views, and
     * nothing retries later.
     */
    private void loadProfile() {

        if (apiClient.isNetworkAvailable()) {

            // The task is given the user's id as a request field; on success the details are read
            // from AppConfig.userProfile.
            UserProfileTask profileTask = new UserProfileTask(new StatusListener() {

                @Override
                public void onStart() {
                    // Runs before the request is sent, so the user cannot act on the screen while
                    // it loads.
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String code, String msg) {

                    // Dismissed before any branch, so both the success path and the error path
                    // leave the dialog closed.
                    progressDialog.dismiss();
                    if (success.equals("1")) {

                        // Only a code of "1" shows the profile; any other code with status "1"
                        // leaves the view as it is, without a message.
                        if (code.equals("1")) {

                            showProfile();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, apiClient.buildApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userProfile.getId(), "", "", "", "", null, null));

            profileTask.execute();
        } else {
            // Only a toast appears. The notice stays hidden and the fields stay unset.
            Toast.makeText(getActivity(), getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads only from the shared profile, so it can redraw without a new request, as onResume
     * does. Name and email are always written. Each optional row (mobile, city, address) and its
     * divider line are only made visible, never hidden. A row shows when its trimmed value is not
     * empty: a city of "  " trims to "" and leaves that row as it was.
     */
    private void showProfile() {

        nameView.setText(AppConfig.userProfile.getName());

        mobileView.setText(AppConfig.userProfile.getMobile());

        emailView.setText(AppConfig.userProfile.getEmail());

        cityView.setText(AppConfig.userProfile.getCity());

        addressView.setText(AppConfig.userProfile.getAddress());

        if (!AppConfig.userProfile.getMobile().trim().isEmpty()){
            phoneLayout.setVisibility(View.VISIBLE);
            phoneLineView.setVisibility(View.VISIBLE);
        }

        if (!AppConfig.userProfile.getCity().trim().isEmpty()){
            cityLayout.setVisibility(View.VISIBLE);
            cityLineView.setVisibility(View.VISIBLE);
        }

        if (!AppConfig.userProfile.getAddress().trim().isEmpty()){
            addressLayout.setVisibility(View.VISIBLE);
            addressLineView.setVisibility(View.VISIBLE);
        }

        // Hides the notice in case it is showing.
        notLogView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items already in the menu, so only the entries from menu_profile are shown.
        menu.clear();

        inflater.inflate(R.menu.menu_profile, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Only the edit item is handled here. Any other item goes straight to the superclass.
        if (menuItem.getItemId() == R.id.item_profile_edit) {

            // Login is checked again at tap time, because the shared profile may have changed
            // since the view was built.
            if (!AppConfig.userProfile.getId().equals("")) {

                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivity(intent);
            } else {

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * The flag is cleared before the redraw, so a later resume does not redraw again until the
     * flag is set anew.
     */
    @Override
    public void onResume() {

        // refresh the shown details once when the flag was set elsewhere
        if (AppConfig.profileUpdated) {
            AppConfig.profileUpdated = false;
            showProfile();
        }
        super.onResume();
    }
}
