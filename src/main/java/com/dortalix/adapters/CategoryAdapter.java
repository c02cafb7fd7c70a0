/*
 * Shows categories in a RecyclerView as tiles sized to fit two per row, each with a title and an
 * image loaded by Picasso, and narrows the shown list through a text filter. The constructor works
 * out the tile width once from the screen width, and onBindViewHolder applies it to every row.
 * categories is the list being shown, while allCategories keeps the list passed in. The filter
 * therefore always searches the full set and replaces only categories before it refreshes the
 * view.
 */
package com.dortalix.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.items.Category;
import com.dortalix.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    private ArrayList<Category> categories;
    private int itemWidth;

    private ArrayList<Category> allCategories;
    private CategoryFilter filter;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;

        AppHelper appHelper = new AppHelper(context);

        // This is the same list reference as categories, not a copy. It stays the unfiltered
        // source after publishResults replaces categories.
        this.allCategories = categories;

        float marginLeftRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        int screenWidth = appHelper.getScreenWidth();
        // Two tiles and three 5dp gaps share the screen width. On a 1080 px screen at density 3
        // each gap is 15 px, so the width is (1080 - 45) / 2 = 517 px after truncation.
        itemWidth = (int) ((screenWidth - (marginLeftRight * 3)) / 2f);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_cat, viewGroup, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is half as tall as it is wide (517 x 258). The divider behind it is (517 + 12)
        // / 2 = 264 px tall, which makes it slightly taller than the image.
        viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth / 2));
        viewHolder.dividerView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (itemWidth + 12) / 2));

        viewHolder.titleView.setText(categories.get(pos).getName());

        Picasso.get().load(categories.get(pos).getImage()).placeholder(R.drawable.placeholder_long).into(viewHolder.imageView);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public Category getItem(int pos) {
        return categories.get(pos);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView titleView;
        private View dividerView;

        private CategoryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_cat);
            imageView = (RoundedImageView) v.findViewById(R.id.iv_cat);
            dividerView = v.findViewById(R.id.view_cat);
        }
    }

    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lowercased, so the substring match ignores case and
            // "mus" matches "Music".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<>();
                for (int i = 0, l = allCategories.size(); i < l; i++) {
                    String category = allCategories.get(i).getName().toLowerCase();
                    if (category.contains(constraint))
                        filteredItems.add(allCategories.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread after performFiltering, so categories is replaced only
            // here, just before the refresh.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }
}
