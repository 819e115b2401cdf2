/*
 * Lists frame thumbnails for EraserActivity2 with an extra leading entry that means no frame, so
 * adapter positions are shifted by one against the paths list. Position 0 shows the frame_none
 * drawable and reports an empty path. Every later position loads its asset through Glide and
 * reports that path with the adapter position to the activity, which is the FrameSelectListener.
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

public class EraserFrameAdapter extends RecyclerView.Adapter<EraserFrameAdapter.ThumbnailHolder> {

    int selectedPosition;



    private ArrayList<String> paths;

    private LayoutInflater inflater;

    private EraserActivity2 activity;


    /**
     * pos is the adapter position, so 0 means no frame and any other n stands for paths entry n -
     * 1.
     */
    public interface FrameSelectListener {
        /**
         * Interface fields are implicitly public static final, so this is one constant seen by
         * every implementer.
         */
        boolean debugMode = false;

        public void onFrameSelected(int pos,String path);
    }

    public FrameSelectListener listener;

    public EraserFrameAdapter(EraserActivity2 context , ArrayList<String> paths) {

        this.activity = context;
        this.listener=context;

        this.paths = paths;

        this.inflater = LayoutInflater.from(context);
    }


    // the first item is the "no frame" entry
    @Override
    public int getItemCount() {
        // With three asset paths the list shows four items, positions 0 to 3.
        return  paths.size()+1;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, final int position) {

        if(position==0) {
            holder.thumbView.setImageResource(R.drawable.frame_none);
        } else {
            try {
                RequestBuilder requestBuilder = Glide.with(activity).asBitmap();
                // Shifts back by one past the no-frame entry: position 2 loads paths.get(1).
                requestBuilder.load(Uri.parse("file:///android_asset/" + paths.get(position - 1)));
                requestBuilder.into(holder.thumbView);
            } catch (Exception e) {

            }
        }


        holder. thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;

                if(position==0) {
                    // The empty string together with position 0 tells the listener that no frame
                    // was chosen.
                    listener.onFrameSelected(position,"");
                } else {
                    listener.onFrameSelected(position,paths.get(position-1));
                }

            }
        });


    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // infalte the item Layout
        View v = inflater.inflate(R.layout.movie_theme_items2, viewGroup, false);
        ThumbnailHolder vh = new ThumbnailHolder(v); // pass the view to View Holder

        return vh;
    }


    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private View rootView;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            CheckBox cbSelect = itemView.findViewById(R.id.cbSelect);
            thumbView = itemView.findViewById(R.id.ivThumb);
            ImageView imgRight = itemView.findViewById(R.id.right);
            RelativeLayout rlItemClickableView = itemView.findViewById(R.id.clickableView);
            rootView = itemView;
        }

    }

}
