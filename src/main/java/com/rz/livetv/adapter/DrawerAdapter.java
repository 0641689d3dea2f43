/*
 * Binds DrawerItem titles into drawer rows and reuses recycled rows through DrawerViewHolder.
 * setSelection stores which row to highlight and whether highlighting is on. getView reads those
 * fields and gives the selected row a lighter background and every other row the base background,
 * all with white text.
 */
package com.rz.livetv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rz.livetv.R;
import com.rz.livetv.model.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	private Context context;
	private int layoutId;
	private ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
	private int selectedPosition;
	private boolean highlightEnabled = false;
	private int highlightMode;

	public DrawerAdapter(Context context, int layoutId, ArrayList<DrawerItem> items) {

		super(context, layoutId, items);

		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	/**
	 * Only stores the values; rows change when the list next calls getView, so the caller must
	 * refresh the list for the highlight to show.
	 */
	public void setSelection(int position, boolean enable, int mode) {
		selectedPosition = position;
		highlightEnabled = enable;
		highlightMode = mode;
	}

	public int getCount() {
		return items.size();
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {

		// holder pattern
		DrawerViewHolder viewHolder = null;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DrawerItem item = items.get(position);

		if (view == null) {
			view = inflater.inflate(R.layout.layout_drawer_item_row, parent,
					false);
			viewHolder = new DrawerViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DrawerViewHolder) view.getTag();
		}

		viewHolder.titleText.setText(item.getTitle());
		
        // When highlighting is off, colors are left as they are, so a recycled row keeps the
        // colors from its last bind.
        if(this.highlightEnabled) {
        	
        	// For example, after setSelection(2, true, m) row 2 gets 0d5f8f and rows 0, 1 and 3
        	// get 003853.
        	if(position == selectedPosition) {
        		viewHolder.container.setBackgroundColor(
        				Color.parseColor("#" + "0d5f8f"));
        		viewHolder.titleText.setTextColor(
        				Color.parseColor("#" + "ffffff"));
        	} else {
        		viewHolder.container.setBackgroundColor(
        				Color.parseColor("#" + "003853"));
        		viewHolder.titleText.setTextColor(
        				Color.parseColor("#" + "ffffff"));
        	}
        	
        	
        }

		return view;
	}

	/**
	 * Holds the row's container, icon and title views, found once when the row is inflated.
	 */
	static class DrawerViewHolder {

		ImageView icon;
		TextView titleText;
		RelativeLayout container;

		public DrawerViewHolder(View vi) {

			container = (RelativeLayout) vi.findViewById(R.id.idLineLayDrawer);
			icon = (ImageView) vi.findViewById(R.id.sysTextViewIcon);
			titleText = (TextView) vi.findViewById(R.id.sysTextViewTitle);
		}
	}
}
