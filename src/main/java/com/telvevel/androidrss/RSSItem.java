/*
 * Holds one feed entry's title, link, date, category and content as strings set one at a time;
 * only the title and link can be read back, and each field stays null until its setter is called.
 */
package com.telvevel.androidrss;

/**
 * One item or entry of a feed.
 */
public class RSSItem {

	private String _title = null;
	private String _link = null;
	private String _pubDate = null;
	private String _category = null;
	private String _content = null;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		_link = link;
	}

	public void setPubDate(String pubDate) {
		_pubDate = pubDate;
	}

	public void setCategory(String category) {
		_category = category;
	}

	public void setContent(String content) {
		_content = content;
	}
}
