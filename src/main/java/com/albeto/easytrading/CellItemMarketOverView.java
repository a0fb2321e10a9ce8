package com.albeto.easytrading;

/**
 * One market-overview article. Fields are package-private so code in this package can
 * read them directly (title is). pinOnTop is 0 for an unpinned article.
 */
public class CellItemMarketOverView {
	String id, date, content, title, source, tags;
	int pinOnTop;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getPinOnTop() {
		return pinOnTop;
	}
	public void setPinOnTop(int pinOnTop) {
		this.pinOnTop = pinOnTop;
	}
}
