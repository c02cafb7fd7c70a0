/*
 * Lets a signed-in user send a video to the server, either a file picked on the device or a link
 * of one of four remote kinds, along with a thumbnail, tags and a category. onCreateView wires the
 * form and starts loadCategories, whose reply fills categoryNames and categoryIds in matching
 * order so that a spinner position maps to an id. The two pickers return through onActivityResult,
 * which stores videoPath, duration, title and thumbPath in fields. Submit checks those fields and
 * the inputs, then uploadVideo builds a single upload_video request. One ProgressDialog is shared
 * by both network tasks and is dismissed in onDestroyView.
 */
package com.dortalix.fragment;

import android.annotation.TargetApi;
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
import android.widget.AdapterView;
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
import com.dortalix.task.StatusMessageTask;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.items.Category;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadVideoFragment extends Fragment {
    private AppHelper uiHelper;
    private ProgressDialog progressDialog;
    /**
     * The two codes tell the pickers' results apart in onActivityResult, so they must stay
     * different from each other.
     */
    private int videoRequestCode = 1, imageRequestCode = 2;
    private TextView videoNameView;
    private ImageView thumbnailView;
    private AppCompatButton browseVideoButton, browseThumbButton, submitButton;
    private EditText tagsInput, urlInput, titleInput, durationInput;
    private Spinner typeSpinner, categorySpinner;
    /**
     * Parallel lists filled together from the category reply: index i of categoryNames is shown in
     * the spinner and index i of categoryIds is sent, so both must keep the same order and length.
     */
    private ArrayList<String> categoryNames, categoryIds;
    /**
     * Submit treats an empty videoPath or thumbPath as nothing picked. sourceType starts as local
     * to match the type spinner's first entry, and categoryId stays null until categories load.
     */
    private String videoPath = "", thumbPath = "", title, tags, url, duration, sourceType = "local", categoryId;
    private LinearLayout urlLayout, fileLayout;

    public UploadVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_video, container, false);
        uiHelper = new AppHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        urlLayout = v.findViewById(R.id.ll_upload_video_url);
        fileLayout = v.findViewById(R.id.ll_upload_video);
        browseVideoButton = v.findViewById(R.id.button_upload_video_browse);
        browseThumbButton = v.findViewById(R.id.button_upload_videoimg_browse);
        submitButton = v.findViewById(R.id.button_upload_video_submit);
        videoNameView = v.findViewById(R.id.button_upload_video_name);
        thumbnailView = v.findViewById(R.id.iv_upload_video_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        final ArrayList<String> typeList = new ArrayList<>();

        tagsInput = v.findViewById(R.id.et_upload_video_tags);
        urlInput = v.findViewById(R.id.et_upload_video_url);
        titleInput = v.findViewById(R.id.et_upload_video_title);
        durationInput = v.findViewById(R.id.et_upload_video_duration);
        categorySpinner = v.findViewById(R.id.spinner_upload_videocat);
        typeSpinner = v.findViewById(R.id.spinner_upload_video_type);
        // The type listener matches these positions by index, so reordering this list changes
        // which sourceType string is sent.
        typeList.add("Local");
        typeList.add("Server");
        typeList.add("Youtube");
        typeList.add("Vimeo");
        typeList.add("Dailymotion");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, typeList);
        typeSpinner.setAdapter(spinnerAdapter);

        // The load runs asynchronously; until its reply arrives the category spinner is empty and
        // categoryId is null, which submit rejects.
        loadCategories();

        browseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The content Uri this returns is turned into a file path by queryVideoPath in
                // onActivityResult.
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, videoRequestCode);
            }
        });

        browseThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Unlike the video picker, this is wrapped in a chooser, so the user picks which
                // app supplies the image.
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
                        // The thumbnail and a category are required for every source type, but
                        // title, URL and duration are only checked for non-local types; a local
                        // upload needs a picked file and takes its title and duration from it.
                        if (thumbPath.equals(""))
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_thumb), Toast.LENGTH_SHORT).show();
                        else if (categoryId == null || (sourceType.equals("local") ? videoPath.equals("") : (urlInput.getText().toString().trim().isEmpty() || titleInput.getText().toString().trim().isEmpty() || durationInput.getText().toString().trim().isEmpty())))
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                        else
                            uploadVideo();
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

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 shows the file picker and hides the URL fields, and each other index
                // does the reverse. Those other indexes differ only in the sourceType string sent
                // to the server; for example, position 2 sends youtube.
                switch (i) {
                    case 0:
                        sourceType = "local";
                        urlLayout.setVisibility(View.GONE);
                        fileLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        sourceType = "server_url";
                        urlLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        sourceType = "youtube";
                        urlLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        sourceType = "vimeo";
                        urlLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        sourceType = "dailymotion";
                        urlLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    /**
     * Resolves a picked video Uri to a filesystem path through MediaStore's DATA column. On KitKat
     * and later it takes the row id from the document id and queries the external video table,
     * returning an empty string when no row matches. Before KitKat, or when anything in that
     * branch throws, it reads DATA from the Uri itself and falls back to the Uri's own path when
     * the query gives no cursor. A null Uri yields null in that fallback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String queryVideoPath(Uri videoUri, ContentResolver contentResolver) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String wholeID = DocumentsContract.getDocumentId(videoUri);
                // A document id such as video:42 yields 42, the row id in the external video
                // table. An id with no colon throws, which sends control to the catch.
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Video.Media.DATA};
                String sel = MediaStore.Video.Media._ID + "=?";
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                // Stays empty when no row matches; getVideoDuration then fails on it, and
                // onActivityResult clears the pick.
                String filePath = "";
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
                return filePath;
            } else {
                if (videoUri == null)
                    return null;
                String[] projection = {MediaStore.Video.Media.DATA};
                // managedQuery hands the cursor to the activity to manage, so it is not closed
                // here.
                Cursor cursor = getActivity().managedQuery(videoUri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                }
                else
                    return videoUri.getPath();
            }
        } catch (Exception e) {
            // Repeats the pre-KitKat lookup for any failure of the document-id route, for example
            // a Uri that carries no document id.
            e.printStackTrace();
            if (videoUri == null)
                return null;
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = getActivity().managedQuery(videoUri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            else
                return videoUri.getPath();
        }
    }

    /**
     * Reads the container's duration in milliseconds and formats it as minutes:seconds, padding
     * the seconds to two digits. For example, 125000 ms is 2 minutes and 5 seconds, giving 2:05.
     * Minutes are not capped at 60, so 3725000 ms gives 62:05. A missing duration makes
     * Long.parseLong throw, and any failure reaches the caller after the retriever is released.
     */
    private String getVideoDuration(String path) {
        String duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millis = Long.parseLong(time);
            String seconds = String.valueOf((millis % 60000) / 1000);
            String minutes = String.valueOf(millis / 60000);
            if (Integer.parseInt(seconds) < 10)
                seconds = "0" + seconds;
            duration = minutes + ":" + seconds;
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { } // release() throws IOException since API 29
        }
        return duration;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == videoRequestCode && resultCode == Activity.RESULT_OK) {
            // A result without a Uri returns early and leaves the previous pick in place.
            if (null == data || data.getData() == null) return;
            Uri originalUri = data.getData();
            videoPath = queryVideoPath(originalUri, getActivity().getContentResolver());
            // Duration and title must come from videoPath, so the path lookup has to run first; a
            // path the retriever cannot read (an empty one too) leaves no video picked.
            try {
                duration = getVideoDuration(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
                videoPath = "";
                videoNameView.setText("");
                uiHelper.showToast(getString(R.string.fill_details));
                return;
            }
            // file name without extension, spaces encoded for the request; a name without a '.'
            // is kept whole
            title = new File(videoPath).getName();
            if (title.lastIndexOf(".") >= 0)
                title = title.substring(0, title.lastIndexOf("."));
            // For example, the file my clip.mp4 ends up as the title my%20clip.
            title = title.replace(" ", "%20");
            // The label shows the full path, not the cleaned title.
            videoNameView.setText(videoPath);
        }
        else if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            if (null == data || data.getData() == null) return;
            Uri originalUri = data.getData();

            // thumbPath is set before the preview is decoded, so a failed preview still leaves the
            // image selected for submit.
            thumbPath = uiHelper.getRealPathFromUri(originalUri);

            try {
                // Decodes the picked image for the preview; an IOException is only logged and
                // leaves the previous preview showing.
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
     * Requests the video category list. A reply with status 1 and any errCode but -1 appends each
     * category's name and id to the parallel lists and selects the first id. errCode -1 shows an
     * unauthorized-access alert instead, and any other status shows a server error toast.
     */
    private void loadCategories() {
        if (uiHelper.isNetworkAvailable()) {
            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String errCode, String responseMessage, ArrayList<Category> categories) {
                    // Skips all UI work when the fragment is no longer attached to an activity at
                    // reply time.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            if (!errCode.equals("-1")) {
                                // The lists start empty in onCreateView, and this loop is the only
                                // place that fills them.
                                for (int i = 0; i < categories.size(); i++) {
                                    categoryNames.add(categories.get(i).getName());
                                    categoryIds.add(categories.get(i).getId());
                                }

                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(spinnerAdapter);

                                // Set directly rather than waiting for the spinner's selection
                                // callback. With an empty list, categoryId stays null and submit
                                // refuses.
                                if (categoryIds.size() > 0)
                                    categoryId = categoryIds.get(0);
                            } else
                                uiHelper.showAlert(getString(R.string.error_unauth_access), responseMessage);
                        }
                        else
                            uiHelper.showToast(getString(R.string.err_server));
                        // A detached fragment's dialog was already dismissed in onDestroyView.
                        progressDialog.dismiss();
                    }
                }
            }, uiHelper.buildApiRequest("video_cat_list", 0, "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null, null));

            categoryListTask.execute();
        } else
            uiHelper.showToast(getString(R.string.error_net_not_conn));
    }

    /**
     * Sends the form as one upload_video request. For a local source, the picked file goes as the
     * video part, and title and duration keep the values derived in onActivityResult. For other
     * sources, file stays null and url, duration and title are read from the inputs at this
     * moment. thumbPath is always sent as a File.
     */
    private void uploadVideo() {
        if (uiHelper.isNetworkAvailable()) {
            File file = null;
            if (sourceType.equals("local"))
                file = new File(videoPath);
            else {
                url = urlInput.getText().toString();
                duration = durationInput.getText().toString();
                title = titleInput.getText().toString();
            }

            StatusMessageTask statusMessageTask = new StatusMessageTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.uploading));
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String errCode, String responseMessage) {
                    if (getActivity() != null) {
                        // Status 1 means the server answered; errCode then selects success (1),
                        // unauthorized access (-1), or any other message, which is shown as is.
                        if (status.equals("1")) {
                            switch (errCode) {
                                case "1":
                                    uiHelper.showToast(responseMessage);

                                    // On success the fields and the picked video are cleared;
                                    // categoryId and sourceType stay for the next upload.
                                    tagsInput.setText("");
                                    videoPath = "";
                                    duration = "";
                                    title = "";
                                    url = "";
                                    thumbPath = "";
                                    thumbnailView.setImageBitmap(null);
                                    videoNameView.setText("");
                                    urlInput.setText("");
                                    titleInput.setText("");
                                    durationInput.setText("");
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
                        // Runs for every reply that reaches an attached fragment, whatever the
                        // status or errCode.
                        progressDialog.dismiss();
                    }
                }
            }, uiHelper.buildApiRequest("upload_video", 0, "", "", categoryId, "", tagsInput.getText().toString(), "", "", "", AppConfig.userProfile.getName(), "", "", url, AppConfig.userProfile.getId(),
                    "", sourceType, title, duration, file, new File(thumbPath)));

            statusMessageTask.execute();
        } else
            uiHelper.showToast(getString(R.string.error_net_not_conn));
    }
}
