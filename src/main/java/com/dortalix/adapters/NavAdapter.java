/*
 * Builds the navigation grid: eleven tiles, each an icon and a title from two parallel lists
 * filled in the constructor, laid out as squares a third of the screen wide. Which login tile goes
 * into the lists depends on AppConfig.loggedIn at construction, but binding re-reads that flag for
 * the last tile. Binding alternates two background colors by position and loads icons through
 * Picasso, with the launcher icon as placeholder.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NavAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Integer> icons;
    private ArrayList<String> titles;
    private AppHelper helper;
    /**
     * The side length, in pixels, of each square tile background.
     */
    private int itemWidth;

    public NavAdapter(Context context) {
        this.context = context;
        helper = new AppHelper(context);
        // Four 4dp gaps come off the screen width before dividing by three; at 1080 px and density
        // 2.75, padding is 11 px, 1080 - 44 = 1036, and 1036 / 3 = 345.33 is cast down to 345.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F,
                context.getResources().getDisplayMetrics());
        float availableWidth = helper.getScreenWidth() - (padding * 4);

        itemWidth = (int) (availableWidth / 3);
        // icons and titles must keep the same order and length, since one position indexes both
        // while getItemCount counts only icons.
        icons = new ArrayList<>();
        icons.add(R.mipmap.home_nav);
        icons.add(R.mipmap.wallpaper);
        icons.add(R.mipmap.ringtone);
        icons.add(R.mipmap.videos);
        icons.add(R.mipmap.favnav);
        icons.add(R.mipmap.upload);
        icons.add(R.mipmap.profile);
        icons.add(R.mipmap.rate);
        icons.add(R.mipmap.share);
        icons.add(R.mipmap.settings);
        // This becomes index 10, the eleventh entry, which onBindViewHolder handles separately.
        if (!AppConfig.loggedIn)
            icons.add(R.mipmap.login);
        else
            icons.add(R.mipmap.logout);

        titles = new ArrayList<>();
        titles.add(context.getResources().getString(R.string.home));
        titles.add(context.getResources().getString(R.string.wallpaper));
        titles.add(context.getResources().getString(R.string.ringtone));
        titles.add(context.getResources().getString(R.string.videos));
        titles.add(context.getResources().getString(R.string.fav));
        titles.add(context.getResources().getString(R.string.upload));
        titles.add(context.getResources().getString(R.string.profile));
        titles.add(context.getResources().getString(R.string.rateapp));
        titles.add(context.getResources().getString(R.string.shareapp));
        titles.add(context.getResources().getString(R.string.action_settings));
        if(!AppConfig.loggedIn)
            titles.add(context.getResources().getString(R.string.log_in));
        else
            titles.add(context.getResources().getString(R.string.log_out));
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every item shares one view type and one holder layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {return icons.size();}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nav, parent, false);
        return new NavViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Even positions get nav_item_bg_30 and odd ones nav_item_bg_80, so positions 0, 2 and 4
        // share one color.
        if(position % 2 == 0)
            ((NavViewHolder) holder).background.setBackgroundDrawable(context.getResources().getDrawable(R.color.nav_item_bg_30));
        else
            ((NavViewHolder) holder).background.setBackgroundDrawable(context.getResources().getDrawable(R.color.nav_item_bg_80));
        ((NavViewHolder) holder).background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((NavViewHolder) holder).background.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
        // The last item reflects the current login state
        if (position == 10) {
            // Checking the flag here instead of reading the lists lets a rebind show log in or log
            // out correctly after the login state changes, without rebuilding the adapter.
            if (!AppConfig.loggedIn) {
                Picasso.get()
                        .load(R.mipmap.login)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(((NavViewHolder) holder).icon);
                ((NavViewHolder) holder).title.setText(context.getResources().getString(R.string.log_in));
            } else {
                Picasso.get()
                        .load(R.mipmap.logout)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(((NavViewHolder) holder).icon);
                ((NavViewHolder) holder).title.setText(context.getResources().getString(R.string.log_out));
            }
        } else {
            ((NavViewHolder) holder).title.setText(titles.get(position));
            // Picasso shows ic_launcher until the icon resource at this position has loaded.
            Picasso.get()
                    .load(icons.get(position))
                    .placeholder(R.mipmap.ic_launcher)
                    .into(((NavViewHolder) holder).icon);
        }
    }

    /**
     * Ids equal positions, matching the fixed order of the tiles.
     */
    @Override
    public long getItemId(int position) {return position;}

    private class NavViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView background;
        private TextView title;

        /**
         * Views are looked up once per holder, so binds reuse these references without searching
         * again.
         */
        private NavViewHolder(View view) {
            super(view);
            background = (ImageView) view.findViewById(R.id.item);
            icon = (ImageView) view.findViewById(R.id.iv_nav_icon);
            title = (TextView) view.findViewById(R.id.tv_nav_title);

        }
    }

}
