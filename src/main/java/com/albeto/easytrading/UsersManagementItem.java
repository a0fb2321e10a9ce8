/*
 * Mutable record of one user account: twelve strings and a boxed demo flag, each with a plain
 * getter and setter that neither checks nor converts, so every field starts out null.
 */
package com.albeto.easytrading;

/**
 * One user account row. The dates are display text (dd/MM/yyyy) and userGuest holds the
 * comma-separated roles.
 */
public class UsersManagementItem {
	/**
	 * Package-private, so code in the same package may read or write these directly instead of
	 * through the accessors.
	 */
	String userLogin, userID, userName, userPhone, userEmail, userGuest;
	/**
	 * The setters store whatever text they get, so a value not in the dd/MM/yyyy form passes
	 * through unchanged and nothing here parses it.
	 */
	String userGuestDateEnd, userVipDateEnd, userSuperVipDateEnd, userRegistrationDate;
	String issuer, issueDate;
	/**
	 * Boxed Boolean: this returns null until set, so unboxing it to boolean throws.
	 */
	Boolean demoCustomer;

	public String getUserLogin() {
		return userLogin;
	}
	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	public String getUserGuest() {
		return userGuest;
	}
	public void setUserGuest(String userGuest) {
		this.userGuest = userGuest;
	}
	public String getUserGuestDateEnd() {
		return userGuestDateEnd;
	}
	public void setUserGuestDateEnd(String userGuestDateEnd) {
		this.userGuestDateEnd = userGuestDateEnd;
	}
	public String getUserVipDateEnd() {
		return userVipDateEnd;
	}
	public void setUserVipDateEnd(String userVipDateEnd) {
		this.userVipDateEnd = userVipDateEnd;
	}
	public String getUserSuperVipDateEnd() {
		return userSuperVipDateEnd;
	}
	public void setUserSuperVipDateEnd(String userSuperVipDateEnd) {
		this.userSuperVipDateEnd = userSuperVipDateEnd;
	}
	public String getUserRegistrationDate() {
		return userRegistrationDate;
	}
	public void setUserRegistrationDate(String userRegistrationDate) {
		this.userRegistrationDate = userRegistrationDate;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getIssueDate() {
		return issueDate;
	}
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	/**
	 * Returns Boolean rather than boolean, so three states reach the caller: true, false, and null
	 * for never set.
	 */
	public Boolean isDemoCustomer() {
		return demoCustomer;
	}
	/**
	 * Passing null puts the flag back into its unset state.
	 */
	public void setDemoCustomer(Boolean demoCustomer) {
		this.demoCustomer = demoCustomer;
	}
}
