/*
 * Shows asset thumbnails for EraserActivity2, loading each one through Glide from the
 * android_asset file URI, and reports the tapped asset's path to that activity. The activity
 * serves both as the Glide context and as the AssetClickListener. Adapter positions map one to one
 * onto the paths list, and the last tapped position is kept in selectedPosition.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.mivotor.menfashionjacketphotosuit.erasing.EraserActivity2;

import java.util.ArrayList;

public class AssetImageAdapter extends RecyclerView.Adapter<AssetImageAdapter.AssetHolder> {

    /**
     * Index of the last tapped item, written by the click handler.
     */
    int selectedPosition;



    private ArrayList<String> paths;

    private LayoutInflater inflater;

    private EraserActivity2 activity;


    public interface AssetClickListener {
        public void onAssetClick(String assetName);
    }

    public AssetClickListener listener;

    /**
     * The activity is taken as its concrete type so it can also be stored as the listener; it must
     * implement AssetClickListener.
     */
    public AssetImageAdapter(EraserActivity2 context , ArrayList<String> paths) {

        this.activity = context;
        this.listener=context;

        this.paths = paths;

        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return  paths.size();
    }

    @Override
    public void onBindViewHolder(AssetHolder holder, final int position) {


        System.out.println("cvjhcwchjw      "+paths.get(position));
        try {
            RequestBuilder requestBuilder = Glide.with(activity).asBitmap();
            // Paths are relative to the app's assets, so the android_asset prefix turns them into
            // a URI that Glide reads from the packaged assets.
            requestBuilder.load(Uri.parse("file:///android_asset/" + paths.get(position)));
            requestBuilder.into(holder.thumbView);
        } catch (Exception e) {

        }



        holder. thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;


                    // The listener gets the asset-relative path as stored in the list, not the
                    // full URI used for loading.
                    listener.onAssetClick(paths.get(position));


            }
        });


    }

    @Override
    public AssetHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // infalte the item Layout
        View v = inflater.inflate(R.layout.movie_theme_items2, viewGroup, false);
        AssetHolder vh = new AssetHolder(v); // pass the view to View Holder

        return vh;
    }


    public class AssetHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private View rootView;

        public AssetHolder(View itemView) {
            super(itemView);
            CheckBox cbSelect = itemView.findViewById(R.id.cbSelect);
            thumbView = itemView.findViewById(R.id.ivThumb);
            ImageView imgRight = itemView.findViewById(R.id.right);
            RelativeLayout rlItemClickableView = itemView.findViewById(R.id.clickableView);
            rootView = itemView;
        }

    }

}
