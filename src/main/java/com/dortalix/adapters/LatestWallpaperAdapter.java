/*
 * Shows wallpapers as square thumbnails in two columns, with view and download counts, a favorite
 * heart and text search. The constructor derives one column width from the screen width, and each
 * bind sizes the thumbnail and a half-height bottom overlay from it. Favorites are checked in
 * MediaDatabaseHelper under "wall". A thumbnail tap goes to AppHelper.performActionWithAd, and
 * itemClickListener, given to that helper, copies the shown list into AppConfig.wallpapers and
 * opens DetailWallpaper. getFilter narrows the shown list from allWallpapers by category name
 * only.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestWallpaperAdapter extends RecyclerView.Adapter<LatestWallpaperAdapter.LatestWallpaperViewHolder> {

    private Context context;
    private ArrayList<Wallpaper> wallpapers;
    private AppHelper helper;
    private int columnWidth;
    private WallpaperFilter filter;
    private ArrayList<Wallpaper> allWallpapers;
    /**
     * A scratch value shared by all rows; it is rewritten on every bind and heart tap before being
     * read.
     */
    private Boolean favorite;
    private MediaDatabaseHelper favoriteStore;

    public LatestWallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        // itemClickListener is a field initializer and is already set when this body runs, so the
        // helper gets a non-null listener.
        helper = new AppHelper(context, itemClickListener);
        allWallpapers = wallpapers;
        favoriteStore = new MediaDatabaseHelper(context);
        // 4dp is converted to pixels for the display density, and three such gaps come off the
        // screen width before halving. At 1080 px and density 2.75, padding is 11 px, 1080 - 33 =
        // 1047, and half of that, 523.5, is cast down to 523.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F,
                context.getResources().getDisplayMetrics());
        float availableWidth = helper.getScreenWidth() - (padding * 3);
        columnWidth = (int) (availableWidth / 2);
    }

    /**
     * Returns the index of the first wallpaper with this id, or 0 when no id matches.
     */
    private int indexOfWallpaper(String id) {
        int index = 0;
        for (int i = 0; i < wallpapers.size(); i++) {
            if (id.equals(wallpapers.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {return wallpapers.size();}

    @NonNull
    @Override
    public LatestWallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull LatestWallpaperViewHolder holder, int position) {
        bindWallpaper(holder, position);
    }

    public void bindWallpaper(LatestWallpaperViewHolder holder, final int position) {
        favorite = favoriteStore.exists(wallpapers.get(position).getId(), "wall");
        AppHelper.setHeartIcon(favorite, holder.favButton);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Layout params are replaced on every bind, so the thumbnail is always a columnWidth
        // square, whatever size the layout file sets.
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
        // The divider takes the full column width and half its height, pinned to the parent's
        // bottom; a 523 px column gives 523 by 261.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columnWidth, columnWidth / 2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.divider.setLayoutParams(lp);
        holder.viewsText.setText(wallpapers.get(position).getViews());
        holder.downloadsText.setText(wallpapers.get(position).getDownloads());
        Picasso.get().load(wallpapers.get(position).getImage()).placeholder(R.drawable.placeholder_small).into(holder.thumbnail);
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This re-reads the store on each tap rather than trusting the icon, and uses
                // holder.getAdapterPosition() so it acts on the wallpaper the row shows now.
                favorite = favoriteStore.exists(wallpapers.get(holder.getAdapterPosition()).getId(), "wall");
                if (!favorite) {
                    favoriteStore.saveWallpaper(wallpapers.get(holder.getAdapterPosition()));
                    favorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteStore.deleteItem(wallpapers.get(holder.getAdapterPosition()).getId(), "wallpaper");
                    favorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                AppHelper.setHeartIcon(favorite, holder.favButton);
            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row that moved since binding still
                // reports its current index.
                helper.performActionWithAd(holder.getAdapterPosition(), "");
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Opens the detail screen at the clicked wallpaper's index in the current list
    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            // AppConfig.wallpapers is replaced with the shown, possibly filtered, list, so "pos"
            // indexes what the user saw.
            AppConfig.wallpapers.clear();
            AppConfig.wallpapers.addAll(wallpapers);
            Intent intent = new Intent(context, DetailWallpaper.class);
            // Both lookups use wallpapers, so the index equals position unless an earlier item
            // shares the same id, in which case the first match wins.
            intent.putExtra("pos", indexOfWallpaper(getWallpaperId(position)));
            context.startActivity(intent);
        }
    };

    public class LatestWallpaperViewHolder extends RecyclerView.ViewHolder {
        TextView viewsText;
        TextView downloadsText;
        ImageView favButton;
        RoundedImageView thumbnail;
        View divider;
        LatestWallpaperViewHolder(View itemView) {
            super(itemView);
            viewsText = (TextView) itemView.findViewById(R.id.tv_views_latest_wall);
            downloadsText = (TextView) itemView.findViewById(R.id.tv_downloads_latest_wall);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_latest_wall);
            favButton = (ImageView) itemView.findViewById(R.id.iv_fav_latest_wall);
            divider = itemView.findViewById(R.id.view_latest_wall);
        }
    }

    public LatestWallpaperViewHolder inflateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_wallpaper, parent, false);

        return new LatestWallpaperViewHolder(itemView);
    }

    public String getWallpaperId(int position) {
        return wallpapers.get(position).getId();
    }

    /**
     * The filter is built on the first call and reused after that.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new WallpaperFilter();
        }
        return filter;
    }

    private class WallpaperFilter extends Filter {

        /**
         * Android's Filter calls this off the main thread; it only reads allWallpapers and builds
         * a result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing with the default locale on both sides makes matching ignore case.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Only category names are searched: "nature" keeps a wallpaper in category "Nature
            // Scenes", but no other field is matched.
            if (filterString.toString().length() > 0) {
                ArrayList<Wallpaper> filterList = new ArrayList<>();
                for (int i = 0; i < allWallpapers.size(); i++) {
                    String categoryName = allWallpapers.get(i).getCategoryName();
                    if (categoryName.toLowerCase().contains(filterString)) {
                        filterList.add(allWallpapers.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty query returns allWallpapers itself, not a copy, so clearing the search
                // shows everything again.
                synchronized (this) {
                    results.values = allWallpapers;
                    results.count = allWallpapers.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // wallpapers now points to the result list while allWallpapers stays unchanged, so the
            // next search still starts from every wallpaper.
            wallpapers = (ArrayList<Wallpaper>) results.values;
            notifyDataSetChanged();
        }
    }
}
