/*
 * Binds a list of Channel items into card rows. getView reuses recycled rows through a
 * ChannelViewHolder, loads each channel's logo with Glide at the size given in the dimensions map,
 * and fills in the title, language, description and viewer count in a color picked by position.
 * While the logo loads, a progress view is shown, and the Glide listener hides it on success or
 * failure. The share button in each row passes clicks and the row position to the
 * ItemClickListener given at construction. The color lists are filled once in the constructor and
 * only read afterwards.
 */
package com.rz.livetv.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.rz.livetv.R;
import com.rz.livetv.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class ChannelAdapter extends ArrayAdapter<Channel> {

	private Context context;
	private int layoutId;
	private ArrayList<Channel> channels = new ArrayList<Channel>();

	/**
	 * Eight background codes, shuffled once per adapter, so a given position keeps the same entry
	 * for the adapter's lifetime; the list's size is the modulus for colorIndex.
	 */
	private List<String> colorCodes = new ArrayList<String>();
	private List<String> textColorCodes = new ArrayList<String>();
	private HashMap<String, Integer> dimensions = new HashMap<String, Integer>();

	private int colorIndex = 0;
	
	public interface ItemClickListener {
		public abstract void onItemClick(View view, int position);
	}

	/**
	 * Null is allowed, and the share click then does nothing.
	 */
	private ItemClickListener itemClickListener = null;
	
	/**
	 * The dimensions map must contain col_width_dp and col_height_dp, since getView unboxes both
	 * for the Glide override; a missing key throws NullPointerException there.
	 */
	public ChannelAdapter(Context context, int layoutId, ArrayList<Channel> channels, HashMap<String, Integer> dimensions, ItemClickListener itemClickListener) {
		super(context, layoutId, channels);
		
		this.context = context;
		this.layoutId = layoutId;
		this.channels = channels;
		this.dimensions = dimensions;
		this.itemClickListener = itemClickListener;
		
		colorCodes.add("bf1d28");
		colorCodes.add("e74655");
		
		colorCodes.add("e58000");
		
		colorCodes.add("8fc249");
		colorCodes.add("5ab9e7");
		
		colorCodes.add("266d9b");
		
		colorCodes.add("5f4596");
		colorCodes.add("ba4290");
		
		Collections.shuffle(colorCodes);
		
		textColorCodes.add("40E2D7"); // sky blue
		textColorCodes.add("18B9AA"); // green
		textColorCodes.add("1A7FFF"); // blue
		textColorCodes.add("703DB6"); // purple
		textColorCodes.add("A54618"); // orange
		textColorCodes.add("D99264");
		textColorCodes.add("A0BA69"); // olive
		textColorCodes.add("45BD6F"); // light green
		
		// all text is drawn in white
		textColorCodes.clear();
		
		// Refills with eight entries to match the size of colorCodes, so an index taken modulo
		// colorCodes.size() always falls inside this list.
		for(int i = 0; i < 8; i++)
			textColorCodes.add("ffffff");
		
		colorIndex = 0;
	}

	public int getCount() {
		return channels.size();
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		// holder pattern
		ChannelViewHolder viewHolder = null;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Channel channel = channels.get(position);

		// Child views are inflated and looked up only for a new row; a recycled row brings its
		// holder back through the tag set here.
		if (view == null) {
			view = inflater.inflate(R.layout.lay_channel_items, parent, false);

			viewHolder = new ChannelViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ChannelViewHolder) view.getTag();
		}

		if(colorCodes.size() >= colorIndex) {
			colorIndex = 0;
		}
		
		// For example, position 10 with 8 codes gives index 2, and that index picks the text color
		// below.
		colorIndex = (position) % colorCodes.size();
		
		String bgColorCode  = colorCodes.get(colorIndex);
		
		// The eight-digit string is parsed as AARRGGBB, so 99 is the alpha (153 of 255, about 60%
		// opaque) laid over a fixed color.
		viewHolder.textHolder.setBackgroundColor(
				Color.parseColor("#" + "99" + "003853"));
		
		final ChannelViewHolder vHolder = viewHolder;
		
		// Glide loads into the recycled ImageView, and starting a new request on the same view
		// replaces the earlier one, so a row reused while scrolling shows this channel's logo.
		Glide.with(context)
        .load(channel.getLogo())
        .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                vHolder.progressBar.setVisibility(View.GONE);
                vHolder.logoImage.setVisibility(View.VISIBLE);
                // Returning false in both callbacks lets Glide go on and handle the result in the
                // target itself.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                vHolder.progressBar.setVisibility(View.GONE);
                vHolder.logoImage.setVisibility(View.VISIBLE);
                return false;
            }
        })
        .thumbnail(0.5f)
        .centerCrop()
        .override(dimensions.get("col_width_dp"), dimensions.get("col_height_dp"))
        .crossFade()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .animate(fadeInAnimator)
        .into(viewHolder.logoImage);
		
		String textColorCode = textColorCodes.get(colorIndex);
		
		viewHolder.viewerCountText.setTextColor(Color.parseColor("#" + textColorCode));
		viewHolder.viewerCountText.setText(channel.getViewers());
		
		// The listener is replaced on every bind, so it reports the position of the channel now
		// shown in this row.
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener != null) 
					itemClickListener.onItemClick(v, position);
			}
		});
		
		viewHolder.titleText.setTextColor(Color.parseColor("#" + textColorCode));
		viewHolder.titleText.setText(channel.getChannelName());
		
		viewHolder.languageText.setTextColor(Color.parseColor("#" + textColorCode));
		viewHolder.languageText.setText(channel.getChannelLang());
		
		viewHolder.descText.setTextColor(Color.parseColor("#" + textColorCode));
		viewHolder.descText.setText(channel.getChannelDesc());
		
		return view;
	}
	
	/**
	 * Caches the row's child views, found once per inflated row, so later binds skip findViewById.
	 */
	static class ChannelViewHolder {
		
		public CardView cardView;
		public RelativeLayout progressBar, contentHolder, textHolder;
		public ImageView logoImage;
		private Button shareButton;
		public TextView viewerCountText, titleText, languageText, descText;
		
		public ChannelViewHolder(View vi) {
			
			cardView = (CardView) vi
                    .findViewById(R.id.sysCardViewItems);
			
			progressBar = (RelativeLayout) vi
                    .findViewById(R.id.idRelayProgressBar);
			contentHolder = (RelativeLayout) vi
                    .findViewById(R.id.idRelayContentHolder);

			textHolder = (RelativeLayout) vi
					.findViewById(R.id.idRelaTextHolder);
			
			logoImage = (ImageView) vi
					.findViewById(R.id.sysIvChannelLogo);

			shareButton = (Button) vi.findViewById(R.id.sysBtnFbShare);
			
			viewerCountText = (TextView) vi
					.findViewById(R.id.sysTvTotalViewer);
			
			titleText = (TextView) vi
					.findViewById(R.id.sysTvChannelTitle);

			languageText = (TextView) vi
					.findViewById(R.id.sysTvChannelLan);

			descText = (TextView) vi
					.findViewById(R.id.sysTvChannelDesc);
		}
		
	}

	/**
	 * Starts the logo fully transparent and fades it in over 2500 ms when Glide sets the image.
	 */
	ViewPropertyAnimation.Animator  fadeInAnimator = new ViewPropertyAnimation.Animator() {
		@Override
		public void animate(View view) {
			view.setAlpha(0f);
			ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			fadeAnim.setDuration(2500);
			fadeAnim.start();
		}
	};
}
