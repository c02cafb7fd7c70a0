/*
 * Pages through videos in a ViewPager, one page per video, showing its title, view count,
 * thumbnail and a share control. instantiateItem inflates a page, fills it, adds it to the
 * container and returns the view itself as the page key. isViewFromObject matches on that same
 * view and destroyItem removes it, so all three depend on the view being the key. Sharing hands
 * the page's video data to AppHelper.downloadAndShareVideo.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.items.Video;
import com.dortalix.utils.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HomeVideoPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Video> videos;
    private AppHelper helper;
    public HomeVideoPagerAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
        // The inflater is fetched once here and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One helper is shared by the share listeners of every page.
        helper = new AppHelper(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false; the page is added to the container explicitly with addView
        // further down.
        View imageLayout = inflater.inflate(R.layout.viewpager_home_video, container, false);

        assert imageLayout != null;

        RoundedImageView videoThumb = (RoundedImageView) imageLayout.findViewById(R.id.iv_home_video);
        TextView titleText = (TextView) imageLayout.findViewById(R.id.tv_home_video_title);
        TextView viewsText = (TextView) imageLayout.findViewById(R.id.tv_home_views_videos);
        LinearLayout shareLayout = (LinearLayout) imageLayout.findViewById(R.id.ll_home_video_share);

        titleText.setText(videos.get(position).getTitle());
        viewsText.setText(videos.get(position).getViews());

        // Falls back to the app icon when the video has no image
        RequestCreator creator = !videos.get(position).getImage().trim().isEmpty() ?
                Picasso.get()
                        .load(videos.get(position).getImage())
                        .placeholder(R.mipmap.app_icon) :
                Picasso.get().load(R.mipmap.app_icon);
        creator.into(videoThumb);
        // The listener captures the position given to instantiateItem, so a share uses whatever
        // video sits at that index of the list when the tap happens.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.downloadAndShareVideo(
                        position,
                        videos.get(position).getImage(),
                        videos.get(position).getTitle(),
                        videos.get(position).getUrl());
            }
        });

        // PagerAdapter leaves adding the page to the adapter; without this call the page view
        // never enters the container.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

}
