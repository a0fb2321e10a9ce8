/*
 * Holds one stock record's identifiers, including a market ID, its dates, a buy price with low and
 * high bounds, current price levels, taget levels and result values as plain fields with getters
 * and setters. No value is derived or validated; doubles default to 0.0 and object fields to null
 * until a setter is called. The fields are package-private, so code in the same package may read
 * or write them directly and bypass the accessors.
 */
package com.albeto.easytrading;

import java.util.Date;

public class SmartT365Item {

    String ID;
    /**
     * The dates are stored as given; nothing enforces an order between startDate and doneDate.
     */
    Date startDate;
    Date doneDate;

    String marketID;
    String stockID;
    double priceBuy;
    /**
     * priceBuyLow and priceBuyHigh are set independently, and nothing keeps low at or below high
     * or priceBuy between them.
     */
    double priceBuyLow;
    double priceBuyHigh;
    double priceCurrent;
    double priceCurrentReference;

    /**
     * No check keeps priceCurrent within priceCurrentFloor and priceCurrentCeil.
     */
    double priceCurrentCeil;
    double priceCurrentFloor;

    double taget1;
    /**
     * tagetDone is an int while the three taget values are doubles, and no range is enforced for
     * it.
     */
    int tagetDone;
    double taget2;
    double taget3;
    double profit;
    double sellPrice;

    /**
     * Only a stored flag here; its getter uses the name getbFragmentAd.
     */
    boolean bFragmentAd;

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

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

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

    public void setID(String ID) {
        this.ID = ID;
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

    public int getTagetDone() {
        return tagetDone;
    }

    public void setTagetDone(int tagetDone) {
        this.tagetDone = tagetDone;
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
