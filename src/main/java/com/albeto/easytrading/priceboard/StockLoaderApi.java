/*
 * Fetches price-board data from one of two JSON-over-HTTP endpoints and hands the extracted pieces
 * to a StockLoaderApiCallback. loadData and loadDataFromStockList store the callback in the shared
 * myCallback field and pick a request builder by source: 0 goes to the urlVCBS variants, anything
 * else to the urlStockPrice variants. Each builder formats a JSON body and passes it to
 * HTTPPostJSON, whose Post task sends it and reports status, body text and exception message to an
 * anonymous EasyTradingApiCallback that parses the reply and forwards it. Because myCallback is
 * one field, a later load call replaces the callback that still-pending responses will use. Failed
 * requests and unparseable replies reach onApiResult with null or empty data instead of throwing.
 */
package com.albeto.easytrading.priceboard;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.albeto.easytrading.EasyTradingApiCallback;
import com.albeto.easytrading.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StockLoaderApi {

    /**
     * Shares its system property key and default with urlStockPrice; HTTPPostJSON overwrites it
     * with each destination, and Post's field initializer reads it.
     */
    static String destURL = System.getProperty("easytrading.urlStockPrice", "http://stockprice.vn/v5.0.0/f/df.asmx/dom");
    /**
     * Endpoint for every load whose source is not 0; can be overridden with the system property
     * easytrading.urlStockPrice.
     */
    static String urlStockPrice = System.getProperty("easytrading.urlStockPrice", "http://stockprice.vn/v5.0.0/f/df.asmx/dom");
    /**
     * Endpoint for loads with source 0; can be overridden with the system property
     * easytrading.urlVCBS.
     */
    static String urlVCBS = System.getProperty("easytrading.urlVCBS", "http://quotes.vcbs.com.vn/PriceBoard/Acc/amw");

    /**
     * Set by both public load methods and read when a response arrives, as well as in the
     * synchronous early returns of the preferred-list branches.
     */
    private StockLoaderApiCallback myCallback;
    /**
     * Last callback given to HTTPPostJSON; Post copies it on construction, then HTTPPostJSON
     * overwrites the copy with the same value.
     */
    private EasyTradingApiCallback postCallback;

    /**
     * Last body given to HTTPPostJSON, used only as Post's initial body value.
     */
    String postString;
    String tagetUrlConnection = "POST";

    /**
     * marketId 0 to 2 select a whole market, 3 selects the saved preferred list at index type, and
     * a negative value requests the single symbol SSI. criteria and lastSequence are used only by
     * the urlStockPrice request. Results normally arrive later from a background thread, but a
     * missing preferred list is reported before this method returns.
     */
    public void loadData(final int marketId, final int type, final int criteria, final int lastSequence, final int source, StockLoaderApiCallback callback) {
        myCallback = callback;
        if (source == 0) {// vcbs
            loadDataVCBS(marketId, type, criteria, lastSequence);
        } else {
            loadDataStockPrice(marketId, type, criteria, lastSequence);
        }
    }

    /**
     * stockList is a comma-separated symbol string; null is replaced with SSI, and results are
     * reported with marketId -2.
     */
    public void loadDataFromStockList(final int type, String stockList, final int source, StockLoaderApiCallback callback) {
        myCallback = callback;
        if (source == 0) {// vcbs
            loadDataVCBSFromStockList(stockList);
        } else {
            loadDataStockPriceFromStockList(stockList);
        }
    }


    /**
     * Returns at once; the request runs later on a Post task, and the outcome is delivered only
     * through postCallback.
     */
    public void HTTPPostJSON(String dest, String contents, EasyTradingApiCallback postCallback) {
        this.postCallback = postCallback;
        this.destURL = dest;
        this.postString = contents;
        final Post post = new Post();
        post.url = dest;
        post.body = contents;
        post.callback = postCallback;
        Thread timer = new Thread(new Runnable() {
            public void run() {
                post.execute();
            }
        });
        timer.start();
    }

    public class Post extends AsyncTask<String, String, String> {
        private String url = destURL;
        private String body = postString;
        private EasyTradingApiCallback callback = postCallback;
        /**
         * Results are delivered from doInBackground, so nothing happens here on completion.
         */
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection urlConnection = null;
            String result = "";
            // Starts at 200, so if the connection is never opened the code stays 200; callers
            // still treat that as a failure because message is then non-null and they check it
            // first.
            int responseCode = 200;
            String message = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // Writing the UTF-8 body and then asking for the input stream is what sends the
                // request.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(body);
                writer.close();
                String inputLine;
                // readLine drops line breaks, so a reply such as "{\n}" becomes "{}"; the platform
                // default charset is used for decoding.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                while ((inputLine = reader.readLine()) != null)
                    result += inputLine;
                reader.close();
                responseCode = urlConnection.getResponseCode();
            } catch (Exception ex) {
                ex.printStackTrace();
                // getResponseCode is retried here so a server error status, which makes
                // getInputStream throw, is still reported with its real code rather than 200.
                result = null;
                message = ex.toString();
                try {
                    responseCode = urlConnection.getResponseCode();
                } catch (Exception e) {

                }
            }
            finally {
                if(urlConnection!=null)
                    urlConnection.disconnect();
            }

            // Runs the callback on the task's background thread with the body, or null on failure,
            // and the exception text, or null on success.
            callback.onEasyTradingApiResult(responseCode, result, message);
            return null;
        }
    }




    /**
     * Builds the body {"acts":[{"A":type,"P":[markets, criteria]},{"A":"4","P":[lastSeq]}]}, where
     * type defaults to "8" for whole-market requests.
     */
    public void loadDataStockPrice(final int marketId, final int type, final int criteria, final int lastSequence) {

        String destMarketId = "";
        String destCriteria = "" + criteria;
        String destLastSequence = "" + lastSequence;
        String destType = "8";

        // Market codes are inserted already quoted because the format string leaves the first P
        // element unquoted.
        if (marketId == 0) { // HSX
            destMarketId = "\"HSX\"";
        } else if (marketId == 1) { // HNX
            destMarketId = "\"HNX\"";
        } else if (marketId == 2) { // UPCOM
            destMarketId = "\"UPCOM\"";
        } else if (marketId == 3) { // Prefered
            // preferedStocks holds a JSON array of objects, each with a comma-separated "stocks"
            // string; type picks which object.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
            String jsonStrings = prefs.getString("preferedStocks", null);
            if (jsonStrings == null) {
                myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                return;
            }
            String stockList = "";
            try {
                JSONArray jsonArr = new JSONArray(jsonStrings);
                // With two saved lists, type 2 fails this check and an empty result is reported at
                // once without any request.
                if (jsonArr.length() <= type) {
                    myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                    return;
                }

                JSONObject object = (JSONObject) jsonArr.get(type);
                stockList = object.getString("stocks");
                if (stockList == null || stockList.length()==0) {
                    myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                    return;
                }

            } catch (Exception e) {
            }
            // A stocks value of "AAA,BBB" becomes ["AAA","BBB"]; if parsing failed above,
            // stockList is still empty and the result is [""].
            destMarketId = String.format("[\"%s\"]", stockList.replace(",", "\",\""));

            // Explicit symbol lists use action "c" with criteria and sequence both 0.
            destCriteria = "0";
            destLastSequence = "0";
            destType = "c";


        } else if (marketId < 0) {
            // Negative marketId sends ["SSI"] with criteria and sequence 0 but keeps action "8".
            destMarketId = String.format("[\"%s\"]", "SSI");
            destCriteria = "0";
            destLastSequence = "0";
        }

        // marketId 0, criteria 5 and lastSequence 10 give {"acts" : [{"A" : "8","P" : [ "HSX", 5
        // ]},{"A" : "4","P" : [ 10 ]}]}.
        String contents = String.format("{\"acts\" : [{\"A\" : \"%s\",\"P\" : [ %s, %s ]},{\"A\" : \"4\",\"P\" : [ %s ]}]}",
                destType, destMarketId, destCriteria, destLastSequence);

        HTTPPostJSON(urlStockPrice, contents, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int responseCode, String response, String errorMessage) {
                // errorMessage is checked first, so a failure keeps whatever code was read; only
                // 200 and 201 count as success.
                if (errorMessage != null || (responseCode != 200 && responseCode != 201)) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);
                    return;
                }

                JSONArray trades = null;
                try {
                    // The reply is accepted either as a bare array or as an object wrapping the
                    // array.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        Iterator<String> keys = jsonObject.keys();
                        // the first key holds the data array
                        if (keys.hasNext())
                            trades = jsonObject.getJSONArray(keys.next());

                    } else if (json instanceof JSONArray) {
                        trades = new JSONArray(response);
                    }


                } catch (Exception e) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);
                    return;
                }

                try {

                    // trades[0] is expected to be [mode, dataString]; if it is missing or shaped
                    // differently, TL data stays null and its mode 0.
                    String vcbsJsonDataTL = null;
                    int mode = 0;
                    try {
                        JSONArray array = trades.getJSONArray(0);
                        vcbsJsonDataTL = array.getString(1);
                        mode = array.getInt(0);
                    } catch (Exception e) {
                    }


                    // trades[1] carries the second payload the same way, but its data defaults to
                    // an empty string rather than null.
                    String vcbsJsonDataMK = "";
                    int maxMode = 0;
                    try {
                        JSONArray array3 = trades.getJSONArray(1);
                        vcbsJsonDataMK = array3.getString(1);
                        maxMode = array3.getInt(0);
                    }catch (Exception e){

                    }

                    // marketId is echoed so the receiver can tell which request this answers.
                    myCallback.onApiResult(responseCode, vcbsJsonDataTL, mode, vcbsJsonDataMK, maxMode, null, marketId);
                } catch (Exception e) {
                    // Reached only by an exception escaping the call above, including one thrown
                    // from onApiResult itself, which is then called again with null data.
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);
                }
            }
        });
    }

    /**
     * Sends the same action "c" request as a preferred list, with criteria and sequence 0, and
     * reports results with marketId -2.
     */
    public void loadDataStockPriceFromStockList(String _stockList) {

        String destMarketId = "";
        String destCriteria = "";
        String destLastSequence = "";
        String destType = "";

        String stockList;
        if (_stockList == null) stockList = "SSI";
        else stockList = _stockList;

        String[] stocks = stockList.split(",");
        // "AAA,BBB" becomes ["AAA","BBB"]; a string of only commas splits into zero elements, so
        // "," is sent unchanged as [","].
        if (stocks.length > 0)
            destMarketId = String.format("[\"%s\"]", stockList.replaceAll(",", "\",\""));
        else
            destMarketId = String.format("[\"%s\"]", stockList);

        destCriteria = "0";
        destLastSequence = "0";
        destType = "c";


        String contents = String.format("{\"acts\" : [{\"A\" : \"%s\",\"P\" : [ %s, %s ]},{\"A\" : \"4\",\"P\" : [ %s ]}]}",
                destType, destMarketId, destCriteria, destLastSequence);

        HTTPPostJSON(urlStockPrice, contents, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int responseCode, String response, String errorMessage) {
                if (errorMessage != null || (responseCode != 200 && responseCode != 201)) {
                    // Every outcome of this request is tagged with marketId -2.
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);
                    return;
                }

                JSONArray trades = null;
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        Iterator<String> keys = jsonObject.keys();
                        // the first key holds the data array
                        if (keys.hasNext())
                            trades = jsonObject.getJSONArray(keys.next());

                    } else if (json instanceof JSONArray) {
                        trades = new JSONArray(response);
                    }


                } catch (Exception e) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);
                    return;
                }

                try {

                    String vcbsJsonDataTL = null;
                    int mode = 0;
                    try {
                        JSONArray array = trades.getJSONArray(0);
                        vcbsJsonDataTL = array.getString(1);
                        mode = array.getInt(0);
                    } catch (Exception e) {
                    }


                    String vcbsJsonDataMK = "";
                    int maxMode = 0;
                    try {
                        JSONArray array3 = trades.getJSONArray(1);
                        vcbsJsonDataMK = array3.getString(1);
                        maxMode = array3.getInt(0);
                    } catch (Exception e) {

                    }

                    // Parsing and defaults match loadDataStockPrice: TL null with mode 0, and MK
                    // empty with mode 0, when the reply lacks those parts.
                    myCallback.onApiResult(responseCode, vcbsJsonDataTL, mode, vcbsJsonDataMK, maxMode, null, -2);
                } catch (Exception e) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);
                }
            }
        });
    }

    /**
     * Market 0, 1 and 2 map to criteriaId -11, -12 and -13, a preferred list to -2, and anything
     * else to 0, with SSI as the symbol only for negative marketId. Only stockList and criteriaId
     * vary in the body.
     */
    public void loadDataVCBS(final int marketId, final int type, final int criteria, final int lastSequence) {

        String stockList = "";
        int criteriaId;

        if (marketId == 0) { // HSX
            criteriaId = -11;
        } else if (marketId == 1) { // HNX
            criteriaId = -12;
        } else if (marketId == 2) { // UPCOM
            criteriaId = -13;
        } else if (marketId == 3) { // Prefered
            // Same lookup as in loadDataStockPrice: an absent preference, an index past the end or
            // an empty stocks value is reported at once without a request.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
            String jsonStrings = prefs.getString("preferedStocks", null);
            if (jsonStrings == null) {
                myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                return;
            }


            try {

                JSONArray jsonArr = new JSONArray(jsonStrings);
                if (jsonArr.length() <= type) {
                    myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                    return;
                }
                JSONObject object = (JSONObject) jsonArr.get(type);
                stockList = object.getString("stocks");
                if (stockList == null || stockList.length()==0) {
                    myCallback.onApiResult(200, null, 0, null, 0, null, marketId);
                    return;
                }
            } catch (Exception e) {

            }
            // criteriaId -2 means the request is driven by selectedStocks, as
            // loadDataVCBSFromStockList also sends.
            criteriaId = -2;


        } else {
            if (marketId < 0) {
                stockList = "SSI";
            }
            criteriaId = 0;
        }

        // stockList "AAA,BBB" and criteriaId -2 give "selectedStocks":"AAA,BBB","criteriaId":"-2";
        // symbols stay one comma-joined string here.
        String contents = String.format("{\"selectedStocks\":\"%s\",\"criteriaId\":\"%d\",\"marketId\":0,\"lastSeq\":0,\"isReqTL\":false,\"isReqMK\":false,\"tlSymbol\":\"\",\"pthMktId\":\"\"}",
                stockList, criteriaId);

        HTTPPostJSON(urlVCBS, contents, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int responseCode, String response, String errorMessage) {
                if (errorMessage != null || (responseCode != 200 && responseCode != 201)) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);
                    return;
                }

                try {
                    boolean isSuccess = false;
                    // Only an object reply can succeed; a bare array leaves isSuccess false and
                    // produces a null result.
                    Object json = new JSONTokener(response).nextValue();
                    String vcbsJsonDataTL = "";
                    String vcbsJsonDataMK = "";
                    if (json instanceof JSONObject) {
                        // You have an object

                        JSONObject vcbsWrapper = new JSONObject(response);
                        // getJSONObject and getJSONArray throw when pb or f is missing, which
                        // lands in the catch below, so reaching the null check means f exists.
                        JSONObject pb = vcbsWrapper.getJSONObject("pb");
                        JSONArray vcbsTrades = pb.getJSONArray("f");
                        if (vcbsTrades != null) {
                            vcbsJsonDataTL = vcbsTrades.toString();
                            isSuccess = true;
                        }

                        // mi is optional; without it MK data stays an empty string while pb.f
                        // alone still counts as success.
                        JSONArray vcbsTrades2 = vcbsWrapper.optJSONArray("mi");
                        if (vcbsTrades2 != null) {
                            vcbsJsonDataMK = vcbsTrades2.toString();
                            isSuccess = true;
                        }
                    }


                    // Both mode values are always 0 for this endpoint.
                    if (isSuccess)
                        myCallback.onApiResult(responseCode, vcbsJsonDataTL, 0, vcbsJsonDataMK, 0, null, marketId);
                    else
                        myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);

                } catch (Exception e) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, marketId);
                    return;
                }


            }
        });

    }

    /**
     * Sends criteriaId -2 with the given symbols, null becoming SSI, and parses the reply as
     * loadDataVCBS does, tagging results with -2.
     */
    public void loadDataVCBSFromStockList(String _stockList) {

        String stockList;

        if (_stockList == null) stockList = "SSI";
        else stockList = _stockList;

        String contents = String.format("{\"selectedStocks\":\"%s\",\"criteriaId\":\"%d\",\"marketId\":0,\"lastSeq\":0,\"isReqTL\":false,\"isReqMK\":false,\"tlSymbol\":\"\",\"pthMktId\":\"\"}",
                stockList, -2);

        HTTPPostJSON(urlVCBS, contents, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int responseCode, String response, String errorMessage) {

                if (errorMessage != null || (responseCode != 200 && responseCode != 201)) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);
                    return;
                }

                try {

                    Object json = new JSONTokener(response).nextValue();
                    boolean isSuccess = false;
                    String vcbsJsonDataTL = "";
                    String vcbsJsonDataMK = "";
                    if (json instanceof JSONObject) {
                        // You have an object

                        JSONObject vcbsWrapper = new JSONObject(response);
                        JSONObject pb = vcbsWrapper.getJSONObject("pb");
                        JSONArray vcbsTrades = pb.getJSONArray("f");
                        if (vcbsTrades != null) {
                            vcbsJsonDataTL = vcbsTrades.toString();
                            isSuccess = true;
                        }

                        JSONArray vcbsTrades2 = vcbsWrapper.optJSONArray("mi");
                        if (vcbsTrades2 != null) {
                            vcbsJsonDataMK = vcbsTrades2.toString();
                            isSuccess = true;
                        }
                    }


                    if (isSuccess)
                        myCallback.onApiResult(responseCode, vcbsJsonDataTL, 0, vcbsJsonDataMK, 0, null, -2);
                    else
                        myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);

                } catch (Exception e) {
                    myCallback.onApiResult(responseCode, null, 0, null, 0, null, -2);
                    return;
                }
            }
        });
    }
}
