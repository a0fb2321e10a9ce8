/*
 * Carries one discussion comment as plain fields: eight strings and an integer status, each set
 * through its own setter with no checks, so null or empty values are stored exactly as given.
 */
package com.albeto.easytrading;

/**
 * One comment in a discussion. Fields are package-private so code in this package can read
 * them directly (id is).
 */
public class CellItemCommentDiscuss {
	String discussId, id, date, userId, content, replyCommentId, tag, title, source;
	/**
	 * Stays 0 until setStatus is called; nothing in this class gives 0 or any other value a
	 * meaning.
	 */
	int status;

	public String getDiscussId() {
		return discussId;
	}
	public void setDiscussId(String discussId) {
		this.discussId = discussId;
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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setReplyCommentId(String replyCommentId) {
		this.replyCommentId = replyCommentId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
