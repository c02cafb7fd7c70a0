/*
 * One intro slide that fills the shared slide layout with the wallpaper artwork, loaded through
 * Picasso, and the amazing-wallpaper title and description strings.
 */
package com.dortalix.gujaratikalakarapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

public class WallSlideFragment extends Fragment {
    TextView titleView, descView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same layout as the other slides; only the image and the two texts differ.
        View v = inflater.inflate(R.layout.fragment_custom_slide, container,
                false);

        titleView = (TextView) v.findViewById(R.id.tv_intro_title);
        descView = (TextView) v.findViewById(R.id.tv_intro_desc);

        imageView = (ImageView) v.findViewById(R.id.iv_intro);

        // Picasso loads the bundled drawable into the image view asynchronously.
        Picasso.get().load(R.drawable.intro_wall).into(imageView);
        // Runs during onCreateView, while the fragment is attached to its activity, which supplies
        // the resources.
        titleView.setText(getActivity().getResources().getString(
                R.string.amazing_wall));
        descView.setText(getActivity().getResources().getString(
                R.string.get_amazing_wall));
        return v;
    }
}
