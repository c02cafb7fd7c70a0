/*
 * Lets a signed-in user upload one wallpaper image with tags under a category fetched from the
 * server. onCreateView builds the form and starts loadCategories, which fills categoryNames and
 * categoryIds in matching order. The picker returns through onActivityResult, which stores
 * imagePath and shows a preview. Submit checks the login flag, the network, the picked image and
 * categoryId, and only then does uploadWallpaper send a single upload_wallpaper request. Category
 * loading uses the shared progressDialog, while the upload shows a dialog of its own.
 */
package com.dortalix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.CategoryListTask;
import com.dortalix.task.StatusMessageTask;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.items.Category;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadWallFragment extends Fragment {
    private AppHelper uiHelper;
    private ProgressDialog progressDialog;
    /**
     * There is only one picker here, so this code only has to match the check in onActivityResult.
     */
    private int imageRequestCode = 1;
    private ImageView thumbnailView;
    private AppCompatButton browseButton, submitButton;
    private EditText tagsInput;
    private Spinner categorySpinner;
    /**
     * Parallel lists: spinner position i shows categoryNames[i] and selects categoryIds[i], so
     * both must keep the same order and length.
     */
    private ArrayList<String> categoryNames, categoryIds;
    /**
     * An empty imagePath means no image has been picked, and submit rejects it.
     */
    private String imagePath = "", categoryId;

    public UploadWallFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_wall, container, false);
        uiHelper = new AppHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        browseButton = v.findViewById(R.id.button_upload_wall_browse);
        submitButton = v.findViewById(R.id.button_upload_wall_submit);
        thumbnailView = v.findViewById(R.id.iv_upload_wall_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        tagsInput = v.findViewById(R.id.et_upload_wall);
        categorySpinner = v.findViewById(R.id.spinner_upload_wallcat);

        // Categories arrive asynchronously; until they do, or when they fail, categoryId stays
        // null and submit asks for the details.
        loadCategories();

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When AppConfig.loggedIn is false, submit logs the user out instead of
                // uploading.
                if (AppConfig.loggedIn) {
                    if (uiHelper.isNetworkAvailable()) {
                        if (imagePath.equals(""))
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        else if (categoryId == null)
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                        else
                            uploadWallpaper();
                    } else
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
                } else
                    uiHelper.logout();
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes both lists in step, because loadCategories fills them together.
                categoryId = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            // A result without a Uri returns early and keeps any earlier pick.
            if (null == data || data.getData() == null) return;
            Uri originalUri = data.getData();

            // The path is set before the preview is decoded, so a preview failure still leaves the
            // image ready to send.
            imagePath = uiHelper.getRealPathFromUri(originalUri);

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), originalUri);
                thumbnailView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the screen goes (left or turned) would outlive its window.
        progressDialog.dismiss();
    }

    /**
     * Requests the wallpaper category list. A reply with status 1 and errCode other than -1
     * appends names and ids and selects the first id. errCode -1 shows an unauthorized-access
     * alert, and other statuses show a server error toast.
     */
    private void loadCategories() {
        if (uiHelper.isNetworkAvailable()) {
            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    // Shows the loading message set in onCreateView, since nothing changes it
                    // here.
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String errCode, String responseMessage, ArrayList<Category> categories) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            if (!errCode.equals("-1")) {
                                for (int i = 0; i < categories.size(); i++) {
                                    categoryNames.add(categories.get(i).getName());
                                    categoryIds.add(categories.get(i).getId());
                                }

                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(spinnerAdapter);

                                // Set directly so that submit works without waiting for a spinner
                                // callback; an empty list leaves categoryId null.
                                if (categoryIds.size() > 0)
                                    categoryId = categoryIds.get(0);
                            } else
                                uiHelper.showAlert(getString(R.string.error_unauth_access), responseMessage);
                        }
                        else
                            uiHelper.showToast(getString(R.string.err_server));
                        progressDialog.dismiss();
                    }
                }
            }, uiHelper.buildApiRequest("wall_cat_list", 0, "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null, null));

            categoryListTask.execute();
        } else
            uiHelper.showToast(getString(R.string.error_net_not_conn));
    }

    /**
     * Sends imagePath as the image file with the category, the tags, and the user's name and id
     * from AppConfig.userProfile. The video file argument is null.
     */
    private void uploadWallpaper() {
        if (uiHelper.isNetworkAvailable()) {
            StatusMessageTask statusMessageTask = new StatusMessageTask(new StatusListener() {
                // Created per upload and held by this listener, separate from progressDialog, so
                // onDestroyView does not dismiss it.
                ProgressDialog dialog;
                @Override
                public void onStart() {
                    // ProgressDialog.show already displays the dialog as indeterminate and
                    // cancelable by the user.
                    dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.upload_image),
                            "Please wait...", true, true);
                    dialog.show();
                }

                @Override
                public void onResult(String status, String errCode, String responseMessage) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            switch (errCode) {
                                case "1":
                                    uiHelper.showToast(responseMessage);

                                    // imagePath is reset with the preview, so submit asks for a
                                    // new image instead of sending the same file again.
                                    tagsInput.setText("");
                                    imagePath = "";
                                    thumbnailView.setImageBitmap(null);
                                    break;
                                case "-1":
                                    uiHelper.showAlert(getString(R.string.error_unauth_access), responseMessage);
                                    break;
                                default:
                                    uiHelper.showToast(responseMessage);
                            }
                        }
                        else
                            uiHelper.showToast(getString(R.string.err_server));
                        // This dialog is dismissed only when the reply finds the fragment still
                        // attached.
                        dialog.dismiss();
                    }
                }
            }, uiHelper.buildApiRequest("upload_wallpaper", 0, "", "", categoryId, "", tagsInput.getText().toString(), "", "", "", AppConfig.userProfile.getName(), "", "", "",
                    AppConfig.userProfile.getId(), "", "", "", "", null, new File(imagePath)));

            statusMessageTask.execute();
        } else
            uiHelper.showToast(getString(R.string.error_net_not_conn));
    }
}
