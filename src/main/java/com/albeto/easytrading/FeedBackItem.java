/*
 * Carries one feedback entry as plain strings: when it was sent, who sent it (name, roles, ID,
 * phone, email), its content and an owner ID, each stored by its setter exactly as given,
 * including null.
 */
package com.albeto.easytrading;

public class FeedBackItem {
	/**
	 * All eight fields start null; userID has a setter but no getter, so only code in this package
	 * can read it back.
	 */
	String date, userName, roles, userID, userPhone, userEmail, content, ownerId;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRoles() {
		return roles;
	}
	public void setRoles(String roles) {
		this.roles = roles;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}
