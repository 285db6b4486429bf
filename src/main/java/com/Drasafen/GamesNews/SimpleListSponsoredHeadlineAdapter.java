/*
 * Adapts a list of headline strings for a ListView, reporting positions listed in
 * sponsoredPositions as a separate view type so recycled rows never mix layouts. getView inflates
 * the second layout for sponsored rows only when sponsoredHeadline is true and the first layout
 * otherwise, then writes the headline into the TextView with the first id.
 */
package com.Drasafen.GamesNews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleListSponsoredHeadlineAdapter extends BaseAdapter
{
	/**
	 * Index 0 is the normal row layout and index 1 the sponsored row layout.
	 */
	private int[]					mLayouts;
	private List<String>			headlines;
	private LayoutInflater			mInflater;
	/**
	 * Each getItemViewType call scans this list for the position.
	 */
	private ArrayList<Integer>		sponsoredPositions;
	private boolean					sponsoredHeadline;
	private int						TYPE_ITEM		= 0;
	private int						TYPE_SPONSORED	= 1;
	/**
	 * Two types, so type values stay below this count as ListView requires.
	 */
	private int						TYPE_MAX_COUNT	= TYPE_SPONSORED + 1;
	private int[]					ids;

	public SimpleListSponsoredHeadlineAdapter(Context context, int[] itemLayouts, int[] ids,
			ArrayList<String> items, ArrayList<Integer> sponsoredPositions,
			boolean sponsoredHeadline)
	{
		this.sponsoredHeadline = sponsoredHeadline;
		headlines = items;
		this.mInflater = LayoutInflater.from(context);
		this.mLayouts = itemLayouts;
		this.sponsoredPositions = sponsoredPositions;
		this.ids = ids;
	}

	public int getCount()
	{
		return headlines.size();
	}

	public Object getItem(int position)
	{
		return headlines.get(position);
	}

	public long getItemId(int position)
	{
		// The row position serves as its id.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Example: with sponsoredPositions holding 3, position 3 returns 1 and position 2 returns
		// 0.
		return sponsoredPositions.contains(position) ? TYPE_SPONSORED : TYPE_ITEM; 
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{ 
		int type = getItemViewType(position);
		// Sponsored rows use the second layout when sponsored headlines are enabled
		if(convertView == null) {
			if(sponsoredHeadline && type == TYPE_SPONSORED) {
				convertView = mInflater.inflate(mLayouts[1], null); 
			} else {
				convertView = mInflater.inflate(mLayouts[0], null);
			}
		}

		String headline = headlines.get(position);
		// Only the first id is used.
		TextView tv = (TextView) convertView.findViewById(ids[0]);
		tv.setText(headline);
		
		return convertView;
	}
}
