/*
 * Lets a logged-in user upload a ringtone, either as a picked local audio file or as a server URL
 * with a typed title and duration, along with a picked thumbnail and a category fetched from the
 * server. onCreateView builds the form, starts the category request and wires the pickers,
 * spinners and submit button. Picker results come back through onActivityResult, which stores the
 * resolved file path, the derived title and the duration in fields. Submit checks those fields
 * against the chosen source type, then uploadRingtone builds the request from them and runs the
 * upload task. One progress dialog is shared: each task's onStart shows it, and its onResult or
 * onDestroyView dismisses it.
 */
package com.dortalix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.task.CategoryListTask;
import com.dortalix.task.RingtoneUploadTask;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.items.Category;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadRingtoneFragment extends Fragment {
    private TextView ringtoneNameView;
    private ImageView thumbView;
    private AppHelper helper;
    private AppCompatButton submitButton;
    private AppCompatButton browseThumbButton;
    private AppCompatButton browseRingtoneButton;
    private ProgressDialog progressDialog;
    private Spinner categorySpinner;
    private Spinner typeSpinner;
    private LinearLayout urlLayout, localLayout;
    private ArrayList<String> categoryNames;
    private ArrayList<String> categoryIds;
    /**
     * selectedCategoryId stays null until categories arrive or one is picked, and submit refuses
     * while it is null. The other three are sent with every upload, whichever way they were
     * filled.
     */
    private String selectedCategoryId, ringtoneTitle, ringtoneDuration, ringtoneUrl;
    private EditText tagsField, urlField, titleField, durationField;
    /**
     * sourceType starts as "local" to match position 0 of the type spinner, which is also its
     * first selection.
     */
    private String localFilePath = "", thumbPath = "", sourceType = "local";
    /**
     * These codes are passed to startActivityForResult and compared in onActivityResult to tell
     * the audio pick from the image pick.
     */
    private int audioRequestCode = 1, imageRequestCode = 2;

    public UploadRingtoneFragment() {
        // Required empty public constructor
    }

    /**
     * On API 19 and above, the uri is treated as a document uri whose id has a "type:id" form. The
     * part after the colon is looked up as a row id in the external audio MediaStore table, and
     * that row's DATA column is returned, for example "audio:42" queries _ID = "42". If no row
     * matches, "" is returned. Any exception on the way falls back to querying the uri itself for
     * the images DATA column, and then to uri.getPath().
     */
    private String getFilePathFromUri(Uri uri, ContentResolver resolver) {
        String path = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String doc_id = DocumentsContract.getDocumentId(uri);
                String[] split = doc_id.split(":");
                // An id with no colon throws here, which sends the call to the catch fallback
                // below.
                String mediaId = split[1];

                String proj[] = {MediaStore.Audio.Media.DATA};
                Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media._ID + "=?", new String[]{mediaId}, null);

                // The column index is read before moveToFirst, because an empty cursor still has
                // columns.
                int column_index_data = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index_data);
                }
                cursor.close();
                return path;
            } else {
                if (uri == null) {
                    return null;
                }
                String[] projection = {MediaStore.Images.Media.DATA};
                // Below API 19 the uri is queried directly, with no document-id step.
                Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                }
                // With no cursor, the raw path part of the uri is returned as is.
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback repeats the below-API-19 branch, so a failed document lookup still
            // yields a path or null.
            if (uri == null) {
                return null;
            }
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            return uri.getPath();
        }
    }

    /**
     * Formats the duration as minutes and zero-padded seconds. For example, 185000 ms gives second
     * = 5000 / 1000 = 5, shown as "05", and minute = 3, so the result is "3:05". Minutes are not
     * capped or padded: 3725000 ms gives "62:05".
     */
    private String getAudioDuration(String audioPath) {
        String fullDuration = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(audioPath);
            // extractMetadata can return null, and Long.parseLong(null) then throws
            // NumberFormatException, which the catch below passes on.
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millSecond = Long.parseLong(durationStr);
            String second = String.valueOf((millSecond % 60000) / 1000);
            String minute = String.valueOf(millSecond / 60000);
            // The seconds string is parsed back to an int only to decide whether a leading zero is
            // needed.
            if (Integer.parseInt(second) < 10) {
                second = "0" + second;
            }

            fullDuration = minute + ":" + second;
            // On a failure above, the catch below releases the retriever instead.
            retriever.release();

        } catch (Throwable theException) {
            // Any failure from the retriever or from parsing is rethrown unchanged once the
            // retriever is released, so a missing duration or an unreadable file reaches
            // onActivityResult, which refuses the file, instead of yielding an empty duration.
            try { retriever.release(); } catch (IOException ignored) { }
            // rethrowUnchecked throws by itself and never returns, so this throw only lets the
            // compiler see that the catch ends here.
            throw UploadRingtoneFragment.<RuntimeException>rethrowUnchecked(theException);
        }
        return fullDuration;
    }

    /**
     * Runs only with a network connection. Each returned category adds its name and id at the same
     * index of the two lists, so a spinner position also indexes categoryIds. The lists are
     * created fresh in onCreateView, so each new view starts them empty.
     */
    private void loadCategories() {
        if (helper.isNetworkAvailable()) {
            CategoryListTask task = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Category> categoryList) {
                    if (getActivity() != null) {
                        // A status of "1" means the server answered; code "-1" within that reply
                        // is treated as an access error and shown with the server's message.
                        if (status.equals("1")) {
                            if (!code.equals("-1")) {
                                for (int i = 0; i < categoryList.size(); i++) {
                                    categoryNames.add(categoryList.get(i).getName());
                                    categoryIds.add(categoryList.get(i).getId());

                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(adapter);

                                // Preselects the first id so that submit works without touching
                                // the spinner. An empty list leaves selectedCategoryId as it was,
                                // null on a fresh view.
                                if (categoryIds.size() > 0)
                                    selectedCategoryId = categoryIds.get(0);
                            } else {
                                helper.showAlert(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            helper.showToast(getString(R.string.err_server));
                        }

                        // A detached fragment's dialog was already dismissed in onDestroyView.
                        progressDialog.dismiss();
                    }
                }
            }, helper.buildApiRequest("ringtone_cat_list", 0, "", "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", "",
                    "", null, null));

            // The request is built with all its arguments before execute runs, and the listener
            // then handles the reply.
            task.execute();
        } else {
            helper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the screen goes (left or turned) would outlive its window.
        progressDialog.dismiss();
    }

    /**
     * For a local source, only the file is taken here. The title and duration come from what
     * onActivityResult stored, and ringtoneUrl keeps whatever value it last had. For a server
     * source, the three values are read from the text fields and localFile stays null. The
     * thumbnail file is always built from thumbPath, which submit has already checked is not
     * empty.
     */
    private void uploadRingtone() {
        if (helper.isNetworkAvailable()) {
            File localFile = null;

            // sourceType is set only by the type spinner: "local" at position 0 and "server_url"
            // otherwise.
            if (sourceType.equals("local")) {
                localFile = new File(localFilePath);
            } else {
                ringtoneUrl = urlField.getText().toString();
                ringtoneDuration = durationField.getText().toString();
                ringtoneTitle = titleField.getText().toString();
            }

            // The listener runs after the request has captured the field values, so clearing the
            // form in onResult does not change the upload already sent.
            RingtoneUploadTask task = new RingtoneUploadTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.uploading));
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String code, String message) {
                    if (getActivity() != null) {

                        if (status.equals("1")) {
                            // Code "1" marks a successful upload, after which the form and the
                            // stored title, duration, url, thumbnail and picked file are cleared
                            // so the next upload starts empty.
                            switch (code) {
                                case "1":
                                    helper.showToast(message);
                                    tagsField.setText("");
                                    localFilePath = "";
                                    ringtoneDuration = "";
                                    ringtoneTitle = "";
                                    ringtoneUrl = "";
                                    thumbPath = "";
                                    thumbView.setImageBitmap(null);
                                    ringtoneNameView.setText("");
                                    urlField.setText("");
                                    titleField.setText("");
                                    durationField.setText("");
                                    break;
                                // "-1" is handled as an access error, the same way as in the
                                // category reply.
                                case "-1":
                                    helper.showAlert(getString(R.string.error_unauth_access), message);
                                    break;
                                // Any other code only shows the server's message and leaves the
                                // form filled, so the user can correct it and submit again.
                                default:
                                    helper.showToast(message);
                                    break;
                            }
                        } else {
                            helper.showToast(getString(R.string.err_server));
                        }

                        // Dismissed only while attached; a detached fragment's dialog was already
                        // closed in onDestroyView.
                        progressDialog.dismiss();
                    }
                }
            }, helper.buildApiRequest("upload_ringtone", 0, "", "", selectedCategoryId,
                    "", tagsField.getText().toString(), "",
                    "", "", AppConfig.userProfile.getName(),
                    "", "", ringtoneUrl,
                    AppConfig.userProfile.getId(), "", sourceType, ringtoneTitle, ringtoneDuration, localFile, new File(thumbPath)));

            task.execute();
        } else {
            helper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    /**
     * Both branches need RESULT_OK and a non-null data uri; a cancelled pick changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == audioRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The path comes from getFilePathFromUri, and the same path is then used for the
            // duration, the title and the upload file.
            localFilePath = getFilePathFromUri(uri, getActivity().getContentResolver());

            // The duration is read from the resolved file path; a path the retriever cannot open
            // leaves no audio file picked.
            try {
                ringtoneDuration = getAudioDuration(localFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                localFilePath = "";
                ringtoneNameView.setText("");
                helper.showToast(getString(R.string.fill_details));
                return;
            }

            // The title is the file name without its last extension, so "bell.tone.mp3" gives
            // "bell.tone". A name with no dot is kept whole.
            ringtoneTitle = new File(localFilePath).getName();
            if (ringtoneTitle.lastIndexOf(".") >= 0) {
                ringtoneTitle = ringtoneTitle.substring(0, ringtoneTitle.lastIndexOf("."));
            }
            // The view shows the full resolved path, not the derived title.
            ringtoneNameView.setText(localFilePath);

        } else if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            // The stored path is what gets uploaded; the preview below is loaded from the uri
            // itself.
            thumbPath = helper.getRealPathFromUri(uri);

            Bitmap bitmap;
            try {
                // If the bitmap cannot be read, there is no preview, but thumbPath stays set and
                // submit still accepts it.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                thumbView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_upload_ring, container, false);

        // The helper and the dialog are created per view, before loadCategories, whose listeners
        // use both.
        helper = new AppHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        // Not cancelable, so only a task result or onDestroyView can close it.
        progressDialog.setCancelable(false);

        urlLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_ring_url);
        localLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_ring);

        browseRingtoneButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_ringtone_browse);
        browseThumbButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_ring_browse);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_ring_submit);
        ringtoneNameView = (TextView) rootView.findViewById(R.id.button_upload_ringtone_name);
        thumbView = (ImageView) rootView.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();

        tagsField = (EditText) rootView.findViewById(R.id.et_upload_wall);
        urlField = (EditText) rootView.findViewById(R.id.et_upload_ring_url);
        titleField = (EditText) rootView.findViewById(R.id.et_upload_ring_title);
        durationField = (EditText) rootView.findViewById(R.id.et_upload_ring_duration);

        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_ringcat);
        typeSpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_ring_type);

        // The order matters: the type spinner's listener maps position 0 to "local" and any other
        // position to "server_url".
        types.add("Local");
        types.add("Server");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner, types);
        typeSpinner.setAdapter(adapter);

        // Called only after the lists and the category spinner exist, because the result listener
        // fills and binds them.
        loadCategories();

        browseRingtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The fragment's own startActivityForResult sends the result back to this
                // fragment's onActivityResult with the same request code.
                startActivityForResult(intent, audioRequestCode);
            }
        });

        browseThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The image pick goes through a chooser; the request code still comes back
                // unchanged.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user, submit never validates and logs out instead.
                if (AppConfig.loggedIn) {

                    if (helper.isNetworkAvailable()) {
                        // A thumbnail and a category are required for both source types; a local
                        // source needs a picked file, and the url, title and duration fields are
                        // checked only for a server source.
                        if (thumbPath.equals("")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_thumb), Toast.LENGTH_SHORT).show();
                        } else {
                            // For example, with a thumbnail and a category chosen, "local" needs
                            // only a non-empty localFilePath, while "server_url" needs the url,
                            // title and duration fields each non-blank after trimming. Local title
                            // and duration are not checked, since they come from the picked file.
                            if (selectedCategoryId != null && (sourceType.equals("local") ? !localFilePath.equals("") : (!urlField.getText().toString().trim().isEmpty() && !titleField.getText().toString().trim().isEmpty() && !durationField.getText().toString().trim().isEmpty()))) {
                                uploadRingtone();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                        }


                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    helper.logout();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes categoryIds because both lists were filled in the same
                // order as the adapter's names.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            }
        });

        typeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                // Switching type only toggles which input block is visible; values entered or
                // picked for the other type stay in their fields.
                if (position == 0) {
                    sourceType = "local";
                    urlLayout.setVisibility(View.GONE);
                    localLayout.setVisibility(View.VISIBLE);
                } else {
                    sourceType = "server_url";
                    urlLayout.setVisibility(View.VISIBLE);
                    localLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            }
        });

        return rootView;
    }

    // Rethrows any throwable without wrapping it, so the caller sees the original exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // With the type erased, the cast does no check at run time, so the original throwable is
        // thrown as is. T is inferred as RuntimeException at the call, so callers need not declare
        // checked exceptions.
        throw (T) thrown;
    }
}
