/*
 * Mutable holder for one tracked stock entry: identifiers, start and done dates, the current,
 * reference, ceiling and floor prices, a low/mid/high buy range and a low/mid/high sell range, an
 * int status and a boolean flag. Each field except none is reached through a plain getter/setter
 * pair that stores or returns the value as given, with no checks or derived values.
 */
package com.albeto.easytrading;

import java.util.Date;

public class SmartTPlusItem {
 /**
  * Fields are package-private, so code in this package can read or write them without going
  * through the accessors.
  */
 String  ID;
 Date startDate;
 String marketID;
 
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
/**
 * Defaults to false until setbFragmentAd is called.
 */
boolean bFragmentAd;
 public boolean getbFragmentAd() {
	return bFragmentAd;
}
public void setbFragmentAd(boolean bFragmentAd) {
	this.bFragmentAd = bFragmentAd;
}
 String stockID;
 
double priceCurrent;
double priceCurrentReference;//Muc tham chieu 
double priceCurrentCeil;
double priceCurrentFloor;
/**
 * Buy range: nothing here keeps priceBuyLow <= priceBuy <= priceBuyHigh, so the ordering is not
 * checked.
 */
double priceBuyLow;
double priceBuy;
double priceBuyHigh;

/**
 * Sell range: as with the buy range, no ordering among the three values is checked.
 */
double priceSellLow;
double priceSell;
double priceSellHigh;

/**
 * Null until setDoneDate is called, like startDate.
 */
Date doneDate;
/**
 * Starts at 0; no method here gives its values a meaning or rejects any value.
 */
int status;

public String getID() {
	return ID;
}
public void setID(String iD) {
	ID = iD;
}
public Date getStartDate() {
	return startDate;
}
/**
 * Stores the given Date reference itself, so later changes to that Date object show through
 * getStartDate.
 */
public void setStartDate(Date startDate) {
	this.startDate = startDate;
}
public String getMarketID() {
	return marketID;
}
public void setMarketID(String marketID) {
	this.marketID = marketID;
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
public double getPriceCurrentReference() {
	return priceCurrentReference;
}
public void setPriceCurrentReference(double priceCurrentReference) {
	this.priceCurrentReference = priceCurrentReference;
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
public double getPriceSellLow() {
	return priceSellLow;
}
public void setPriceSellLow(double priceSellLow) {
	this.priceSellLow = priceSellLow;
}
public double getPriceSell() {
	return priceSell;
}
public void setPriceSell(double priceSell) {
	this.priceSell = priceSell;
}
public double getPriceSellHigh() {
	return priceSellHigh;
}
public void setPriceSellHigh(double priceSellHigh) {
	this.priceSellHigh = priceSellHigh;
}
public Date getDoneDate() {
	return doneDate;
}
public void setDoneDate(Date doneDate) {
	this.doneDate = doneDate;
}
public int getStatus() {
	return status;
}
public void setStatus(int status) {
	this.status = status;
}
}
