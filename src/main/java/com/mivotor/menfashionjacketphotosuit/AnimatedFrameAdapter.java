/*
 * Fills a two-column grid of frame previews, sizing every cell from the screen width and a stored
 * width and height, and loading each path through Glide as either a file or an asset. A tap starts
 * one shared bounce animation on the tapped cell and records its position. The animation's end
 * callback then hands the path at that position to the ItemClickListener. The tapped view, the
 * position and the pending flag are fields shared by the click handler and that callback, so only
 * the latest tap before the animation ends is reported.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class AnimatedFrameAdapter extends RecyclerView.Adapter<AnimatedFrameAdapter.ImageHolder>
{
	 ItemClickListener listener;
	 ArrayList<String> paths;
	 
	 private final int itemHeight;
	 private final int itemWidth;
	 private final Context context;
	 
	 public View clickedView;
	 
	 private final Animation bounceAnimation;
	 
	 private int clickedPosition;

	 private boolean animationPending;
	 
	 
	 public interface ItemClickListener 
	 {
			void onItemClick(String path);
	 }
	 public AnimatedFrameAdapter(Context context,ItemClickListener listener,ArrayList<String> paths)
	 {		
		this.listener=listener;
		this.paths=paths;

		this.context=context;
		 
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.adapter_anim);
		
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		int width=sharedPreferences.getInt("width",480);
		int height=sharedPreferences.getInt("height",800);
		// Half the screen width, one grid column; AppUtils.screenWidth must be set before this
		// adapter is built, otherwise it is 0 and every cell gets zero width.
		this.itemWidth=(int) (AppUtils.screenWidth/2f);
		// Keeps the stored width:height ratio at the cell width: with screenWidth 1080 and the
		// defaults 480 and 800, itemWidth is 540 and itemHeight is 800 * 540 / 480 = 900.
		this.itemHeight=(int) ((float)height*( ((float)itemWidth)/(float)width));


		// One Animation instance serves every cell, so its listener can only tell which cell was
		// tapped through clickedView and clickedPosition.
		bounceAnimation= AnimationUtils.loadAnimation(context, R.anim.bounce2);

		// the click is delivered once the bounce animation has finished
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if(clickedView!=null) {
					System.out.println("ssssssssssss       "+"222222222222");
					clickedView.clearAnimation();

					// Only a tap raises the flag, and it is cleared before delivery, so each tap
					// reaches the listener at most once and an end callback with no tap before it
					// delivers nothing.
					if(animationPending) {
						animationPending = false;

						AnimatedFrameAdapter.this.listener.onItemClick(AnimatedFrameAdapter.this.paths.get(clickedPosition));
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	 }
	 
	 public class ImageHolder extends RecyclerView.ViewHolder 
	 {
		private final RelativeLayout rootLayout;
		private final RelativeLayout innerLayout;
		private final ImageView imageView;

		public ImageHolder(View view) 
		{
			super(view);

			CardView cardView= view.findViewById(R.id.cardview);

			rootLayout= view.findViewById(R.id.rootlayout);

			 innerLayout = view.findViewById(R.id.rootlayout2);
			 imageView = view.findViewById(R.id.imageview);

			 // Every inner layout gets the same fixed size from the constructor, centred inside
			 // its root layout.
			 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,itemHeight);
			 layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			 innerLayout.setLayoutParams(layoutParams);
			
		}
	 }

	 @Override
	 public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType)
	 {
		 View v= LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.imagelayout2, parent, false);
		 ImageHolder holder=new ImageHolder(v);
		 return holder;
	 }

	 @Override
	 public int getItemCount() 
	 {
		return paths.size();
	 }

	@Override
	public void onBindViewHolder(final ImageHolder holder,final int position) {

		// Creations are files; StartActivity passes asset paths such as "frames/a.png".
		String path=paths.get(position);
		RequestBuilder<Drawable> requestBuilder=Glide.with(context).load(path.startsWith("/") ? path : "file:///android_asset/" + path);


		// Glide plays the adapter_anim animation on the image view when it sets the loaded image.
		requestBuilder.transition(GenericTransitionOptions.with(R.anim.adapter_anim));
		
		requestBuilder.into(holder.imageView);
		
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is fixed when the item is bound; storing it here lets the end callback
				// read the path of the cell tapped last.
				clickedPosition=position;
				clickedView=v;

				animationPending=true;



				v.startAnimation(bounceAnimation);

			}
		});

	}


}
