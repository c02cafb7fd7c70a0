/*
 * Builds the home screen from one "get_home" request that returns wallpapers, videos and ringtones
 * together, each shown in its own section that is hidden when its list is empty. onCreateView sets
 * up the dialog, lists, views and AppHelper, then starts loadHomeContent only when a network is
 * available; otherwise a toast is the only result. Taps on ringtone rows and video pages go
 * through performActionWithAd with a source tag. The AppHelper listener then copies the matching
 * list into AppConfig and opens the detail screen at that position, while the "more" buttons open
 * the full list screens.
 */
package com.dortalix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.adapters.HomeVideoPagerAdapter;
import com.dortalix.adapters.HomeRingtoneAdapter;
import com.dortalix.adapters.WallpaperAdapter;
import com.dortalix.interfaces.HomeLoadListener;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.RingtoneActivity;
import com.dortalix.gujaratikalakarapp.VideosActivity;
import com.dortalix.gujaratikalakarapp.WallpaperActivity;
import com.dortalix.task.HomeLoadTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.ClickableViewPager;
import com.dortalix.utils.GestureTapListener;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private WallpaperAdapter wallpaperHomeAdapter;
    /**
     * Filled once from the home response; it starts empty in onCreateView and is read by the
     * adapter built in onResult.
     */
    private ArrayList<Wallpaper> wallpapers;
    private RecyclerView wallpaperRecycler;
    private AppCompatButton moreWallpapersButton;
    private LinearLayout wallpaperSection;

    private HomeRingtoneAdapter ringtoneHomeAdapter;
    /**
     * Also copied into AppConfig.ringtones when a ringtone is opened, so its order must match the
     * row order.
     */
    private ArrayList<Ringtone> ringtones;
    private RecyclerView ringtoneRecycler;
    private AppCompatButton moreRingtonesButton;
    private LinearLayout ringtoneSection;

    private HomeVideoPagerAdapter videoHomeAdapter;
    /**
     * Also copied into AppConfig.videos when a video is opened, so the detail screen sees the same
     * order as the pager.
     */
    private ArrayList<Video> videos;
    private ClickableViewPager videoPager;
    private AppCompatButton moreVideosButton;
    private LinearLayout videoSection;

    /**
     * Not cancelable, so the user waits on the single home request; it is shown in onStart and
     * dismissed in onResult.
     */
    private ProgressDialog progressDialog;
    private AppHelper requestHelper;

    /**
     * Needs requestHelper, progressDialog, the lists and the views from onCreateView. It sends the
     * "get_home" action with every other argument zero, empty or null, and the listener receives
     * all three lists in one call.
     */
    private void loadHomeContent() {
        HomeLoadTask wallpaperListTask = new HomeLoadTask(new HomeLoadListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, ArrayList<Wallpaper> walls, ArrayList<Video> vids, ArrayList<Ringtone> rings) {
                // The result is ignored when the fragment has left its activity, since the
                // resources and adapters below need it.
                if (getActivity() != null) {
                    progressDialog.dismiss();

                    if (success.equals("1")) {
                        // Appended rather than replaced; the lists were just created in
                        // onCreateView, so they start empty.
                        wallpapers.addAll(walls);
                        ringtones.addAll(rings);
                        videos.addAll(vids);

                        wallpaperHomeAdapter = new WallpaperAdapter(getActivity(), wallpapers);
                        wallpaperRecycler.setAdapter(wallpaperHomeAdapter);
                        // Example: a response with 0 wallpapers, 5 ringtones and 3 videos hides
                        // only the wallpaper section.
                        if (wallpapers.size() == 0) {
                            wallpaperSection.setVisibility(View.GONE);
                        } else {
                            wallpaperSection.setVisibility(View.VISIBLE);
                        }

                        ringtoneHomeAdapter = new HomeRingtoneAdapter(getActivity(), ringtones);
                        ringtoneRecycler.setAdapter(ringtoneHomeAdapter);
                        if (ringtones.size() == 0) {
                            ringtoneSection.setVisibility(View.GONE);
                        } else {
                            ringtoneSection.setVisibility(View.VISIBLE);
                        }

                        videoHomeAdapter = new HomeVideoPagerAdapter(getActivity(), videos);
                        videoPager.setAdapter(videoHomeAdapter);
                        if (videos.size() == 0) {
                            videoSection.setVisibility(View.GONE);
                        } else {
                            videoSection.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On failure no adapter is set, so each section keeps the visibility its
                        // layout gives it.
                        Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, requestHelper.buildApiRequest("get_home",
                0, "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", null, null));
        wallpaperListTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu so this screen adds no items of its own.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The listener branches on the source tag: "video" and "ringtone" hand their whole list
        // over through static AppConfig lists and pass only the position. Any other tag starts
        // nothing.
        requestHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String from) {
                Intent intent = null;

                switch (from) {
                    // The detail screen reads the videos from AppConfig.videos, which is cleared
                    // and refilled here, and "pos" indexes into that list.
                    case "video":
                        AppConfig.videos.clear();
                        AppConfig.videos.addAll(videos);

                        intent = new Intent(getActivity(), DetailVideos.class);
                        break;
                    case "ringtone":
                        // Same hand-off for ringtones: AppConfig.ringtones is replaced, and
                        // "pos" indexes into it.
                        AppConfig.ringtones.clear();
                        AppConfig.ringtones.addAll(ringtones);

                        intent = new Intent(getActivity(), DetailRingtone.class);
                        break;
                    default:
                        // Returning here also keeps putExtra from running on a null intent.
                        return;
                }

                intent.putExtra("pos", pos);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        wallpapers = new ArrayList<>();
        ringtones = new ArrayList<>();
        videos = new ArrayList<>();

        wallpaperSection = (LinearLayout) view.findViewById(R.id.ll_wallpaper);
        ringtoneSection = (LinearLayout) view.findViewById(R.id.ll_ringtone);
        videoSection = (LinearLayout) view.findViewById(R.id.ll_video);

        moreWallpapersButton = (AppCompatButton) view.findViewById(R.id.button_more_wall);
        moreRingtonesButton = (AppCompatButton) view.findViewById(R.id.button_more_ring);
        moreVideosButton = (AppCompatButton) view.findViewById(R.id.button_more_video);

        wallpaperRecycler = (RecyclerView) view.findViewById(R.id.rv_home_wallpaper);
        ringtoneRecycler = (RecyclerView) view.findViewById(R.id.rv_home_ringtone);
        videoPager = (ClickableViewPager) view.findViewById(R.id.vp_home_video);
        // A 20 px padding on each side with clipping turned off lets neighbouring pages show at
        // the edges, and the page margin puts 20 px between pages.
        videoPager.setPadding(20, 0, 20, 0);
        videoPager.setClipToPadding(false);
        videoPager.setPageMargin(20);
        videoPager.setClipChildren(false);

        // Both rows scroll horizontally and are not reversed.
        LinearLayoutManager wallpaperLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        LinearLayoutManager ringtoneLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);

        wallpaperRecycler.setLayoutManager(wallpaperLayoutManager);
        ringtoneRecycler.setLayoutManager(ringtoneLayoutManager);

        wallpaperRecycler.setHasFixedSize(true);
        ringtoneRecycler.setHasFixedSize(true);

        // The request is made only with a network; there is no retry, so sections stay as laid out
        // until the view is created again.
        if (requestHelper.isNetworkAvailable()) {
            loadHomeContent();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_net_not_conn), Toast.LENGTH_SHORT).show();
        }

        moreWallpapersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                startActivity(intent);
            }
        });

        moreRingtonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RingtoneActivity.class);
                startActivity(intent);
            }
        });

        moreVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideosActivity.class);
                startActivity(intent);
            }
        });

        // Only ringtone rows and video pages get tap handlers, and their tags select the branches
        // in the AppHelper listener above.
        ringtoneRecycler.addOnItemTouchListener(new GestureTapListener(getActivity(), new GestureTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View child, final int position) {
                requestHelper.performActionWithAd(position, "ringtone");
            }
        }));

        videoPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                requestHelper.performActionWithAd(position, "video");
            }
        });

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared again just before display, so any items still in the menu are removed on this
        // screen.
        menu.clear();

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // Redraws wallpapers and videos when the screen returns. These adapters stay null until
        // the first successful response, hence the checks.
        if (wallpaperHomeAdapter != null) {
            wallpaperHomeAdapter.notifyDataSetChanged();
        }

        if (videoHomeAdapter != null) {
            videoHomeAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }
}
