/*
 * Keeps one market index summary as strings, filled either from a '|'-separated record by position
 * or from a JSON object with one-letter keys. The constructor and the full-record branch of update
 * read the same positions. update also accepts partial records of "position^value" pieces that
 * change only the named fields. Every value passes through getStringValue, so null or "null"
 * becomes "0".
 */
package com.albeto.easytrading.priceboard;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDataItem{
    public String market_name, index_value, total_stocks;
    public String floor_stocks_count, ref_stocks_count;
    public String ceil_stocks_count, up_stocks_count;
    public String market_status, total_value, change_value, down_stocks_count, inactive_stocks_count;

    /**
     * Needs at least 14 '|'-separated parts, and positions 1 and 4 are never read. A shorter
     * record throws ArrayIndexOutOfBoundsException out of the constructor, while a null record
     * leaves every field null.
     */
    public MarketDataItem(String data){

        if (data == null){
            return;
        }

        String[] rcs = data.split("\\|");
        this.market_name = rcs[0];
        this.index_value = this.getStringValue(rcs[2]);
        this.change_value = this.getStringValue(rcs[3]);
        this.total_stocks = this.getStringValue(rcs[5]);
        this.total_value = this.getStringValue(rcs[6]);
        this.up_stocks_count = this.getStringValue(rcs[7]);
        this.ref_stocks_count = this.getStringValue(rcs[8]);
        this.down_stocks_count = this.getStringValue(rcs[9]);
        this.market_status = this.getStringValue(rcs[10]);
        this.ceil_stocks_count = this.getStringValue(rcs[11]);
        this.floor_stocks_count = this.getStringValue(rcs[12]);
        this.inactive_stocks_count = this.getStringValue(rcs[13]);

    }

    private String getStringValue(String rs)
    {
        if ((rs == null) || (rs.equals("null")))
            return "0";
        else return rs;
    }

    /**
     * True only when market_name equals the text before the first '|' in p exactly, since a
     * substring is not enough. A null p or market_name throws.
     */
    public Boolean isStockOf(String p)
    {
        Boolean result = false;
        String []rcs = p.split("\\|");
        if (rcs.length > 0)
        {
            String mkName = rcs[0];
            result = this.market_name.equals(mkName);
        }
        return result;
    }


    public void update(String data){

        // A '^' anywhere selects the partial form. For "X|2^1234.5|7^120", the first piece has no
        // '^' and is skipped, index_value becomes "1234.5" and up_stocks_count becomes "120".
        if (data.contains("^"))
        {
            String[] rcs = data.split("\\|");
            if (rcs.length > 0)
            {
                for (String rc : rcs){
                    if (rc.contains("^"))
                    {
                        String[] rc0 = rc.split("\\^");
                        // A piece like "2^" splits into one part and is skipped, so an empty value
                        // never clears a field. A non-numeric key is skipped too, and keys with no
                        // case are ignored.
                        if (rc0.length > 1){

                            int key;
                            try {
                                key = Integer.parseInt(rc0[0]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            String value = this.getStringValue(rc0[1]);

                            switch (key){
                                case 2: this.index_value = value;
                                    break;
                                case 3: this.change_value = value;
                                    break;
                                case 5: this.total_stocks = value;
                                    break;
                                case 6: this.total_value = value;
                                    break;
                                case 7: this.up_stocks_count = value;
                                    break;
                                case 8: this.ref_stocks_count = value;
                                    break;
                                case 9: this.down_stocks_count = value;
                                    break;
                                case 10: this.market_status = value;
                                    break;
                                case 11: this.ceil_stocks_count = value;
                                    break;
                                case 12: this.floor_stocks_count = value;
                                    break;
                                case 13: this.inactive_stocks_count = value;
                                    break;
                            }

                        }
                    }



                }
            }
        } else
        {
            // Full record, with the same positions and 14-part requirement as the constructor;
            // market_name is replaced as well.
            String[] rcs = data.split("\\|");
            this.market_name = rcs[0];
            this.index_value = this.getStringValue(rcs[2]);
            this.change_value = this.getStringValue(rcs[3]);
            this.total_stocks = this.getStringValue(rcs[5]);
            this.total_value = this.getStringValue(rcs[6]);
            this.up_stocks_count = this.getStringValue(rcs[7]);
            this.ref_stocks_count = this.getStringValue(rcs[8]);
            this.down_stocks_count = this.getStringValue(rcs[9]);
            this.market_status = this.getStringValue(rcs[10]);
            this.ceil_stocks_count = this.getStringValue(rcs[11]);
            this.floor_stocks_count = this.getStringValue(rcs[12]);
            this.inactive_stocks_count = this.getStringValue(rcs[13]);
        }
    }

    public void update(JSONObject json)
    {
        try {

            // A missing key throws JSONException, which is caught after any fields already read
            // have been replaced, so the rest keep their old values.
            this.index_value = this.getStringValue(json.getString("e"));
            this.total_stocks = this.getStringValue(json.getString("i")).replaceAll(",", "");;
            // Thousands separators are stripped from the counts; total_value also loses a fixed
            // unit suffix.
            this.total_value = this.getStringValue(json.getString("j")).replaceAll(",", "").replace(" T\u1ef7","");
            this.up_stocks_count = this.getStringValue(json.getString("k")).replaceAll(",", "");;
            this.ref_stocks_count = this.getStringValue(json.getString("m")).replaceAll(",", "");;
            this.down_stocks_count = this.getStringValue(json.getString("l")).replaceAll(",", "");;
            this.change_value = this.getStringValue(json.getString("f")).replaceAll(",", "");;
            if (this.change_value == null) this.change_value = "0";
            this.market_status = this.getStringValue(json.getString("n")).replaceAll(",", "");;
            // The JSON carries no name, ceiling, floor or inactive counts, so these are reset
            // instead of kept from an earlier record. With market_name "", isStockOf then matches
            // only a p whose first part is empty.
            this.market_name = "";
            this.ceil_stocks_count = "0";
            this.floor_stocks_count = "0";
            this.inactive_stocks_count = "0";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
