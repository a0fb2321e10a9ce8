/*
 * Keeps one price-board row for a single stock: display strings, an integer color code beside most
 * of them, and a per-slot array of change timestamps. Rows arrive three ways: a full
 * pipe-separated record (loadFromString with a String), a partial list of index^value pairs
 * (update with a String, which falls back to the full parser when no ^ is present), or a JSON
 * object with two-letter keys (readFromDict, reached through both JSON overloads). A full load
 * compares each incoming value with the stored one. On a real change it writes a moment 1800 ms
 * ahead of now into the matching change_countdown slot, then recomputes the average price and
 * places each price against floor, reference and ceiling to pick a color. colorForPrices yields
 * internal codes that systemColor turns into Android Color values, and the string paths finish
 * with validateValues, which rewrites zero prices on HSX to ATO or ATC.
 */
package com.albeto.easytrading.priceboard;

import android.graphics.Color;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and read directly by callers. Each _color int holds an internal code from
 * colorForPrices or colorValueFromString, not an Android color; pass it through systemColor before
 * drawing. Color fields that no shown method assigns stay 0, which systemColor shows as white.
 */
public class StockDataItem {
    /**
     * Taken from position 0 of a full record or key SB of a JSON row; isStockOf matches request
     * text against it.
     */
    public String stock_name;
    /**
     * Set from position 25 of a full record and to "" by readFromDict; validateValues acts only
     * when this is exactly "HSX".
     */
    public String market_name;
    public String listing_status;
    /**
     * Color of the last traded price against the floor/reference/ceiling bands. It is copied into
     * last_price_color, last_qtty_color and pct_change_color, and the JSON path also uses it as
     * the fallback color for bid and ask prices it cannot parse.
     */
    public int listing_status_color = 0;
    public String status_ttthq;
    public int status_ttthq_color = 0;
    public String index_code;
    public int index_code_color = 0;
    public String last_price;
    public int last_price_color = 0;

    public String last_qtty;
    public int last_qtty_color = 0;

    /**
     * Holds the signed difference last price minus reference price, formatted with a leading + or
     * -, not a percentage. It keeps its previous text whenever the last price is 0.
     */
    public String pct_change;
    public int pct_change_color = 0;
    public String ref_price;
    public int ref_price_color = 0;
    public String ceil_price;
    public int ceil_price_color = 0;
    public String floor_price;
    public int floor_price_color = 0;

    /**
     * Holds a buy-side price at level 3: it is colored against the price bands and may be replaced
     * by ATO/ATC. The matching _qualtity field holds that level's volume. Levels 1 and 2 follow
     * the same scheme, and the s_ fields mirror it for the sell side.
     */
    public String b_qtty_3;
    public int b_qtty_3_color = 0;
    public String b_qtty_3_qualtity;

    public String b_qtty_2;
    public int b_qtty_2_color = 0;
    public String b_qtty_2_qualtity;

    public String b_qtty_1;
    public int b_qtty_1_color = 0;
    public String b_qtty_1_qualtity;

    /**
     * Average traded price, total_value_traded_qtt divided by traded_quantity, kept as text with
     * at most two decimals; it is "0" when the quantity is not above zero.
     */
    public String mid_px;
    public int mid_px_color = 0;

    public String s_qtty_1;
    public int s_qtty_1_color = 0;
    public String s_qtty_1_qualtity;

    public String s_qtty_2;
    public int s_qtty_2_color = 0;
    public String s_qtty_2_qualtity;

    public String s_qtty_3;
    public int s_qtty_3_color = 0;
    public String s_qtty_3_qualtity;

    /**
     * Denominator of mid_px; a change to it or to total_value_traded_qtt stamps both the
     * traded-quantity slot and the average slot.
     */
    public String traded_quantity;
    public int traded_quantity_color = 0;

    public String max_price;
    public int max_price_color = 0;

    public String min_price;
    public int min_price_color = 0;

    public String total_value_traded_qtt;
    public int total_value_traded_qtt_color = 0;

    public String close_price;
    public int close_price_color = 0;
    public String open_price;
    public int open_price_color = 0;

    public String foreign_buy;
    public int foreign_buy_color = 0;
    public String foreign_sell;
    public int foreign_sell_color = 0;

    public String iNav;
    public int iNav_color = 0;

    /**
     * One slot per STOCKCOUNTDOWN_ index, holding epoch milliseconds of the latest detected change
     * plus 1800. Slots start at 0 and stay 0 until a value actually changes after the first load.
     */
    public long[] change_countdown = new long[22];

    /**
     * Slot indices into change_countdown. Buy levels 1 to 3 use slots 3, 2, 1 (reverse order),
     * while sell levels 1 to 3 use 6, 7, 8. Some slots are shared: traded quantity and total value
     * both stamp slots 9 and 17, and a last-price change stamps both 4 and 5.
     */
    private static final int STOCKCOUNTDOWN_FOREIGN_BUY = 10;
    private static final int STOCKCOUNTDOWN_FOREIGN_SELL = 11;
    private static final int STOCKCOUNTDOWN_AVG = 17;

    private static final int STOCKCOUNTDOWN_TRADEDQUANTITY = 9;

    private static final int STOCKCOUNTDOWN_LASTPRICE = 4;
    private static final int STOCKCOUNTDOWN_LASTQUANTITY = 5;

    private static final int STOCKCOUNTDOWN_BQUANTITY1 = 3;
    private static final int STOCKCOUNTDOWN_BQUANTITY2 = 2;
    private static final int STOCKCOUNTDOWN_BQUANTITY3 = 1;

    private static final int STOCKCOUNTDOWN_SQUANTITY1 = 6;
    private static final int STOCKCOUNTDOWN_SQUANTITY2 = 7;
    private static final int STOCKCOUNTDOWN_SQUANTITY3 = 8;

    private static final int STOCKCOUNTDOWN_PRICECHANGE = 12;
    private static final int STOCKCOUNTDOWN_FLOORPRICE = 13;
    private static final int STOCKCOUNTDOWN_CEILPRICE = 14;
    private static final int STOCKCOUNTDOWN_MAXPRICE = 15;
    private static final int STOCKCOUNTDOWN_MINPRICE = 16;

    /**
     * Internal color codes returned by colorForPrices and colorValueFromString. The value 0 is not
     * among them; colorForPrices returns it for a price above the ceiling, and systemColor shows
     * it as white.
     */
    private static final int STOCKPRICEBOARD_COLOR_PURPLE = 1;
    private static final int STOCKPRICEBOARD_COLOR_BLUE = 2;
    private static final int STOCKPRICEBOARD_RED = 3;
    private static final int STOCKPRICEBOARD_COLOR_YELLOW = 4;
    private static final int STOCKPRICEBOARD_GREEN = 5;
    private static final int STOCKPRICEBOARD_TEMPLATE_STOCKTHAISAN_COLOR = 6;

    /**
     * Session modes passed to the loaders. validateValues skips OPENSESSION_MODE, writes ATO in
     * MORNING_MODE and ATC for any other value.
     */
    private static final int STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE = 0;
    private static final int STOCKPRICEBOARD_BUS_SERVICE_OPENSESSION_MODE = 1;

    /**
     * Same effect as update(JSONObject, int): both go straight to readFromDict.
     */
    public void loadFromString(JSONObject stockData, int mode) {
        readFromDict(stockData, mode);
    }

    /**
     * Parses a full record whose pipe-separated positions are 0 code, 1 reference, 2 floor, 3
     * ceiling, 4 traded quantity, 5 total value, 6 last price, 8 last quantity, 10 to 21 buy/sell
     * price and volume pairs, 23 high, 24 low, 25 market, 26 foreign buy and 27 foreign sell.
     * Positions 7, 9 and 22 are not read. The record needs at least 28 positions, and all prices
     * and buy/sell prices must be whole numbers.
     */
    public void loadFromString(String stockData, int mode) {
        // Any exception, such as a short record or a non-integer price, ends the method silently.
        // Fields assigned before the failing step keep their new values, and the colors and
        // validateValues are skipped.
        try {
            // The bar is escaped because split takes a regex. split also drops trailing empty
            // strings, so a record ending in empty positions comes back shorter, and reading index
            // 27 then throws.
            String[] stockInfo = stockData.split("\\|");
            // One timestamp is shared by every slot stamped in this pass, so all changes from one
            // record expire together.
            long curtimegap = (new Date()).getTime() + 1800;

            // A slot is stamped only when the old value is non-null, non-empty and different from
            // the new one. The first load of a row therefore stamps nothing. The comparison must
            // run before the assignment below it.
            if(this.ref_price != null && !this.ref_price.equals( stockInfo[1] ) && this.ref_price.length() > 0)
                change_countdown[STOCKCOUNTDOWN_PRICECHANGE] = curtimegap;
            this.ref_price = stockInfo[1]; //Giá tham chiếu

            if(this.floor_price != null && !this.floor_price.equals( stockInfo[2] ) && this.floor_price.length() > 0)
                change_countdown[STOCKCOUNTDOWN_FLOORPRICE] = curtimegap;
            this.floor_price = stockInfo[2];  //Giá sàn

            if(this.ceil_price != null && !this.ceil_price.equals( stockInfo[3] ) && this.ceil_price.length() > 0)
                change_countdown[STOCKCOUNTDOWN_CEILPRICE] = curtimegap;
            this.ceil_price = stockInfo[3];   //Giá trần

            //add avg price

            if(this.traded_quantity != null && !this.traded_quantity.equals( stockInfo[4] ) && this.traded_quantity.length() > 0) {
                // The average price is derived from this value, so its slot is stamped together
                // with the quantity slot.
                change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.traded_quantity = stockInfo[4];     //Khg lượng được khớp

            if(this.total_value_traded_qtt != null && !this.total_value_traded_qtt.equals( stockInfo[5] ) && this.total_value_traded_qtt.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.total_value_traded_qtt = stockInfo[5];

            // A new last price stamps both the last-price and last-quantity slots.
            if(this.last_price != null && !this.last_price.equals( stockInfo[6] ) && this.last_price.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_LASTQUANTITY] = curtimegap;
            }
            this.last_price = stockInfo[6]; //Giá khớp gần nhất

            // A new last quantity stamps only the last-price slot.
            if(this.last_qtty != null && !this.last_qtty.equals( stockInfo[8] ) && this.last_qtty.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
            }
            this.last_qtty = stockInfo[8]; //Khối lượng khớp gần nhất


            //B1
            if(this.b_qtty_1 != null && !this.b_qtty_1.equals( stockInfo[10] ) && this.b_qtty_1.length() > 0) {
                boolean validToNotify = true;

                // validateValues may have rewritten a stored "0" price as ATO or ATC. A fresh raw
                // "0" would then compare as different, so that one transition does not stamp the
                // slot.
                if((b_qtty_1.equals("ATC") || b_qtty_1.equals("ATO")) && stockInfo[10] != null && stockInfo[10].equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
            }
            this.b_qtty_1 = stockInfo[10]; //Giá đặt mua

            // A volume change stamps the same level slot as a price change at that level.
            if(this.b_qtty_1_qualtity != null && !this.b_qtty_1_qualtity.equals( stockInfo[11] ) && this.b_qtty_1_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
            this.b_qtty_1_qualtity = stockInfo[11]; //Khối lượng đặt mua

            //B2
            if(this.b_qtty_2 != null && !this.b_qtty_2.equals( stockInfo[12] ) && this.b_qtty_2.length() > 0) {
                boolean validToNotify = true;

                if ((b_qtty_2.equals("ATC") || b_qtty_2.equals("ATO")) && stockInfo[12] != null && stockInfo[12].equals("0"))
                    validToNotify = false;

                if (validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
            }
            this.b_qtty_2 = stockInfo[12]; //Giá đặt mua tiếp theo

            if(this.b_qtty_2_qualtity != null && !this.b_qtty_2_qualtity.equals( stockInfo[13] ) && this.b_qtty_2_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
            this.b_qtty_2_qualtity = stockInfo[13]; //Khối lượng đặt mua tiếp theo

            //B3
            if(this.b_qtty_3 != null && !this.b_qtty_3.equals( stockInfo[14] ) && this.b_qtty_3.length() > 0) {
                boolean validToNotify = true;

                if ((b_qtty_3.equals("ATC") || b_qtty_3.equals("ATO")) && stockInfo[14] != null && stockInfo[14].equals("0"))
                    validToNotify = false;

                if (validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
            }
            this.b_qtty_3 = stockInfo[14];

            if(this.b_qtty_3_qualtity != null && !this.b_qtty_3_qualtity.equals( stockInfo[15] ) && this.b_qtty_3_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
            this.b_qtty_3_qualtity = stockInfo[15];

            //S1
            if(this.s_qtty_1 != null && !this.s_qtty_1.equals( stockInfo[16] ) && this.s_qtty_1.length() > 0) {
                boolean validToNotify = true;

                if((s_qtty_1.equals("ATC") || s_qtty_1.equals("ATO")) && stockInfo[16] != null && stockInfo[16].equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
            }
            this.s_qtty_1 = stockInfo[16]; //Giá đặt bán

            if(this.s_qtty_1_qualtity != null && !this.s_qtty_1_qualtity.equals( stockInfo[17] ) && this.s_qtty_1_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
            this.s_qtty_1_qualtity = stockInfo[17]; //Khối lượng đặt bán

            //S2
            if(this.s_qtty_2 != null && !this.s_qtty_2.equals( stockInfo[18] ) && this.s_qtty_2.length() > 0) {
                boolean validToNotify = true;

                if ((s_qtty_2.equals("ATC") || s_qtty_2.equals("ATO")) && stockInfo[18] != null && stockInfo[18].equals("0"))
                    validToNotify = false;

                if (validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
            }
            this.s_qtty_2 = stockInfo[18]; //Giá đặt bán tiếp theo

            if(this.s_qtty_2_qualtity != null && !this.s_qtty_2_qualtity.equals( stockInfo[19] ) && this.s_qtty_2_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
            this.s_qtty_2_qualtity = stockInfo[19]; //Khối lượng đặt bán tiếp theo

            //S3
            if(this.s_qtty_3 != null && !this.s_qtty_3.equals( stockInfo[20] ) && this.s_qtty_3.length() > 0){
                boolean validToNotify = true;

                if((s_qtty_3.equals("ATC") || s_qtty_3.equals("ATO")) && stockInfo[20] != null && stockInfo[20].equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
            }
            this.s_qtty_3 = stockInfo[20];

            if(this.s_qtty_3_qualtity != null && !this.s_qtty_3_qualtity.equals( stockInfo[21] ) && this.s_qtty_3_qualtity.length() > 0)
                change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
            this.s_qtty_3_qualtity = stockInfo[21];


            //Giá cao nhất, thấp nhất
            if(this.max_price != null && !this.max_price.equals( stockInfo[23] ) && this.max_price.length() > 0){
                change_countdown[STOCKCOUNTDOWN_MAXPRICE] = curtimegap;
            }
            this.max_price = stockInfo[23];  //MAx

            if(this.min_price != null && !this.min_price.equals( stockInfo[24] ) && this.min_price.length() > 0){
                change_countdown[STOCKCOUNTDOWN_MINPRICE] = curtimegap;
            }
            this.min_price = stockInfo[24];


            //foreign_buy
            if(this.foreign_buy != null && !this.foreign_buy.equals( stockInfo[26] ) && this.foreign_buy.length() > 0)
            change_countdown[STOCKCOUNTDOWN_FOREIGN_BUY] = curtimegap;
            this.foreign_buy = stockInfo[26];

            //foreign_sell
            if(this.foreign_sell != null && !this.foreign_sell.equals( stockInfo[27] ) && this.foreign_sell.length() > 0)
            change_countdown[STOCKCOUNTDOWN_FOREIGN_SELL] = curtimegap;
            this.foreign_sell = stockInfo[27];


            // Code and market are assigned only after index 27 has been read. A record too short
            // to reach index 27 throws first and leaves both unchanged.
            this.stock_name = stockInfo[0]; //stock code
            this.market_name = stockInfo[25];

            // Must run after traded_quantity and total_value_traded_qtt are stored and before
            // mid_px is parsed below. Double.valueOf throws on non-numeric text here, which ends
            // the whole load.
            calculateAveragePrice();
            // Integer.valueOf accepts only whole numbers; a value such as "25.3" throws and stops
            // the coloring.
            int last =  Integer.valueOf(this.last_price);

            int r =  Integer.valueOf(this.ref_price);
            int c =  Integer.valueOf(this.ceil_price);
            int f =  Integer.valueOf(this.floor_price);

            // Example: floor 23250, reference 25000, ceiling 26750 and last 25300 fall between
            // reference and ceiling, giving the green code 5.
            this.listing_status_color =  colorForPrices((double) last,(double) f,(double) r,(double) c);

            // A last price of 0 means no trade yet; pct_change and its color keep their earlier
            // values.
            if(last>0){
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                // The positive part adds + and grouping; the negative part only sets the - prefix
                // and reuses the positive number format. Example: 25300 - 25000 gives "+300",
                // 23500 - 25000 gives "-1,500", and an equal price gives "+0".
                DecimalFormat formatterObject = new DecimalFormat("+#,###.##;-#",otherSymbols);

                this.pct_change = formatterObject.format(last-r);
                this.pct_change_color =  this.listing_status_color;
            }

            // These are the raw prices just read from the record, before validateValues can turn
            // any into ATO/ATC, so the integer parse sees numbers.
            int b1 =  Integer.valueOf(this.b_qtty_1);
            int b2 =  Integer.valueOf(this.b_qtty_2);
            int b3 =  Integer.valueOf(this.b_qtty_3);

            
            this.b_qtty_1_color =  colorForPrices((double) b1,(double) f,(double) r,(double) c);
            this.b_qtty_2_color =  colorForPrices((double) b2,(double) f,(double) r,(double) c);
            this.b_qtty_3_color =  colorForPrices((double) b3,(double) f,(double) r,(double) c);

            int s1 =  Integer.valueOf(this.s_qtty_1);
            int s2 =  Integer.valueOf(this.s_qtty_2);
            int s3 =  Integer.valueOf(this.s_qtty_3);


            this.s_qtty_1_color =  colorForPrices((double) s1,(double) f,(double) r,(double) c);
            this.s_qtty_2_color =  colorForPrices((double) s2,(double) f,(double) r,(double) c);
            this.s_qtty_3_color =  colorForPrices((double) s3,(double) f,(double) r,(double) c);


            // Parsed as doubles because mid_px can carry decimals, for example "333.33", which
            // Integer.valueOf would reject.
            double min =  Double.valueOf(this.min_price);
            double max =  Double.valueOf(this.max_price);
            double avg =  Double.valueOf(this.mid_px);

            this.min_price_color =  colorForPrices(min,(double) f,(double) r,(double) c);
            this.max_price_color =  colorForPrices(max,(double) f,(double) r,(double) c);
            this.mid_px_color =  colorForPrices(avg,(double) f,(double) r,(double) c);


            // The last price and last quantity share the color of the last price.
            this.last_price_color =  this.listing_status_color;
            this.last_qtty_color =  this.listing_status_color;

            
            // Ceiling, reference and floor have fixed colors: codes 1, 4 and 2.
            this.ceil_price_color =  colorValueFromString("magenta");
            this.ref_price_color =  colorValueFromString("yellow");
            this.floor_price_color =  colorValueFromString("darkTurquoise");

            // Runs last because it reads last_qtty_color and overwrites prices that have already
            // been colored.
            this.validateValues(mode);
        } catch (Exception e) {
        }
    }

    /**
     * Returns whether stock_name contains the first pipe-separated part of text. The match is a
     * substring test, so "AB" matches a stored "ABC". Empty text gives one empty part and returns
     * true. Text of only "|" splits to no parts and returns false. Null text or a null stock_name
     * throws inside the try and returns false after printing the trace.
     */
    public Boolean isStockOf(String text) {
        try{
            String[] textarr = text.split("\\|");
            if(textarr.length>0){
                return this.stock_name.contains(textarr[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Average price for the JSON path. The text values "null", "" and a lone quote are first
     * written back into the fields as "0", and commas are removed before parsing.
     */
    private void calculateAveragePriceVCBS() {
        if(total_value_traded_qtt.equals("null") || total_value_traded_qtt.equals("") || total_value_traded_qtt.equals("\"")) {
            total_value_traded_qtt = "0";
        }

        if(traded_quantity.equals("null") || traded_quantity.equals("") || traded_quantity.equals("\"")) {
            traded_quantity = "0";
        }

        String tvt = total_value_traded_qtt.replaceAll(",", "");
        String tvq = traded_quantity.replaceAll(",", "");

        // Double.valueOf still throws for other non-numeric text. The exception reaches
        // readFromDict's catch and ends that load.
        double dTVT = Double.valueOf(tvt);
        double dTVQ = Double.valueOf(tvq);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat formatterObject = new DecimalFormat("###.##",otherSymbols);

        // Example: total value "2,530,000" and quantity "10" become 2530000 / (10000 * 10) = 25.3,
        // stored as "25.3". A quantity of 0 or below stores "0" and stamps nothing.
        if(dTVQ > 0){
            String newpricevalue = formatterObject.format((dTVT/(10000*dTVQ))).replace(",", ".");
            // The average slot is stamped only when a previous non-empty average differs from the
            // new text.
            if(this.mid_px != null && !this.mid_px.equals( newpricevalue ) && this.mid_px.length() > 0)
            {
                long curtimegap = (new Date()).getTime() + 1800;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.mid_px = newpricevalue;

        }else{
            this.mid_px = "0";
        }
    }

    /**
     * Average price for the pipe and partial-update paths: total value over quantity, with no
     * comma stripping or scaling. Either field being non-numeric or null makes it throw to the
     * caller.
     */
    private void calculateAveragePrice() {
        double dTVT = Double.valueOf(total_value_traded_qtt);
        double dTVQ = Double.valueOf(traded_quantity);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat formatterObject = new DecimalFormat("###.##",otherSymbols);

        if(dTVQ > 0){
            // "###.##" has no grouping and keeps up to two decimals. Example: 1000 / 3 gives
            // "333.33", and 2530000 / 100 gives "25300".
            String newpricevalue = formatterObject.format(dTVT/dTVQ);
            if(this.mid_px != null && !this.mid_px.equals( newpricevalue ) && this.mid_px.length() > 0)
            {
                long curtimegap = (new Date()).getTime() + 1800;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.mid_px = newpricevalue;

        }else{
            this.mid_px = "0";
        }
    }

    /**
     * With a ^ anywhere in text, applies a partial update of index^value items separated by |. The
     * indices match positions in the full record, so "VNM|6^25300|8^100" sets the last price and
     * last quantity and skips "VNM". Without a ^, the text is treated as a full record.
     */
    public void update(String text, int mode) {
        try {
            if(text.contains("^")){
                String[] stockInfo = text.split("\\|");
                if(stockInfo.length>0){
                    for (String item : stockInfo
                    ) {
                        if(item.contains("^")){
                            String[] detail = item.split("\\^");
                            // An item such as "6^" splits to one element because trailing empties
                            // are dropped, so it is skipped instead of clearing the field.
                            if(detail.length>1){
                                // A non-numeric index throws; the outer catch then abandons the
                                // remaining items and validateValues.
                                int field = Integer.parseInt(detail[0]);
                                String value = detail[1];

                                long curtimegap = (new Date()).getTime() + 1800;


                                // Unlike the full loaders, each listed field stamps its slot even
                                // when the value is unchanged. Colors are not recomputed here;
                                // only cases 4 and 5 refresh mid_px. Positions 0 and 25 (code,
                                // market) fall to default, so a partial update cannot change them.
                                switch (field) {
                                    case 1:  // ref_price
                                        this.ref_price = value;
                                        change_countdown[STOCKCOUNTDOWN_PRICECHANGE] = curtimegap;
                                        break;
                                    case 2:  // floor_price
                                        this.floor_price = value;
                                        change_countdown[STOCKCOUNTDOWN_FLOORPRICE] = curtimegap;
                                        break;
                                    case 3:  // ceil_price
                                        this.ceil_price = value;
                                        change_countdown[STOCKCOUNTDOWN_CEILPRICE] = curtimegap;
                                        break;
                                    case 4:  // traded_quantity
                                        this.traded_quantity = value;
                                        change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                                        change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
                                        // Recomputes from both stored fields, so an update
                                        // carrying only one of the pair still uses the other's
                                        // previous value.
                                        this.calculateAveragePrice();
                                        break;
                                    case 5:  // total_value_traded_qtt
                                        this.total_value_traded_qtt = value;
                                        change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                                        change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
                                        this.calculateAveragePrice();
                                        break;
                                    case 6:  // last_price
                                        this.last_price = value;
                                        change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
                                        change_countdown[STOCKCOUNTDOWN_LASTQUANTITY] = curtimegap;
                                        break;
                                    case 8:  // last_qtty
                                        this.last_qtty = value;
                                        change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
                                        break;
                                    case 10:  // b_qtty_1
                                        this.b_qtty_1 = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
                                        break;
                                    case 11:  // b_qtty_1_qualtity
                                        this.b_qtty_1_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
                                        break;
                                    case 12:  // b_qtty_2
                                        this.b_qtty_2 = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
                                        break;
                                    case 13:  // b_qtty_2_qualtity
                                        this.b_qtty_2_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
                                        break;
                                    case 14:  // b_qtty_3
                                        this.b_qtty_3 = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
                                        break;
                                    case 15:  // b_qtty_3_qualtity
                                        this.b_qtty_3_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
                                        break;
                                    case 16:  // s_qtty_1
                                        this.s_qtty_1 = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
                                        break;
                                    case 17:  // s_qtty_1_qualtity
                                        this.s_qtty_1_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
                                        break;
                                    case 18:  // s_qtty_2
                                        this.s_qtty_2 = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
                                        break;
                                    case 19:  // s_qtty_2_qualtity
                                        this.s_qtty_2_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
                                        break;
                                    case 20:  // s_qtty_3
                                        this.s_qtty_3 = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
                                        break;
                                    case 21:  // s_qtty_3_qualtity
                                        this.s_qtty_3_qualtity = value;
                                        change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
                                        break;
                                    case 23:  // MAX
                                        this.max_price = value;
                                        change_countdown[STOCKCOUNTDOWN_MAXPRICE] = curtimegap;
                                        break;
                                    case 24:  // MIN
                                        this.min_price = value;
                                        change_countdown[STOCKCOUNTDOWN_MINPRICE] = curtimegap;
                                        break;
                                    case 26:  // foreign_buy
                                        this.foreign_buy = value;
                                        change_countdown[STOCKCOUNTDOWN_FOREIGN_BUY] = curtimegap;
                                        break;
                                    case 27:  // foreign_sell
                                        this.foreign_sell = value;
                                        change_countdown[STOCKCOUNTDOWN_FOREIGN_SELL] = curtimegap;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // Runs once after all items, so a zero price set by this update can still become
                // ATO/ATC.
                validateValues(mode);
            }else{
              loadFromString(text, mode);
            }
        }catch (Exception e){
        }
    }

    /**
     * mode decides the label: 0 writes ATO, any value other than 0 and 1 writes ATC, and 1 leaves
     * prices untouched.
     */
    private void validateValues(int mode) {
        // On HSX, a zero bid/ask price with pending volume is shown as ATO or ATC
        try {
            // A null market_name throws here and is swallowed, leaving every level as it was.
            if(mode != STOCKPRICEBOARD_BUS_SERVICE_OPENSESSION_MODE && market_name.equals("HSX") ) { //HOSE
                // A single try covers all six levels. The first price that is not a whole number,
                // including an "ATO"/"ATC" left from an earlier pass, throws and stops the checks
                // for every level after it in the order buy 1 to 3, then sell 1 to 3.
                if (Integer.parseInt(b_qtty_1) == 0 && Double.parseDouble(b_qtty_1_qualtity) > 0) {
                    // The replaced price takes last_qtty_color because colorForPrices cannot place
                    // a text label in the price bands.
                    b_qtty_1 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    b_qtty_1_color = last_qtty_color;
                }

                if (Integer.parseInt(b_qtty_2) == 0 && Double.parseDouble(b_qtty_2_qualtity) > 0) {
                    b_qtty_2 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    b_qtty_2_color = last_qtty_color;
                }

                if (Integer.parseInt(b_qtty_3) == 0 && Double.parseDouble(b_qtty_3_qualtity) > 0) {
                    b_qtty_3 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    b_qtty_3_color = last_qtty_color;
                }

                if (Integer.parseInt(s_qtty_1) == 0 && Double.parseDouble(s_qtty_1_qualtity) > 0) {
                    s_qtty_1 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    s_qtty_1_color = last_qtty_color;
                }

                if (Integer.parseInt(s_qtty_2) == 0 && Double.parseDouble(s_qtty_2_qualtity) > 0) {
                    s_qtty_2 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    s_qtty_2_color = last_qtty_color;
                }

                if (Integer.parseInt(s_qtty_3) == 0 && Double.parseDouble(s_qtty_3_qualtity) > 0) {
                    s_qtty_3 = (mode == STOCKPRICEBOARD_BUS_SERVICE_MORNING_MODE) ? "ATO": "ATC";
                    s_qtty_3_color = last_qtty_color;
                }
            }
        }catch (Exception e){
        }
    }


    /**
     * Same effect as loadFromString(JSONObject, int): the JSON row is always read in full through
     * readFromDict.
     */
    public void update(JSONObject stockData, int mode) {
        readFromDict(stockData, mode);
    }

    /**
     * Reads a full JSON row keyed SB, RE, FL, CL, TT, TV, CP, CV, B1 to B3 with V1 to V3, S1 to S3
     * with U1 to U3, HI, LO, FB and FS. It applies the same change-stamping rules as the pipe
     * parser and accepts decimal prices. Comparisons are done on values scaled by 10, and no
     * ATO/ATC rewrite follows. Any exception not handled locally is logged and ends the load.
     */
    public void readFromDict(JSONObject json, int mode) {
        try {
            // These float locals shadow the string fields of the same name; the method reaches the
            // fields through this.
            float ref_price = 0;
            float floor_price = 0;
            float ceil_price = 0;

            this.stock_name = valueFromDict(json,"SB");

            // This format carries no market, so the field is cleared to "" rather than left from
            // an earlier pipe record.
            this.market_name = "";

            String ref_prices = valueFromDict(json, "RE");
            String floor_prices = valueFromDict(json, "FL");
            String ceil_prices = valueFromDict(json, "CL");

            // valueFromDict already maps these texts to "0", so the reference, floor and ceiling
            // fields hold numbers or valueFromDict's raw text.
            if(ref_prices.equals("null") || ref_prices.equals("") || ref_prices.equals("\"")) {
                ref_prices = "0";
            }

            if(floor_prices.equals("null") || floor_prices.equals("") || floor_prices.equals("\"")) {
                floor_prices = "0";
            }

            if(ceil_prices.equals("null") || ceil_prices.equals("") || ceil_prices.equals("\"")) {
                ceil_prices = "0";
            }

            // A single timestamp, 1800 ms past now, is shared by all slots stamped in this pass.
            long curtimegap = (new Date()).getTime() + 1800;

            if(this.ref_price != null && !this.ref_price.equals( ref_prices ) && this.ref_price.length() > 0)
            change_countdown[STOCKCOUNTDOWN_PRICECHANGE] = curtimegap;
            this.ref_price = ref_prices; //Giá tham chiếu

            if(this.floor_price != null && !this.floor_price.equals( floor_prices ) && this.floor_price.length() > 0)
            change_countdown[STOCKCOUNTDOWN_FLOORPRICE] = curtimegap;
            this.floor_price = floor_prices;  //Giá sàn

            if(this.ceil_price != null && !this.ceil_price.equals( ceil_prices ) && this.ceil_price.length() > 0)
            change_countdown[STOCKCOUNTDOWN_CEILPRICE] = curtimegap;
            this.ceil_price = ceil_prices;   //Giá trần


            // A missing key comes back as "0", which is non-empty, so a row that later supplies a
            // real value stamps the slot.
            String traded_quantitys = valueFromDict(json, "TT");
            String total_value_traded_qtts = valueFromDict(json, "TV");

            if(this.traded_quantity != null && !this.traded_quantity.equals( traded_quantitys ) && this.traded_quantity.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.traded_quantity = traded_quantitys;     //Khg lượng được khớp

            if(this.total_value_traded_qtt != null && !this.total_value_traded_qtt.equals( total_value_traded_qtts ) && this.total_value_traded_qtt.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_TRADEDQUANTITY] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_AVG] = curtimegap;
            }
            this.total_value_traded_qtt = total_value_traded_qtts;


            String last_prices = valueFromDict(json, "CP");
            String last_qttys = valueFromDict(json, "CV");

            if(this.last_price != null && !this.last_price.equals( last_prices ) && this.last_price.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
                change_countdown[STOCKCOUNTDOWN_LASTQUANTITY] = curtimegap;
            }
            this.last_price = last_prices; //Giá khớp gần nhất

            if(this.last_qtty != null && !this.last_qtty.equals( last_qttys ) && this.last_qtty.length() > 0) {
                change_countdown[STOCKCOUNTDOWN_LASTPRICE] = curtimegap;
            }
            this.last_qtty = last_qttys; //Khối lượng khớp gần nhất

            String b_qtty_13 = valueFromDict(json, "B1");
            String b_qtty_1_qualtitys = valueFromDict(json, "V1");

            String b_qtty_23 = valueFromDict(json, "B2");
            String b_qtty_2_qualtitys = valueFromDict(json, "V2");

            String b_qtty_33 = valueFromDict(json, "B3");
            String b_qtty_3_qualtitys = valueFromDict(json, "V3");

            //B1
            if(this.b_qtty_1 != null && !this.b_qtty_1.equals( b_qtty_13 ) && this.b_qtty_1.length() > 0) {
                boolean validToNotify = true;

                if((b_qtty_1.equals("ATC") || b_qtty_1.equals("ATO")) && b_qtty_13 != null && b_qtty_13.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
            }
            this.b_qtty_1 = b_qtty_13; //Giá đặt mua

            if(this.b_qtty_1_qualtity != null && !this.b_qtty_1_qualtity.equals( b_qtty_1_qualtitys ) && this.b_qtty_1_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_BQUANTITY1] = curtimegap;
            this.b_qtty_1_qualtity = b_qtty_1_qualtitys; //Khối lượng đặt mua

            //B2
            if(this.b_qtty_2 != null && !this.b_qtty_2.equals( b_qtty_23 ) && this.b_qtty_2.length() > 0) {
                boolean validToNotify = true;

                if((b_qtty_2.equals("ATC") || b_qtty_2.equals("ATO")) && b_qtty_23 != null && b_qtty_23.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
            }
            this.b_qtty_2 = b_qtty_23; //Giá đặt mua tiếp theo

            if(this.b_qtty_2_qualtity != null && !this.b_qtty_2_qualtity.equals( b_qtty_2_qualtitys ) && this.b_qtty_2_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_BQUANTITY2] = curtimegap;
            this.b_qtty_2_qualtity = b_qtty_2_qualtitys; //Khối lượng đặt mua tiếp theo

            //B3
            if(this.b_qtty_3 != null && !this.b_qtty_3.equals( b_qtty_33 ) && this.b_qtty_3.length() > 0) {
                boolean validToNotify = true;

                if((b_qtty_3.equals("ATC") || b_qtty_3.equals("ATO")) && b_qtty_33 != null && b_qtty_33.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
            }
            this.b_qtty_3 = b_qtty_33;

            if(this.b_qtty_3_qualtity != null && !this.b_qtty_3_qualtity.equals( b_qtty_3_qualtitys ) && this.b_qtty_3_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_BQUANTITY3] = curtimegap;
            this.b_qtty_3_qualtity = b_qtty_3_qualtitys;


            String s_qtty_13 = valueFromDict(json, "S1");
            String s_qtty_1_qualtitys = valueFromDict(json, "U1");

            String s_qtty_23 = valueFromDict(json, "S2");
            String s_qtty_2_qualtitys = valueFromDict(json, "U2");

            String s_qtty_33 = valueFromDict(json, "S3");
            String s_qtty_3_qualtitys = valueFromDict(json, "U3");

            //S1
            if(this.s_qtty_1 != null && !this.s_qtty_1.equals( s_qtty_13 ) && this.s_qtty_1.length() > 0){
                boolean validToNotify = true;

                if((s_qtty_1.equals("ATC") || s_qtty_1.equals("ATO")) && s_qtty_13 != null && s_qtty_13.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
            }
            this.s_qtty_1 = s_qtty_13; //Giá đặt bán

            if(this.s_qtty_1_qualtity != null && !this.s_qtty_1_qualtity.equals( s_qtty_1_qualtitys ) && this.s_qtty_1_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_SQUANTITY1] = curtimegap;
            this.s_qtty_1_qualtity = s_qtty_1_qualtitys; //Khối lượng đặt bán

            //S2
            if(this.s_qtty_2 != null && !this.s_qtty_2.equals( s_qtty_23 ) && this.s_qtty_2.length() > 0){
                boolean validToNotify = true;

                if((s_qtty_2.equals("ATC") || s_qtty_2.equals("ATO")) && s_qtty_23 != null && s_qtty_23.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
            }
            this.s_qtty_2 = s_qtty_23; //Giá đặt bán tiếp theo

            if(this.s_qtty_2_qualtity != null && !this.s_qtty_2_qualtity.equals( s_qtty_2_qualtitys ) && this.s_qtty_2_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_SQUANTITY2] = curtimegap;
            this.s_qtty_2_qualtity = s_qtty_2_qualtitys; //Khối lượng đặt bán tiếp theo

            //S3
            if(this.s_qtty_3 != null && !this.s_qtty_3.equals( s_qtty_33 ) && this.s_qtty_3.length() > 0) {
                boolean validToNotify = true;

                if((s_qtty_3.equals("ATC") || s_qtty_3.equals("ATO")) && s_qtty_33 != null && s_qtty_33.equals("0"))
                    validToNotify = false;

                if(validToNotify)
                    change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
            }
            this.s_qtty_3 = s_qtty_33;

            if(this.s_qtty_3_qualtity != null && !this.s_qtty_3_qualtity.equals( s_qtty_3_qualtitys ) && this.s_qtty_3_qualtity.length() > 0)
            change_countdown[STOCKCOUNTDOWN_SQUANTITY3] = curtimegap;
            this.s_qtty_3_qualtity = s_qtty_3_qualtitys;


            //Giá cao nhất, thấp nhất
            String max_prices = valueFromDict(json, "HI");
            String min_prices = valueFromDict(json, "LO");

            if(this.max_price != null && !this.max_price.equals( max_prices ) && this.max_price.length() > 0){
                change_countdown[STOCKCOUNTDOWN_MAXPRICE] = curtimegap;
            }
            this.max_price = max_prices;  //MAx

            if(this.min_price != null && !this.min_price.equals( min_prices ) && this.min_price.length() > 0){
                change_countdown[STOCKCOUNTDOWN_MINPRICE] = curtimegap;
            }
            this.min_price = min_prices;

            // Runs after TT and TV are stored and before mid_px is parsed into the avg color
            // below.
            calculateAveragePriceVCBS();

            //foreign_buy
            String foreign_buys = valueFromDict(json, "FB");
            String foreign_sells = valueFromDict(json, "FS");

            if(this.foreign_buy != null && !this.foreign_buy.equals( foreign_buys ) && this.foreign_buy.length() > 0)
                change_countdown[STOCKCOUNTDOWN_FOREIGN_BUY] = curtimegap;
            this.foreign_buy = foreign_buys;

            //foreign_sell
            if(this.foreign_sell != null && !this.foreign_sell.equals( foreign_sells ) && this.foreign_sell.length() > 0)
                change_countdown[STOCKCOUNTDOWN_FOREIGN_SELL] = curtimegap;
            this.foreign_sell = foreign_sells;

            //pct_change
            ref_price = Float.valueOf(this.ref_price) * 10;

            ceil_price = Float.valueOf(this.ceil_price) * 10;
            floor_price = Float.valueOf(this.floor_price) * 10;
            float last;
            // If the last price does not parse, it falls back to the reference value, which colors
            // as yellow unless the reference is also 0.
            try {
                last = Float.valueOf(this.last_price) * 10;
            } catch (Exception e) {
                last = ref_price;
            }
            this.listing_status_color =  colorForPrices((double) last,(double) floor_price,(double) ref_price,(double) ceil_price);

            // With the example above, (253 - 250) / 10 = 0.3 prints as "+0.3". A last price of 0
            // leaves pct_change unchanged.
            if(last>0){

                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                DecimalFormat formatterObject = new DecimalFormat("+#,###.##;-#",otherSymbols);

                double dCurrentPrice = (last-ref_price)/10.0;
                this.pct_change = formatterObject.format(dCurrentPrice);
                this.pct_change_color =  this.listing_status_color;
            }

            // Values from valueFromDict are never null or empty, so this mainly guards text that
            // Float.valueOf rejects, such as "ATO". Those prices take the last-price color instead
            // of a band color.
            if(b_qtty_1 != null && !b_qtty_1.equals("null") && !b_qtty_1.isEmpty()) {
                try {
                    this.b_qtty_1_color = colorForPrices((double) (Float.valueOf(b_qtty_1) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch(Exception e){
                    this.b_qtty_1_color = this.listing_status_color;
                }
            }
            else
                this.b_qtty_1_color = this.listing_status_color;

            if(b_qtty_2 != null && !b_qtty_2.equals("null") && !b_qtty_2.isEmpty()) {
                try {
                    this.b_qtty_2_color = colorForPrices((double) (Float.valueOf(b_qtty_2) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch(Exception e){
                    this.b_qtty_2_color = this.listing_status_color;
                }
            }
            else
                this.b_qtty_2_color = this.listing_status_color;

            if(b_qtty_3 != null && !b_qtty_3.equals("null") && !b_qtty_3.isEmpty()) {
                try {
                    this.b_qtty_3_color = colorForPrices((double) (Float.valueOf(b_qtty_3) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch(Exception e){
                this.b_qtty_3_color = this.listing_status_color;
            }
            }
            else
                this.b_qtty_3_color = this.listing_status_color;

            if(s_qtty_1 != null && !s_qtty_1.equals("null") && !s_qtty_1.isEmpty()) {
                try {
                    this.s_qtty_1_color = colorForPrices((double) (Float.valueOf(s_qtty_1) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch(Exception e){
                    this.s_qtty_1_color = this.listing_status_color;
                }
            }
            else
                this.s_qtty_1_color = this.listing_status_color;

            if(s_qtty_2 != null && !s_qtty_2.equals("null") && !s_qtty_2.isEmpty()) {
                try {
                    this.s_qtty_2_color = colorForPrices((double) (Float.valueOf(s_qtty_2) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch (Exception e){
                    this.s_qtty_2_color = this.listing_status_color;
                }
            }
            else
                this.s_qtty_2_color = this.listing_status_color;

            if(s_qtty_3 != null && !s_qtty_3.equals("null") && !s_qtty_3.isEmpty()) {
                try {
                    this.s_qtty_3_color = colorForPrices((double) (Float.valueOf(s_qtty_3) * 10), (double) floor_price, (double) ref_price, (double) ceil_price);
                }catch (Exception e){
                    this.s_qtty_3_color = this.listing_status_color;
                }
            }
            else
                this.s_qtty_3_color = this.listing_status_color;


            float min = 0;
            float max = 0;
            float avg = 0;

            // One try covers all three parses, so a bad value in any of them resets all three to
            // 0, and colorForPrices shows 0 as yellow.
            try {
                min = Float.valueOf(min_price)*10;
                max = Float.valueOf(max_price)*10;
                avg = Float.valueOf(mid_px)*10;
            }catch (Exception e){
                min = 0;
                max = 0;
                avg = 0;
            }

            float finalMin = min;
            float finalMax = max;
            float finalAvg = avg;

            // High, low and average are colored against the same scaled bands as the last price.
            this.min_price_color =  colorForPrices((double) finalMin,(double) floor_price,(double) ref_price,(double) ceil_price);
            this.max_price_color =  colorForPrices((double) finalMax,(double) floor_price,(double) ref_price,(double) ceil_price);
            this.mid_px_color =  colorForPrices((double) finalAvg,(double) floor_price,(double) ref_price,(double) ceil_price);


            this.last_price_color =  this.listing_status_color;
            this.last_qtty_color =  this.listing_status_color;

            this.ceil_price_color =  colorValueFromString("magenta");
            this.ref_price_color =  colorValueFromString("yellow");
            this.floor_price_color =  colorValueFromString("darkTurquoise");

        } catch (Exception ero) {
            // The exception text is logged under this tag; fields set before the failure keep
            // their new values.
            Log.e("StockDataItem: ", ero.toString());
        }
    }


    /**
     * Returns the key's text, or "0" when the key is missing, its value is the text "null", it is
     * empty, or it is a single quote character, so callers never receive null or an empty string.
     */
    private String valueFromDict(JSONObject json, String key) {
       try {
           // getString throws JSONException for a missing key, and the catch below then returns
           // "0" after printing the trace.
           String value = json.getString(key);

           if(value == null)
               value = "0";
           else if(value.equals("null") || value.equals("") || value.equals("\"")) {
               value = "0";
           }

           return value;
       }catch (JSONException e){
           e.printStackTrace();
       }
       return "0";
    }

    /**
     * Maps a color name to an internal code, and any unknown name to 0.
     */
    private int colorValueFromString(String colName) {
        int colValue = 0;
        // Names are compared with ==, which tests identity. Only a string literal or an interned
        // string matches, so a name built at runtime with the same text falls through to 0. Every
        // call in this class passes a literal.
        if(colName == "yellow")
            colValue = STOCKPRICEBOARD_COLOR_YELLOW;
        else if(colName == "red")
            colValue = STOCKPRICEBOARD_RED;
        else if(colName == "lime")
            colValue = STOCKPRICEBOARD_GREEN;
        else if(colName == "magenta")
            colValue = STOCKPRICEBOARD_COLOR_PURPLE;
        else if(colName == "darkTurquoise")
            colValue = STOCKPRICEBOARD_COLOR_BLUE;
        return colValue;
    }

    /**
     * Places a price in the bands, checking in this order: floor or below gives 2, below reference
     * 3, equal to reference 4, below ceiling 5, equal to ceiling 1, above ceiling 0. A price of 0
     * means no value and gives 4. Example with floor 23250, reference 25000, ceiling 26750: 23000
     * gives 2, 24000 gives 3, 26000 gives 5, 26750 gives 1, 27000 gives 0. The tests use exact
     * double comparison, and all four values must share one scale.
     */
    public int colorForPrices(double price, double floor, double ref, double ceil) {
        int color = STOCKPRICEBOARD_COLOR_YELLOW;
        if(price != 0){
            // The floor test comes first, so a price at or below the floor is blue even if the
            // reference were lower.
            if(price <= floor)
                color = colorValueFromString("darkTurquoise");
            else if(price < ref)
                color = colorValueFromString("red");
            else if(price == ref)
                color = colorValueFromString("yellow");
            else if(price < ceil)
                color = colorValueFromString("lime");
            else if(price == ceil)
                color = colorValueFromString("magenta");
            else
                color = 0;
        }
        return color;
    }

    /**
     * Converts an internal code to an Android Color int: 1 magenta, 2 and 6 cyan, 3 red, 4 yellow,
     * 5 green. Any other value, including 0 for above-ceiling or never-set colors, gives white.
     */
    public int systemColor(int color) {
        int colors = 0;
        if(color == STOCKPRICEBOARD_COLOR_PURPLE)
            colors = Color.MAGENTA;
        else if(color == STOCKPRICEBOARD_COLOR_BLUE)
            colors = Color.CYAN;
        else if(color == STOCKPRICEBOARD_RED)
            colors = Color.RED;
        else if(color == STOCKPRICEBOARD_COLOR_YELLOW)
            colors = Color.YELLOW;
        else if(color == STOCKPRICEBOARD_GREEN)
            colors = Color.GREEN;
        else if(color == STOCKPRICEBOARD_TEMPLATE_STOCKTHAISAN_COLOR)
            colors = Color.CYAN;
        else
            colors = Color.WHITE;
        return colors;
    }
}
