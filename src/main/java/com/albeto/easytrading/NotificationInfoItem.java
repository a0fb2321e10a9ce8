/*
 * Plain mutable holder with a getter and setter per field and no checks, so any field reads null
 * until it is set.
 */
package com.albeto.easytrading;

/**
 * One notification row. strFullNotification keeps the raw JSON text of the entry.
 */
public class NotificationInfoItem {
	/**
	 * Package-private, so code in the same package can bypass the setters.
	 */
	String title, content, date, strFullNotification;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStrFullNotification() {
		return strFullNotification;
	}
	public void setStrFullNotification(String strFullNotification) {
		this.strFullNotification = strFullNotification;
	}
}
