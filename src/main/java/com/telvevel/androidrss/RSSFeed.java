package com.telvevel.androidrss;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed feed: its title, image URL and date, and its items in the order they were added.
 */
public class RSSFeed {

	private String _title = null;
	private String _imageURL = null;
	private String _pubDate = null;
	private List<RSSItem> _itemList = new ArrayList<RSSItem>();

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setImageURL(String imageURL) {
		_imageURL = imageURL;
	}

	public void setPubDate(String pubDate) {
		_pubDate = pubDate;
	}

	public void addItem(RSSItem item) {
		_itemList.add(item);
	}

	public RSSItem getItem(int location) {
		return _itemList.get(location);
	}

	public int getItemCount() {
		return _itemList.size();
	}
}
