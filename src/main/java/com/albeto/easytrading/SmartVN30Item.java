/*
 * Mutable holder for one tracked stock entry with identifiers, start and done dates, current,
 * reference, ceiling and floor prices, a low/mid/high buy range, three target levels, a sell
 * price, an int tagetDone, a profit value and a boolean flag. Every method is a plain getter or
 * setter that stores or returns the field as given; nothing is validated, compared or computed
 * here.
 */
package com.albeto.easytrading;

import java.util.Date;

public class SmartVN30Item {
 /**
  * Fields are package-private, so code in this package can bypass the accessors.
  */
 String  ID;
 String marketID;
 String stockID;
 double priceCurrent;
 double priceCurrentReference;//Muc tham chieu
 /**
  * Both dates are null until their setters run; the setters keep the given Date reference rather
  * than a copy.
  */
 Date startDate,doneDate;
 public double getPriceCurrentCeil() {
	return priceCurrentCeil;
}
public void setPriceCurrentCeil(double priceCurrentCeil) {
	this.priceCurrentCeil = priceCurrentCeil;
}
public double getPriceCurrentFloor() {
	return priceCurrentFloor;
}
public void setPriceCurrentFloor(double priceCurrentFloor) {
	this.priceCurrentFloor = priceCurrentFloor;
}
double priceCurrentCeil;
 double priceCurrentFloor;
 
 /**
  * No ordering among priceBuyLow, priceBuy and priceBuyHigh is checked.
  */
 double priceBuyLow,priceBuy,priceBuyHigh;
 /**
  * The three target levels and sellPrice are only stored; nothing here compares them with
  * priceCurrent.
  */
 double taget1;
 public double getSellPrice() {
	return sellPrice;
}
public void setSellPrice(double sellPrice) {
	this.sellPrice = sellPrice;
}
double sellPrice;
public int getTagetDone() {
	return tagetDone;
}
public void setTagetDone(int tagetDone) {
	this.tagetDone = tagetDone;
}
/**
 * Starts at 0 until setTagetDone is called; no range is enforced.
 */
int tagetDone;
 double taget2;
 double taget3;
 /**
  * Not derived from any price field; it holds whatever setProfit last stored, 0 by default.
  */
 double profit ;
 /**
  * Defaults to false until set.
  */
 boolean bFragmentAd;
 public boolean getbFragmentAd() {
	return bFragmentAd;
}
public void setbFragmentAd(boolean bFragmentAd) {
	this.bFragmentAd = bFragmentAd;
}
  public Date getStartDate() {
	return startDate;
}
public void setStartDate(Date startDate) {
	this.startDate = startDate;
}
public Date getDoneDate() {
	return doneDate;
}
public void setDoneDate(Date doneDate) {
	this.doneDate = doneDate;
}
public double getPriceCurrentReference() {
	return priceCurrentReference;
}
public void setPriceCurrentReference(double priceCurrentReference) {
	this.priceCurrentReference = priceCurrentReference;
}
public String getMarketID() {
	return marketID;
}
public void setMarketID(String marketID) {
	this.marketID = marketID;
}
public String getID() {
	return ID;
}
public void setID(String iD) {
	ID = iD;
}
public String getStockID() {
	return stockID;
}
public void setStockID(String stockID) {
	this.stockID = stockID;
}
public double getPriceCurrent() {
	return priceCurrent;
}
public void setPriceCurrent(double priceCurrent) {
	this.priceCurrent = priceCurrent;
}
public double getPriceBuyLow() {
	return priceBuyLow;
}
public void setPriceBuyLow(double priceBuyLow) {
	this.priceBuyLow = priceBuyLow;
}
public double getPriceBuy() {
	return priceBuy;
}
public void setPriceBuy(double priceBuy) {
	this.priceBuy = priceBuy;
}
public double getPriceBuyHigh() {
	return priceBuyHigh;
}
public void setPriceBuyHigh(double priceBuyHigh) {
	this.priceBuyHigh = priceBuyHigh;
}
public double getTaget1() {
	return taget1;
}
public void setTaget1(double taget1) {
	this.taget1 = taget1;
}
public double getTaget2() {
	return taget2;
}
public void setTaget2(double taget2) {
	this.taget2 = taget2;
}
public double getTaget3() {
	return taget3;
}
public void setTaget3(double taget3) {
	this.taget3 = taget3;
}
public double getProfit() {
	return profit;
}
public void setProfit(double profit) {
	this.profit = profit;
}
}
