package com.Drasafen.GamesNews.DB;

/**
 * One row of the webconfig table: a news site with its feed URL, its place in the tabs, whether
 * it is shown and its country.
 */
public class WebConfigEntity {

	private int id;
	private String webName;
	private String url;
	private int order;
	private int visible;
	private String country;

	public WebConfigEntity(int id, String webName, String url, int order, int visible, String country) {
		this.id = id;
		this.webName = webName;
		this.url = url;
		this.order = order;
		this.visible = visible;
		this.country = country;
	}

	public int getId() {
		return id;
	}

	public String getWebName() {
		return webName;
	}

	public String getUrl() {
		return url;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getCountry() {
		return country;
	}
}
