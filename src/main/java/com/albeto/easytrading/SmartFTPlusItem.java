/*
 * Holds one stock record's identifiers, dates, price levels, taget levels and result values as
 * plain fields with matching getters and setters. Nothing is computed or checked: each setter
 * stores exactly what it receives. Doubles start at 0.0, and the ID, stock ID and dates start null
 * until set. The fields are package-private, so classes in the same package can read and write
 * them without going through the accessors.
 */
package com.albeto.easytrading;

import java.util.Date;

public class SmartFTPlusItem {
    String ID;
    /**
     * The dates are stored as given, and nothing requires doneDate to come after startDate or to
     * be set at all.
     */
    Date startDate;
    Date doneDate;
    double priceCurrentReference;

    double priceCurrentCeil;
    /**
     * No check keeps priceCurrent between priceCurrentFloor and priceCurrentCeil, or keeps the
     * floor below the ceiling.
     */
    double priceCurrentFloor;

    String stockID;
    double priceCurrent;
    double priceBuy;
    double taget1;
    /**
     * tagetDone is an int, unlike the three double taget values, and no range is checked for it.
     */
    int tagetDone;
    double taget2;
    double taget3;
    double profit;
    double sellPrice;

    /**
     * Only a stored flag here; its getter is named getbFragmentAd rather than following the usual
     * is-prefix for booleans.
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

    /**
     * Declared among the accessors, but type is stored and returned unchanged, like the other
     * fields.
     */
    int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public double getPriceBuy() {
        return priceBuy;
    }

    public void setPriceBuy(double priceBuy) {
        this.priceBuy = priceBuy;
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
