/*
 * Lists ringtones in a RecyclerView with title, category, download count, thumbnail, rating and a
 * favorite toggle, and filters them by title or tags. Each row is bound from ringtones, the list
 * currently shown, while allRingtones keeps the constructor's list as the filter's source.
 * Favorite state is read from a MediaDatabaseHelper on every bind and on every tap of the icon,
 * and a tap also writes to it. A row tap passes its position to an AppHelper that was built with
 * ringtoneClickListener. That listener copies the shown list into AppConfig.ringtones and opens
 * DetailRingtone at the matching position.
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

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.Ringtone;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Ringtone> ringtones;
    private Boolean isFavorite;
    private MediaDatabaseHelper favoritesStore;
    private ArrayList<Ringtone> allRingtones;
    private RingtoneFilter filter;
    private AppHelper helper;

    public RingtoneAdapter(Context context, ArrayList<Ringtone> ringtones) {
        this.context = context;

        this.ringtones = ringtones;
        this.favoritesStore = new MediaDatabaseHelper(this.context);

        this.allRingtones = ringtones;

        // ringtoneClickListener is set by a field initializer, which Java runs before this
        // constructor body, so the helper receives a non-null listener.
        helper = new AppHelper(context, ringtoneClickListener);
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLatestRingtoneViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRingtone((LatestRingtoneViewHolder) holder, position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public LatestRingtoneViewHolder createLatestRingtoneViewHolder(ViewGroup parent, int pos) {
        return new LatestRingtoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_ringtone, parent, false));
    }

    public void bindRingtone(final LatestRingtoneViewHolder holder, int pos) {
        // The favorite icon is re-read from the store on every bind because a recycled holder
        // still carries the previous row's icon.
        isFavorite = favoritesStore.exists(ringtones.get(pos).getId(), "ring");
        AppHelper.setFavIcon(isFavorite, holder.favoriteIcon);

        holder.titleView.setText(ringtones.get(pos).getTitle());
        holder.categoryView.setText(ringtones.get(pos).getCategory());
        holder.downloadsView.setText(ringtones.get(pos).getDownloads());
        Picasso.get().load(ringtones.get(pos).getThumbnail()).placeholder(R.drawable.placeholder_small).into(holder.thumbnailView);

        // A blank or whitespace-only rating shows zero stars. Any other value must parse as a
        // float, so "3.5" shows three and a half stars.
        if (ringtones.get(pos).getRating().trim().isEmpty()) {
            holder.ratingBar.setRating(0.0f);
        } else {
            holder.ratingBar.setRating(Float.parseFloat(ringtones.get(pos).getRating()));
        }

        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the holder's current adapter position rather than the pos captured at
                // bind time, because rows can shift without being rebound. The store is checked
                // again so the toggle follows the saved state, not the icon.
                isFavorite = favoritesStore.exists(ringtones.get(holder.getAdapterPosition()).getId(), "ring");
                if (!isFavorite) {
                        favoritesStore.saveRingtone(ringtones.get(holder.getAdapterPosition()));
                        isFavorite = true;
                        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                        favoritesStore.deleteItem(ringtones.get(holder.getAdapterPosition()).getId(), "ringtone");
                        isFavorite = false;
                        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                AppHelper.setFavIcon(isFavorite, holder.favoriteIcon);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's current position and an empty type string to the helper.
                helper.performActionWithAd(holder.getAdapterPosition(), "");
            }
        });
    }

    /**
     * Returns the first index whose id matches, or 0 when no ringtone has that id.
     */
    private int indexOfRingtone(String ringtoneId) {
        int pos = 0;
        for (int i = 0, l = ringtones.size(); i < l; i++) {
            if (ringtoneId.equals(ringtones.get(i).getId())) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    public String getRingtoneId(int pos) {
        return ringtones.get(pos).getId();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new RingtoneFilter();
        }

        return filter;
    }

    private ItemClickListener ringtoneClickListener = new ItemClickListener() {
        @Override
        public void onClick(final int pos, String type) {
            // Replaces the shared AppConfig.ringtones with the list shown now, which may be
            // filtered, so the position sent to DetailRingtone indexes that same list.
            AppConfig.ringtones.clear();
            AppConfig.ringtones.addAll(ringtones);

            Intent intent = new Intent(context, DetailRingtone.class);
            // The id is looked up again in ringtones. With unique ids the result equals pos; if
            // ids repeat, it is the first row carrying that id.
            intent.putExtra("pos", indexOfRingtone(getRingtoneId(pos)));
            context.startActivity(intent);
        }
    };

    public class LatestRingtoneViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView, downloadsView, categoryView;
        RoundedImageView thumbnailView;
        ImageView favoriteIcon;
        AppCompatRatingBar ratingBar;

        LatestRingtoneViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ll_latest_ring);
            titleView = (TextView) v.findViewById(R.id.tv_latest_ring_title);
            categoryView = (TextView) v.findViewById(R.id.tv_latest_ring_cat);
            downloadsView = (TextView) v.findViewById(R.id.tv_latest_ring_downloads);
            thumbnailView = (RoundedImageView) v.findViewById(R.id.iv_latset_ringtone);
            favoriteIcon = (ImageView) v.findViewById(R.id.iv_fav_latest_ring);
            ratingBar = (AppCompatRatingBar) v.findViewById(R.id.rating_latest_ringtone);
        }
    }

    private class RingtoneFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Ringtone> filteredItems = new ArrayList<>();
                for (int i = 0, l = allRingtones.size(); i < l; i++) {
                    String title = allRingtones.get(i).getTitle().toLowerCase();
                    String tags = allRingtones.get(i).getTags();

                    // The match ignores case and checks either title or tags. For example, the
                    // query "rock" keeps a ringtone titled "Rock Anthem" and one tagged
                    // "Pop,Rock".
                    if (title.contains(constraint) || tags.toLowerCase().contains(constraint))
                        filteredItems.add(allRingtones.get(i));
                }

                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allRingtones;
                    result.count = allRingtones.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread after filtering. The new list is what later binds, clicks
            // and the AppConfig copy read from.
            ringtones = (ArrayList<Ringtone>) results.values;
            notifyDataSetChanged();
        }
    }
}
