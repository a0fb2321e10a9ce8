/*
 * Holds the display values for one world-market list cell: name, date, price and price-change
 * label strings, a Boolean image status, a double color, an int colorInvestingList and
 * highlightTime. The accessors only store and return values; highlightTime has no accessor and is
 * reachable only from this package.
 */
package com.albeto.easytrading;

public class WorldMarketCellItem {
	public int getColorInvestingList() {
		return colorInvestingList;
	}
	public void setColorInvestingList(int colorInvestingList) {
		this.colorInvestingList = colorInvestingList;
	}
	public double getColor() {
		return color;
	}
	public void setColor(double d) {
		this.color = d;
	}
	/**
	 * Both colour fields start at 0 until set.
	 */
	double color;
	int colorInvestingList;
  
	public String getNameLabel() {
		return nameLabel;
	}
	public void setNameLabel(String nameLabel) {
		this.nameLabel = nameLabel;
	}
	public String getDateLabel() {
		return dateLabel;
	}
	public void setDateLabel(String dateLabel) {
		this.dateLabel = dateLabel;
	}
	public Boolean getImageStatus() {
		return imageStatus;
	}
	public void setImageStatus(Boolean imageStatus) {
		this.imageStatus = imageStatus;
	}
	public String getCurrentPriceLabel() {
		return currentPriceLabel;
	}
	public void setCurrentPriceLabel(String currentPriceLabel) {
		this.currentPriceLabel = currentPriceLabel;
	}
	public String getCurrentPriceChangeLabel() {
		return currentPriceChangeLabel;
	}
	public void setCurrentPriceChangeLabel(String currentPriceChangeLabel) {
		this.currentPriceChangeLabel = currentPriceChangeLabel;
	}
	String nameLabel, dateLabel, currentPriceLabel, currentPriceChangeLabel;
	/**
	 * A Boolean object, so it is null until set; unboxing getImageStatus() into a boolean before
	 * that throws NullPointerException.
	 */
	Boolean imageStatus;
	/**
	 * Starts at 0 and has no getter or setter, so only code in this package reads or changes it.
	 */
	double highlightTime=0;
}
