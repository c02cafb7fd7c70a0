/*
 * Shows wallpapers in a RecyclerView, where each row has view and download counts, a thumbnail
 * loaded with Picasso, and a heart toggle. On each bind the adapter asks MediaDatabaseHelper
 * whether the wallpaper's id is stored under "wall", and picks the heart icon from the answer.
 * Tapping the heart saves the wallpaper or deletes it from the store, shows a toast and redraws
 * the icon. Tapping the thumbnail copies the whole adapter list into the shared
 * AppConfig.wallpapers and opens DetailWallpaper. The "pos" extra it passes is an index into that
 * shared list.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.items.Wallpaper;
import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference as passed in, and getItemCount reads its size on every call.
     */
    private ArrayList<Wallpaper> wallpapers;
    private MediaDatabaseHelper favoriteStore;
    /**
     * Holds the favorite state of whichever row was bound or clicked last. It is shared by all
     * rows and is read again from the store before each use.
     */
    private Boolean isFavorite;

    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        favoriteStore = new MediaDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWallpaperViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallpaper((WallpaperViewHolder) holder, position);
    }

    /**
     * Runs for each position that RecyclerView binds. Both click listeners are set again every
     * time, so a recycled holder never keeps the handlers of the row it showed before.
     */
    public void bindWallpaper(final WallpaperViewHolder holder, int position) {
        isFavorite = this.favoriteStore.exists(this.wallpapers.get(position).getId(), "wall");
        AppHelper.setHeartIcon(this.isFavorite, holder.favoriteButton);
        holder.viewsText.setText(wallpapers.get(position).getViews());
        holder.downloadsText.setText(wallpapers.get(position).getDownloads());
        Picasso.get().load(wallpapers.get(position).getThumbnail())
                .into(holder.thumbnail);
        // The listener looks the row up again through holder.getAdapterPosition() at click time rather than
        // capturing position, so it follows the holder if rows shift after binding.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store is checked again at click time instead of reusing the state from
                // binding, so a change made after this row was bound is seen before the toggle.
                isFavorite = favoriteStore.exists(wallpapers.get(holder.getAdapterPosition()).getId(), "wall");
                if (!isFavorite) {
                    favoriteStore.saveWallpaper(wallpapers.get(holder.getAdapterPosition()));
                    isFavorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteStore.deleteItem(wallpapers.get(holder.getAdapterPosition()).getId(), "wallpaper");
                    isFavorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                AppHelper.setHeartIcon(isFavorite, holder.favoriteButton);
            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and then adding replaces the contents of the shared list in place, in
                // this adapter's order. Any code holding a reference to AppConfig.wallpapers sees
                // the new rows.
                AppConfig.wallpapers.clear();
                AppConfig.wallpapers.addAll(wallpapers);
                Intent detail = new Intent(context, DetailWallpaper.class);
                // This index lines up with AppConfig.wallpapers because that list was filled just
                // above, in the same order.
                detail.putExtra("pos", holder.getAdapterPosition());
                context.startActivity(detail);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so an item's id changes if it moves to another position.
        return position;
    }

    public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params of the row are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper, parent, false);
        return new WallpaperViewHolder(view);
    }


    /**
     * Looks up the four row views once for each inflated row, so binding needs no findViewById
     * calls.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        TextView viewsText;
        TextView downloadsText;
        RoundedImageView thumbnail;
        ImageView favoriteButton;

        WallpaperViewHolder(View view) {
            super(view);
            viewsText = (TextView) view.findViewById(R.id.tv_views_wall_list);
            downloadsText = (TextView) view.findViewById(R.id.tv_downloads_wall_list);
            thumbnail = (RoundedImageView) view.findViewById(R.id.iv_home_wall);
            favoriteButton = (ImageView) view.findViewById(R.id.iv_fav_wall_list);
        }
    }
}
