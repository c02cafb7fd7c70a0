/*
 * Shows a list of ringtones, each row a title and a thumbnail image. RecyclerView gets new rows
 * from onCreateViewHolder, which inflateViewHolder builds from layout_ringtone. onBindViewHolder
 * then fills a row through bindRingtone, using the row's index into the list given to the
 * constructor.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.items.Ringtone;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeRingtoneAdapter extends RecyclerView.Adapter<HomeRingtoneAdapter.RingtoneViewHolder> {
    private Context context;
    /**
     * The caller's list is stored, not copied, so getItemCount and bindRingtone see later changes
     * to it, though those changes still need a notify call before rows redraw.
     */
    private ArrayList<Ringtone> ringtones;

    public HomeRingtoneAdapter (Context context, ArrayList<Ringtone> ringtones) {
        this.context = context;
        this.ringtones = ringtones;
    }

    @Override
    public int getItemCount() {return ringtones.size();}

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        bindRingtone(holder, position);
    }

    public void bindRingtone(RingtoneViewHolder holder, final int position) {
        holder.titleText.setText(ringtones.get(position).getTitle());
        // Picasso loads getImage() into the reused thumbnail view off the main thread and sets the
        // image when the load finishes.
        Picasso.get()
                .load(ringtones.get(position).getImage())
                .into(holder.thumbnail);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a ringtone gets a new id whenever items before it are added or
        // removed.
        return position;
    }

    class RingtoneViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;
        TextView titleText;
        RingtoneViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_home_ringtone);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_latest_ringtone);
        }
    }

    public RingtoneViewHolder inflateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row to the list itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ringtone, parent, false);

        return new RingtoneViewHolder(itemView);
    }
}
