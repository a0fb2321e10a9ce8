/*
 * Holds one futures contract row of a price board as display strings plus integer color codes,
 * filled from a JSON object by loadFromDict or update, which both run readFromDict. Each pass
 * keeps the previous strings, reads new ones through valueFromDict, and for every cell whose old
 * value was non-empty and differs writes a timestamp into change_countdown at that cell's slot. It
 * then parses the prices and picks colors with colorForPrices relative to floor, reference and
 * ceiling. Last, validateValues replaces zero order prices with session labels. systemColor turns
 * a color code into an ARGB int for drawing.
 */
package com.albeto.easytrading.priceboard;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureStockDataItem{
    
    // Cell color codes: 0 white, 1 magenta, 2 dark turquoise, 3 red, 4 yellow, 5 green
    public int listing_status_color = 0;
    /**
     * Reference, ceiling and floor colors are reset to 4, 1 and 2 on every pass that gets through
     * price parsing; the other colors are recomputed from the prices each time.
     */
    public int ref_price_color = 0;
    public int ceil_price_color = 0;
    public int floor_price_color = 0;
    public int b_qtty_3_color = 0;
    public int b_qtty_2_color = 0;
    public int b_qtty_1_color = 0;
    public int pct_change_color = 0;
    public int last_price_color = 0;
    public int last_qtty_color = 0;
    public int s_qtty_3_color = 0;
    public int s_qtty_2_color = 0;
    public int s_qtty_1_color = 0;
    public int max_price_color = 0;
    public int min_price_color = 0;
    /**
     * One timestamp slot per board cell, 29 in all, of which readFromDict writes only slots 2 to
     * 23. A slot stays 0 until a change is seen, because the first read has no previous value to
     * compare against.
     */
    public long[] change_countdown;

    /**
     * Values are kept as the strings received, with missing or null entries turned into "0" by
     * valueFromDict. The buy and sell price fields may later hold "ATO" or "ATC" instead of a
     * number.
     */
    public String stock_name , b_qtty_1_qualtity, b_qtty_1 ;
    public String ref_price, control_code, ceil_price, floor_price;
    public String b_qtty_2_qualtity, b_qtty_2 , b_qtty_3_qualtity;
    public String b_qtty_3, s_qtty_1_qualtity, s_qtty_2_qualtity, s_qtty_1;
    public String s_qtty_2, s_qtty_3_qualtity, s_qtty_3, last_qtty, last_price;
    public String foreign_buy, foreign_sell, traded_quantity, agreed_quantity;
    public String close_price, oi_qualtity, open_price;
    public String max_price, min_price, done_date;
    public String pct_change; public String oi_change, contract_status;

    public FutureStockDataItem()
    {
        change_countdown = new long[29];
    }

    /**
     * Has the same effect as update, so a first load and a later refresh share the change
     * detection, which stamps nothing while the fields are still null.
     */
    public void loadFromDict(JSONObject data, int cellsCount)
    {
        readFromDict(data, cellsCount);
    }

    public void update(JSONObject data, int cellsCount)
    {
        readFromDict(data, cellsCount);
    }
    /**
     * Matches when this contract's name contains the text before the first '|' of marketName; for
     * "AB|x" it tests stock_name.contains("AB"). An empty first part matches any name, and a null
     * stock_name or marketName raises an exception that is caught, so the result is false.
     */
    public Boolean isStockOf(String marketName)
    {
        Boolean result = false;

        try {
            String stockName = marketName;

            String[] rcs = stockName.split("\\|");

            if (rcs.length > 0) {

                result = this.stock_name.contains(rcs[0]);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Runs only under controlCode "P" or "A". A level whose price is 0 but whose quantity is above
     * 0 gets the text "ATO" (P) or "ATC" (A) and takes last_qtty_color. Prices are parsed as
     * decimals, so text such as "1250.5" is accepted.
     */
    private void validateValues(int cellsCount)
    {
        try
        {
            // Runs after readFromDict has set last_qtty_color, so a replaced level takes the
            // current last-price color. A null control code or any unparsable value throws out of
            // the whole block and is ignored, which leaves the remaining levels unchanged.
            if (this.control_code.equals("P") || this.control_code.equals("A"))
            {
                if ((Double.parseDouble(this.b_qtty_1) == 0) && (Double.parseDouble(this.b_qtty_1_qualtity) > 0)) {
                    this.b_qtty_1 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.b_qtty_1_color = this.last_qtty_color;
                }
                if ((Double.parseDouble(this.b_qtty_2) == 0) && (Double.parseDouble(this.b_qtty_2_qualtity) > 0)) {
                    this.b_qtty_2 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.b_qtty_2_color = this.last_qtty_color;
                }
                if ((Double.parseDouble(this.b_qtty_3) == 0) && (Double.parseDouble(this.b_qtty_3_qualtity) > 0)) {
                    this.b_qtty_3 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.b_qtty_3_color = this.last_qtty_color;
                }
                if ((Double.parseDouble(this.s_qtty_1) == 0) && (Double.parseDouble(this.s_qtty_1_qualtity) > 0)) {
                    this.s_qtty_1 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.s_qtty_1_color = this.last_qtty_color;
                }
                if ((Double.parseDouble(this.s_qtty_2) == 0) && (Double.parseDouble(this.s_qtty_2_qualtity) > 0)) {
                    this.s_qtty_2 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.s_qtty_2_color = this.last_qtty_color;
                }
                if ((Double.parseDouble(this.s_qtty_3) == 0) && (Double.parseDouble(this.s_qtty_3_qualtity) > 0)) {
                    this.s_qtty_3 = this.control_code.equals("P") ? "ATO": "ATC";
                    this.s_qtty_3_color = this.last_qtty_color;
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reads the fields in a fixed order. A failure partway, such as a non-numeric price at the
     * float parsing, is logged and leaves the later colors, pct_change and the validateValues step
     * as they were after the previous pass.
     */
    public void readFromDict(JSONObject data, int cellsCount){

        try {
            this.stock_name = this.valueFromDict(data, "stockName");
            this.done_date = this.valueFromDict(data, "doneDate");


            String preRefPrice = ref_price;
            ref_price = this.valueFromDict(data, "refPrice");
            // Current epoch milliseconds plus 1800, so each stamp lies 1.8 seconds ahead of when
            // it was taken. One value is shared by every cell that changed in this pass.
            long toDay = new Date().getTime() + 1800;
            // Each cell follows this pattern: it is stamped only when an earlier value exists, is
            // non-empty and differs. New values are never null because valueFromDict falls back to
            // "0", so the equals call cannot fail.
            if ((preRefPrice != null) && (!ref_price.equals(preRefPrice)) && (preRefPrice.length() > 0)) {
                change_countdown[14] = toDay;
            }

            String preFloorrice = floor_price;
            floor_price = this.valueFromDict(data, "floorPrice");
            if ((preFloorrice != null) && (!floor_price.equals(preFloorrice)) && (preFloorrice.length() > 0)) {
                change_countdown[15] = toDay;
            }
            String preCeilPrice = ceil_price;
            ceil_price = this.valueFromDict(data, "ceilPrice");
            if ((preCeilPrice != null) && (!ceil_price.equals(preCeilPrice)) && (preCeilPrice.length() > 0)) {
                change_countdown[16] = toDay;
            }

            String preTotalTradedQualty = traded_quantity;
            traded_quantity = this.valueFromDict(data, "totalTradedQualtity");
            if ((preTotalTradedQualty != null) && (!traded_quantity.equals(preTotalTradedQualty)) && (preTotalTradedQualty.length() > 0)) {
                change_countdown[10] = toDay;
            }

            String preTotalAgreedQualty = agreed_quantity;
            agreed_quantity = this.valueFromDict(data, "totalAgreedQualtity");
            if ((preTotalAgreedQualty != null) && (!agreed_quantity.equals(preTotalAgreedQualty)) && (preTotalAgreedQualty.length() > 0)) {
                change_countdown[11] = toDay;
            }

            String preLastPrice = last_price;
            last_price = this.valueFromDict(data, "lastPrice");
            String preLastQty = last_qtty;
            last_qtty = this.valueFromDict(data, "lastQualtity");
            // A last-price change stamps slots 5 and 6, but a last-quantity change stamps only
            // slot 5, so slot 5 reacts to either.
            if ((preLastPrice != null) && (!last_price.equals(preLastPrice)) && (preLastPrice.length() > 0)) {
                change_countdown[5] = toDay;
                change_countdown[6] = toDay;
            }
            if ((preLastQty != null) && (!last_qtty.equals(preLastQty)) && (preLastQty.length() > 0)) {
                change_countdown[5] = toDay;
            }
            // The old buy prices are saved before reading because validateValues in the previous
            // pass may have turned them into "ATO" or "ATC".
            String pre_b_qtty_1 = b_qtty_1;
            String preb_qtty_1_qualtity = b_qtty_1_qualtity;
            b_qtty_1 = this.valueFromDict(data, "buy1Price");
            b_qtty_1_qualtity = this.valueFromDict(data, "buy1Qualtity");
            String pre_b_qtty_2 = b_qtty_2;
            String preb_qtty_2_qualtity = b_qtty_2_qualtity;
            b_qtty_2 = this.valueFromDict(data, "buy2Price");
            b_qtty_2_qualtity = this.valueFromDict(data, "buy2Qualtity");
            String pre_b_qtty_3 = b_qtty_3;
            String preb_qtty_3_qualtity = b_qtty_3_qualtity;
            b_qtty_3 = this.valueFromDict(data, "buy3Price");
            b_qtty_3_qualtity = this.valueFromDict(data, "buy3Qualtity");

            if ((pre_b_qtty_1 != null) && (!b_qtty_1.equals(pre_b_qtty_1)) && (pre_b_qtty_1.length() > 0)) {
                Boolean b = true;

                // Going from a stored "ATO" or "ATC" to a raw "0" is the same zero price that got
                // the label last time, so it does not count as a change. A quantity change,
                // checked next, still stamps slot 4.
                if (((pre_b_qtty_1.equals("ATC") || pre_b_qtty_1.equals("ATO"))
                        && ((b_qtty_1 != null) && (b_qtty_1.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[4] = toDay;
                }
            }
            if ((preb_qtty_1_qualtity != null) && (!b_qtty_1_qualtity.equals(preb_qtty_1_qualtity)) && (preb_qtty_1_qualtity.length() > 0)) {
                change_countdown[4] = toDay;
            }
            if ((pre_b_qtty_2 != null) && (!b_qtty_2.equals(pre_b_qtty_2)) && (pre_b_qtty_2.length() > 0)) {
                Boolean b = true;

                if (((pre_b_qtty_2.equals("ATC") || pre_b_qtty_2.equals("ATO"))
                        && ((b_qtty_2 != null) && (b_qtty_2.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[3] = toDay;
                }
            }
            if ((preb_qtty_2_qualtity != null) && (!b_qtty_2_qualtity.equals(preb_qtty_2_qualtity)) && (preb_qtty_2_qualtity.length() > 0)) {
                change_countdown[3] = toDay;
            }
            if ((pre_b_qtty_3 != null) && (!b_qtty_3.equals(pre_b_qtty_3)) && (pre_b_qtty_3.length() > 0)) {

                Boolean b = true;

                if (((pre_b_qtty_3.equals("ATC") || pre_b_qtty_3.equals("ATO"))
                        && ((b_qtty_3 != null) && (b_qtty_3.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[2] = toDay;
                }
            }
            if ((preb_qtty_3_qualtity != null) && (!b_qtty_3_qualtity.equals(preb_qtty_3_qualtity)) && (preb_qtty_3_qualtity.length() > 0)) {
                change_countdown[2] = toDay;
            }

            String pre_s_qtty_1 = s_qtty_1;
            String pres_qtty_1_qualtity = s_qtty_1_qualtity;
            s_qtty_1 = this.valueFromDict(data, "sell1Price");
            s_qtty_1_qualtity = this.valueFromDict(data, "sell1Qualtity");
            String pre_s_qtty_2 = s_qtty_2;
            String pres_qtty_2_qualtity = s_qtty_2_qualtity;
            s_qtty_2 = this.valueFromDict(data, "sell2Price");
            s_qtty_2_qualtity = this.valueFromDict(data, "sell2Qualtity");
            String pre_s_qtty_3 = s_qtty_3;
            String pres_qtty_3_qualtity = s_qtty_3_qualtity;
            s_qtty_3 = this.valueFromDict(data, "sell3Price");
            s_qtty_3_qualtity = this.valueFromDict(data, "sell3Qualtity");


            // Sell levels 1 to 3 stamp slots 7, 8 and 9, whereas buy levels 1 to 3 stamp 4, 3 and
            // 2. The same label rule applies.
            if ((pre_s_qtty_1 != null) && (!s_qtty_1.equals(pre_s_qtty_1)) && (pre_s_qtty_1.length() > 0)) {

                Boolean b = true;

                if (((pre_s_qtty_1.equals("ATC") || pre_s_qtty_1.equals("ATO"))
                        && ((s_qtty_1 != null) && (s_qtty_1.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[7] = toDay;
                }
            }
            if ((pres_qtty_1_qualtity != null) && (!s_qtty_1_qualtity.equals(pres_qtty_1_qualtity)) && (pres_qtty_1_qualtity.length() > 0)) {
                change_countdown[7] = toDay;
            }
            if ((pre_s_qtty_2 != null) && (!s_qtty_2.equals(pre_s_qtty_2)) && (pre_s_qtty_2.length() > 0)) {
                Boolean b = true;

                if (((pre_s_qtty_2.equals("ATC") || pre_s_qtty_2.equals("ATO"))
                        && ((s_qtty_2 != null) && (s_qtty_2.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[8] = toDay;
                }
            }
            if ((pres_qtty_2_qualtity != null) && (!s_qtty_2_qualtity.equals(pres_qtty_2_qualtity)) && (pres_qtty_2_qualtity.length() > 0)) {
                change_countdown[8] = toDay;
            }
            if ((pre_s_qtty_3 != null) && (!s_qtty_3.equals(pre_s_qtty_3)) && (pre_s_qtty_3.length() > 0)) {
                Boolean b = true;

                if (((pre_s_qtty_3.equals("ATC") || pre_s_qtty_3.equals("ATO"))
                        && ((s_qtty_3 != null) && (s_qtty_3.equals("0")))
                )
                ) b = false;

                if (b) {
                    change_countdown[9] = toDay;
                }
            }
            if ((pres_qtty_3_qualtity != null) && (!s_qtty_3_qualtity.equals(pres_qtty_3_qualtity)) && (pres_qtty_3_qualtity.length() > 0)) {
                change_countdown[9] = toDay;
            }

            // High, low, open and close stamp slots 18, 19, 17 and 20 respectively.
            String preHighestPrice = max_price;
            String preLowestPrice = min_price;
            String preOpenPrice = open_price;
            String preClosePrice = this.close_price;


            max_price = this.valueFromDict(data, "highestPrice");
            min_price = this.valueFromDict(data, "lowestPrice");
            open_price = this.valueFromDict(data, "openPrice");
            close_price = this.valueFromDict(data, "closedPrice");

            if ((preHighestPrice != null) && (!max_price.equals(preHighestPrice)) && (preHighestPrice.length() > 0)) {
                change_countdown[18] = toDay;
            }
            if ((preLowestPrice != null) && (!min_price.equals(preLowestPrice)) && (preLowestPrice.length() > 0)) {
                change_countdown[19] = toDay;
            }
            if ((preOpenPrice != null) && (!open_price.equals(preOpenPrice)) && (preOpenPrice.length() > 0)) {
                change_countdown[17] = toDay;
            }
            if ((preClosePrice != null) && (!close_price.equals(preClosePrice)) && (preClosePrice.length() > 0)) {
                change_countdown[20] = toDay;
            }

            String preF_buy = foreign_buy;
            String preF_sell = foreign_sell;
            foreign_buy = this.valueFromDict(data, "foreignBuyQualtity");
            foreign_sell = this.valueFromDict(data, "foreignSellQualtity");
            if ((preF_buy != null) && (!foreign_buy.equals(preF_buy)) && (preF_buy.length() > 0)) {
                change_countdown[12] = toDay;
            }
            if ((preF_sell != null) && (!foreign_sell.equals(preF_sell)) && (preF_sell.length() > 0)) {
                change_countdown[13] = toDay;
            }

            // Open-interest quantity, its change and the contract status use slots 21 to 23, the
            // highest slots written.
            String preOpenIntQty = oi_qualtity;
            String preOpenIntChg = this.oi_change;
            String preContractStatus = this.contract_status;
            oi_qualtity = this.valueFromDict(data, "openQualtity");
            oi_change = this.valueFromDict(data, "change");
            contract_status = this.valueFromDict(data, "status");

            if ((preOpenIntQty != null) && (!oi_qualtity.equals(preOpenIntQty)) && (preOpenIntQty.length() > 0)) {
                change_countdown[21] = toDay;
            }
            if ((preOpenIntChg != null) && (!oi_change.equals(preOpenIntChg)) && (preOpenIntChg.length() > 0)) {
                change_countdown[22] = toDay;
            }
            if ((preContractStatus != null) && (!contract_status.equals(preContractStatus)) && (preContractStatus.length() > 0)) {
                change_countdown[23] = toDay;
            }

            // The control code is not change-tracked, but it must be read before validateValues
            // runs.
            this.control_code = this.valueFromDict(data, "controlCode");

            // Any non-numeric price text throws here and aborts the rest of the pass.
            float fLast = Float.valueOf(last_price);
            float fRef = Float.valueOf(ref_price);
            float fCeil = Float.valueOf(ceil_price);
            float fFloor = Float.valueOf(floor_price);


            // With floor 900, ref 1000, ceil 1100 and last 950, the status color is 3. The same
            // code is reused for the change cell, last price and last quantity.
            listing_status_color = this.colorForPrices(fLast, fFloor, fRef, fCeil);

            // Skipped when the last price is 0, so pct_change keeps its previous text, which is
            // null until first set.
            if (fLast > 0) {
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                // The stored text is last minus ref, with a '+' on non-negative results, a '-' on
                // negative ones, up to two decimals and ',' grouping. For example, 1250.5 against
                // 1240 gives "+10.5", 1000 against 1000 gives "+0", and 1230.25 against 1240 gives
                // "-9.75".
                DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", otherSymbols);

                this.pct_change = formatter.format(fLast - fRef);
                this.pct_change_color = listing_status_color;
            }

            float f_b1 = Float.valueOf(b_qtty_1);
            float f_b2 = Float.valueOf(b_qtty_2);
            float f_b3 = Float.valueOf(b_qtty_3);

            b_qtty_1_color = this.colorForPrices(f_b1, fFloor, fRef, fCeil);
            b_qtty_2_color = this.colorForPrices(f_b2, fFloor, fRef, fCeil);
            b_qtty_3_color = this.colorForPrices(f_b3, fFloor, fRef, fCeil);

            float f_s1 = Float.valueOf(s_qtty_1);
            float f_s2 = Float.valueOf(s_qtty_2);
            float f_s3 = Float.valueOf(s_qtty_3);

            s_qtty_1_color = this.colorForPrices(f_s1, fFloor, fRef, fCeil);
            s_qtty_2_color = this.colorForPrices(f_s2, fFloor, fRef, fCeil);
            s_qtty_3_color = this.colorForPrices(f_s3, fFloor, fRef, fCeil);

            float f_min = Float.valueOf(min_price);
            float f_max = Float.valueOf(max_price);
            min_price_color = this.colorForPrices(f_min, fFloor, fRef, fCeil);
            max_price_color = this.colorForPrices(f_max, fFloor, fRef, fCeil);
            last_price_color = listing_status_color;
            // Set before validateValues, which copies this color onto any level it relabels.
            last_qtty_color = listing_status_color;

            // Fixed codes for the limit prices, applied whatever their values are.
            ceil_price_color = 1;
            ref_price_color = 4;
            floor_price_color = 2;

            this.validateValues(cellsCount);

        } catch (Exception e){
            Log.e("StockDataItem: ", e.toString());
        }
    }

    //Get value from dict of key
    private String valueFromDict(JSONObject data, String key)
    {
        // Returns "0" when the key is missing, because the JSONException is caught. It also
        // returns "0" when the text is "null", empty or a lone double quote. Callers can therefore
        // compare and parse without null checks. Non-string JSON values come back in their string
        // form.
        String val = "0";

        try {
            val = data.getString(key);
            if (val == null) val = "0";

            if (val.equals("null") || val.equals("") || val.equals("\"")) val = "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return val;
    }

    public int systemColor(int lock_color)
    {
        // Codes 1 to 6 map to fixed opaque ARGB values, with 2 and 6 giving the same value. Code 0
        // and any other code give opaque white.
        if (lock_color == 1) return 0xFFFF00FF;
        if (lock_color == 2) return 0xFF00FFFF;
        if (lock_color == 3) return 0xFFFF0000;
        if (lock_color == 4) return 0xFFFFFF00;
        if (lock_color == 5) return 0xFF00FF00;
        if (lock_color == 6) return 0xFF00FFFF;

        return 0xFFFFFFFF;
    }

    private int colorValueFromString(String value)
    {
        int lock_color = 0;

        if (value == "yellow") {
            lock_color = 4;
        }
        else
        if (value == "red") {
            lock_color = 3;
        }
        else
        if (value == "lime") {
            lock_color = 5;
        }
        else
        if (value == "magenta") {
            lock_color = 1;
        }
        else
        if (value == "darkTurquoise") {
            lock_color = 2;
        }


        return lock_color;
    }

    /**
     * Compares against floor, then ref, then ceiling. With floor 900, ref 1000 and ceil 1100, a
     * price of 900 or less gives 2, 950 gives 3, 1000 gives 4, 1050 gives 5, 1100 gives 1 and 1150
     * gives 0. A price of 0 returns 4 before any comparison, so empty levels share the reference
     * color.
     */
    public int colorForPrices(double price, double floorPrice, double refPrice, double celingPrice )
    {
        int retVal = 4;

        if (price == 0)
        return retVal;

        if (price <= floorPrice)
            return 2;
        else
        if (price < refPrice)
            return 3;
        else
        if (price == refPrice)
            return 4;
        else
        if (price < celingPrice)
            return 5;
        else
        if (price == celingPrice)
            return 1;



        return 0;
    }
}
