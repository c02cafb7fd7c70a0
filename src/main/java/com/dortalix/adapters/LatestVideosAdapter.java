/*
 * Lists videos with a thumbnail, title, view count, favorite heart and share control, and supports
 * text search. Each bind asks MediaDatabaseHelper whether the video is stored under "video", and
 * the heart toggles that record. A thumbnail tap goes to AppHelper.performActionWithAd, and
 * itemClickListener, given to that helper, copies the shown list into AppConfig.videos and opens
 * DetailVideos. getFilter narrows the shown list by title or category, starting from allVideos,
 * the unfiltered list.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Video;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestVideosAdapter extends RecyclerView.Adapter<LatestVideosAdapter.LatestVideosViewHolder> {
    private Context context;
    private ArrayList<Video> videos;
    private AppHelper helper;
    private VideoFilter filter;
    private ArrayList<Video> allVideos;
    /**
     * A scratch value shared by all rows; every bind and every heart tap rewrites it before
     * reading it, so it holds no lasting per-row state.
     */
    private Boolean favorite;
    private MediaDatabaseHelper favoriteStore;

    public LatestVideosAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
        // itemClickListener is a field initializer, which Java runs before this constructor body,
        // so the helper receives a non-null listener.
        helper = new AppHelper(context, itemClickListener);
        // This starts as the same list object as videos; filtering later points videos at other
        // lists while allVideos keeps this one as the search base.
        allVideos = videos;
        favoriteStore = new MediaDatabaseHelper(context);
    }

    /**
     * Scans linearly for the first video with the given id; it returns 0 both when the first item
     * matches and when nothing matches.
     */
    private int indexOfVideo(String id) {
        int index = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (id.equals(videos.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {return videos.size();}

    @NonNull
    @Override
    public LatestVideosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull LatestVideosViewHolder holder, int position) {
        bindVideo(holder, position);
    }

    public void bindVideo(LatestVideosViewHolder holder, final int position) {
        // The heart reflects the database at bind time, so a favorite changed elsewhere shows up
        // the next time this row is bound.
        favorite = favoriteStore.exists(videos.get(position).getId(), "video");
        AppHelper.setHeartIcon(favorite, holder.favButton);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.viewsView.setText(videos.get(position).getViews());
        holder.titleView.setText(videos.get(position).getTitle());
        Picasso.get().load(videos.get(position).getImage()).placeholder(R.drawable.placeholder_small).into(holder.thumbnail);
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This re-reads the store rather than the icon, so each tap flips the stored
                // state: if the video is absent it is saved, if present it is deleted, and then
                // the heart is redrawn to match.
                favorite = favoriteStore.exists(videos.get(holder.getAdapterPosition()).getId(), "video");
                if (!favorite) {
                    favoriteStore.saveVideo(videos.get(holder.getAdapterPosition()));
                    favorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteStore.deleteItem(videos.get(holder.getAdapterPosition()).getId(), "video");
                    favorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                AppHelper.setHeartIcon(favorite, holder.favButton);
            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners read holder.getAdapterPosition() at tap time instead of the bound
                // position, so they act on the item the row shows now, even if rows have moved
                // since binding.
                helper.performActionWithAd(holder.getAdapterPosition(), "");
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.downloadAndShareVideo(
                        holder.getAdapterPosition(),
                        videos.get(holder.getAdapterPosition()).getImage(),
                        videos.get(holder.getAdapterPosition()).getTitle(),
                        videos.get(holder.getAdapterPosition()).getUrl());
            }
        });
    }

    @Override
    public long getItemId(int position) {return position;}

    // Opens the detail screen at the clicked video's index in the current list
    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            // The global list is replaced with the currently shown, possibly filtered, list, so
            // the detail screen's "pos" indexes the same list the user saw.
            AppConfig.videos.clear();
            AppConfig.videos.addAll(videos);
            Intent intent = new Intent(context, DetailVideos.class);
            // getVideoId reads videos and indexOfVideo searches videos, so the result equals
            // position unless an earlier item shares the id: with ids a, b, a and position 2, the
            // first match gives 0.
            intent.putExtra("pos", indexOfVideo(getVideoId(position)));
            context.startActivity(intent);
        }
    };

    public class LatestVideosViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView favButton;
        RoundedImageView thumbnail;
        View divider;
        TextView viewsView;
        LinearLayout shareLayout;
        LatestVideosViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title_latest_video);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_latest_video);
            favButton = (ImageView) itemView.findViewById(R.id.iv_fav_latest_videos);
            divider = itemView.findViewById(R.id.view_latest_video);
            viewsView = (TextView) itemView.findViewById(R.id.tv_latest_views_videos);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_latest_video_share);
        }
    }

    public LatestVideosViewHolder inflateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_videos, parent, false);
        return new LatestVideosViewHolder(itemView);
    }

    public String getVideoId(int position) {
        return videos.get(position).getId();
    }

    /**
     * The filter is created lazily once, and later calls return that same instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new VideoFilter();
        }
        return filter;
    }

    private class VideoFilter extends Filter {
        /**
         * Android's Filter runs this off the main thread, so it only builds results and leaves the
         * shown list alone.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased with the default locale, as are the titles and category
            // names below, so matching ignores case.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // A non-empty query keeps, in allVideos order, each video whose category name or title
            // contains it: "dance" keeps a video titled "Folk Dance Night".
            if (filterString.toString().length() > 0) {
                ArrayList<Video> filterList = new ArrayList<>();
                for (int i = 0; i < allVideos.size(); i++) {
                    String categoryName = allVideos.get(i).getCategoryName();
                    String title = allVideos.get(i).getTitle();
                    if (categoryName.toLowerCase().contains(filterString) || title.toLowerCase().contains(filterString)) {
                        filterList.add(allVideos.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty query returns allVideos itself, not a copy, so clearing the search
                // restores the full list.
                synchronized (this) {
                    results.values = allVideos;
                    results.count = allVideos.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list only; allVideos is left untouched so later searches
            // still start from everything.
            videos = (ArrayList<Video>) results.values;
            // Every row is redrawn because the new list can differ anywhere from the old one.
            notifyDataSetChanged();
        }
    }
}
