/*
 * Client for a trading service's HTTP API and a few external price and research hosts. Each
 * request method builds a URL from urlHome or from a host read from a system property, often adds
 * a JSON body, and passes both to HTTPPostJSON. HTTPPostJSON starts a fresh Post task, which makes
 * the call on a worker thread and hands the status, body and error to the caller's callback. login
 * fills the shared session fields (token, roles, profile data) and then calls
 * loadStocksDescription, whose array backs descriptionOfStock and marketOfStock. Most methods
 * check isLogin first and answer 511 or 400 at once without a request, so login has to finish
 * before they are used.
 */
package com.albeto.easytrading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyTradingApi {
    /**
     * Appended unencoded as client_secret in the login form body; no other method reads it.
     */
    String clientSec = "CLIENT_SECRET_PLACEHOLDER";
    /**
     * Base address for the service's own paths, which the easytrading.urlHome system property can
     * override. Post also uses urlHome + "/" as the prefix that decides whether the bearer token
     * is attached.
     */
    String urlHome = System.getProperty("easytrading.urlHome", "https://easytrading.example");
    /**
     * Written only by getStockLoaderApiSource from a successful reply. It stays 0 until then, and
     * it keeps its last value when that reply fails.
     */
    public int apiSource = 0;

    // Runs one request; reports status code and body, or status code and error text on failure.
    public class Post extends  AsyncTask<String, String, String> {
        /**
         * Full target address; HTTPPostJSON must set it before execute, because doInBackground
         * opens it directly.
         */
        public String destURL;
        /**
         * Receives one onEasyTradingApiResult call per executed task, made from doInBackground on
         * the worker thread.
         */
        public EasyTradingApiCallback postCallback;
        /**
         * Body text written only for POST; it is ignored for any other method, so GET callers pass
         * an empty string.
         */
        public String postString;
        /**
         * HTTP method name. It defaults to POST, and HTTPPostJSON overwrites it on every request.
         */
        String tagetUrlConnection =  "POST";

        @Override
        protected String doInBackground(String... args) {
            // Declared outside the try so the catch blocks can still ask it for a response code
            // and finally can disconnect it.
            HttpURLConnection connection = null;
            // Starts as an empty string but becomes null on any failure, which is how callers tell
            // a failed call from an empty reply.
            String message="";
            String error = null;
            // The starting value 408 is what the callback gets when no response code can be read
            // at all. This happens, for example, when the host cannot be reached, or when the URL
            // is malformed and connection stays null.
            int statusCode = 408;
            try {
                System.setProperty("http.agent", "");
                connection = (HttpURLConnection)new URL(destURL).openConnection();
                // Both limits are 60000 ms, so a dead host can hold this task for up to a minute
                // to connect and another minute to read.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);

                // Output has to be enabled before getOutputStream is called, and only POST writes
                // a body.
                if(tagetUrlConnection.equals("POST")) {
                    connection.setDoOutput(true);
                }
                connection.setRequestMethod(tagetUrlConnection);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // The token goes only to addresses under urlHome; the external hosts get no
                // Authorization header, and neither does a bare urlHome with no path. For example,
                // urlHome + "/api/Market/overviews" gets the header and urlHome alone does not.
                if(token != null && destURL.startsWith(urlHome + "/")) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if(tagetUrlConnection.equals("POST")) {
                    // The body is encoded as UTF-8. Closing the writer flushes it and closes the
                    // output stream before the response is read.
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    writer.write(postString);
                    writer.close();
                }

                // getInputStream throws for error statuses, which sends control to a catch block
                // instead of reading a body. The reader decodes with the platform default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder content = new StringBuilder();
                // readLine drops line terminators, so a multi-line reply arrives as one joined
                // string.
                while((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                message = content.toString();

                in.close();
                // Read after the body: the response has arrived by then, so this returns the
                // stored code.
                statusCode = connection.getResponseCode();
            } catch (FileNotFoundException e) {
                // On failure, message is null and error holds the exception text, while statusCode
                // keeps the best code available.
                message = null;
                error = e.toString();
                // A connection that reached the server still knows its HTTP code here, for example
                // 404. If this call also fails, the 408 default stands.
                try {
                    statusCode = connection.getResponseCode();
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
                error = e.toString();
                // Outside Android an HTTP error other than 404 and 410 arrives here, not as FileNotFoundException.
                try {
                    statusCode = connection.getResponseCode();
                } catch (Exception ex) {
                }
            } finally {
                // connection is null only when the URL could not be built or opened.
                if(connection != null) {
                    connection.disconnect();
                }
            }
            // Runs on the AsyncTask worker thread, not the UI thread, so a callback that touches
            // views has to post that work back itself. onPostExecute receives the null result and
            // does nothing with it.
            postCallback.onEasyTradingApiResult(statusCode, message, error);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Bearer token taken from the login reply. A non-null value is what isLogin and every request
     * guard test.
     */
    String token;
    public String loginName;
    /**
     * Role list as one string from the login reply. It is only ever matched by substring, so a
     * role name contained inside another name also matches.
     */
    private String roles;
    String username;
    String email;
    /**
     * Decoded from the login reply; it is null when the avatar bytes do not form a decodable
     * image.
     */
    Bitmap avatar;
    String phone;
    String userpassword;
    String expiredDate;
    String selfIntro;

    /**
     * Percent-encodes one form value as UTF-8; for example, "a b&c" becomes "a+b%26c".
     * String.valueOf first turns null into the text "null". The fallback returns the raw text only
     * if UTF-8 were unsupported.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Posts the username and password as a form-encoded password-grant body to /token. The inner
     * callback parses the reply, then passes the unchanged status, data and error on to
     * loginCallback, so callers get the raw reply in every case.
     */
    public void login(String name, String password, final EasyTradingApiCallback loginCallback) {
        String destURL = urlHome + "/token";
        String postJson = String.format("username=%1$s&password=%2$s&grant_type=password&client_id=consoleApp&client_secret=%3$s", formEncode(name), formEncode(password), clientSec);
        HTTPPostJSON(destURL, postJson, "POST", new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int resultStatus, String data, String error) {
                // data is null only when Post failed, so a failed login leaves every session field
                // as it was.
                if(data != null) {
                    JSONObject jsonObj = null;
                    try {
                        // Fields are read in a fixed order, and getString throws on the first
                        // missing key. The earlier fields stay set and the later ones stay
                        // untouched; for example, a missing fullName leaves token unset.
                        jsonObj = new JSONObject(data);
                        username = jsonObj.getString("fullName");
                        token = jsonObj.getString("access_token");
                        // Stored as a single string; all later role checks search inside it.
                        roles = jsonObj.getString(".roles");
                        email = jsonObj.getString("email");
                        phone = jsonObj.getString("phoneNumber");
                        expiredDate = jsonObj.getString("expireddate");
                        selfIntro = jsonObj.getString("selfIntro");
                        String base64Avatar = jsonObj.getString("avatar");
                        // NO_WRAP expects a single-line Base64 value, and decodeByteArray returns
                        // null for bytes that are not an image.
                        byte[] decodedString = Base64.decode(base64Avatar, Base64.NO_WRAP);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        avatar = bitmap;
                        // Reached only when every field parsed, so the stock list loads once per
                        // fully parsed login reply.
                        loadStocksDescription();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called whether or not parsing succeeded. After a JSON error, callers still see
                // the raw reply even though only some fields were set.
                loginCallback.onEasyTradingApiResult(resultStatus, data, error);
            }
        });
    }

    /**
     * Crops the bitmap to the oval inscribed in its bounds and returns it as a new ARGB_8888
     * bitmap, leaving the input unchanged. A square input gives a circle; a 100x60 input gives a
     * 100x60 result with a 100x60 ellipse and transparent corners.
     */
    public Bitmap  getBitmapAvatar(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to fully transparent so everything outside the oval stays see-through.
        canvas.drawARGB(0,0,0,0);
        paint.setColor(color);
        // Only the oval's alpha matters; the red color is replaced by the bitmap's pixels in the
        // next step.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination (the oval) is opaque and takes the
        // destination's alpha, so the anti-aliased oval edge also softens the picture's edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * True from the first login reply that yielded access_token until logOut; no expiry check
     * happens here.
     */
    public boolean isLogin() {
        return token != null;
    }

    public boolean isAdmin() {
        // Substring match, so a roles string holding SuperAdmin also counts as Admin.
        return roles != null? roles.contains("Admin"):false;
    }

    /**
     * Maps the highest paid tier to 0 (SuperVIP), 1 (VIP) or 2 (User), and to -1 otherwise.
     * SuperVIP has to be tested before VIP because "SuperVIP" contains "VIP". Unlike the
     * is-checks, this reads roles without a null test, so it needs a completed login.
     */
    public int paidUserID() {
        int id = -1;
        if(roles.contains("SuperVIP")) {
            id = 0;
        } else if(roles.contains("VIP")) {
            id = 1;
        } else if(roles.contains("User")) {
            id = 2;
        } else {
            id = -1;
        }
        return id;
    }
    /**
     * Recomputes paidUserID for each comparison. The labels are display text, and N/A is returned
     * for -1.
     */
    public String paidUserItem() {
        String item = "N/A";
        if(paidUserID() == 0) {
            item = "SuperVIP";
        } else if(paidUserID() == 1) {
            item = "VIP";
        } else if(paidUserID() == 2) {
            item = "Khách hàng";
        }
        return item;
    }
    /**
     * Returns one display label for the highest matching role, testing in a fixed order.
     * SuperAdmin comes before Admin and SuperVIP before VIP, because each longer name contains the
     * shorter one. For example, roles containing both SuperVIP and User give the SuperVIP label.
     * Like paidUserID this needs roles set; with no match, the default label is returned.
     */
    public String getRoles() {
        String roleName = "Khách vãng lai";
        if(roles.contains("SuperAdmin")) {
            roleName = "Quản trị hệ thống";
        } else if(roles.contains("Admin")) {
            roleName = "Quản lý";
        } else if(roles.contains("Expert1")) {
            roleName = "Chuyên gia nhận định thị trường";
        } else if(roles.contains("Expert2")) {
            roleName = "Chuyên gia SMART T60";
        } else if(roles.contains("Expert3")) {
            roleName = "Chuyên gia SMART T365";
        } else if(roles.contains("SuperVIP")) {
            roleName = "Khách hàng Super VIP";
        } else if(roles.contains("VIP")) {
            roleName = "Khách hàng VIP";
        } else if(roles.contains("User")) {
            roleName = "Khách hàng thân thiết";
        }
        return roleName;
    }

    public boolean isExpert1() {
        return roles != null? roles.contains("Expert1"):false;
    }

    public boolean isExpert2() {
        return roles != null? roles.contains("Expert2"):false;
    }
    public boolean isExpert3() {
        return roles != null? roles.contains("Expert3"):false;
    }

    public boolean isUser() {
        // Matches any role name that contains User as a substring.
        return roles != null? roles.contains("User"):false;
    }
    public boolean isVip() {
        // Also true for SuperVIP roles, because of the substring match.
        return roles != null? roles.contains("VIP"):false;
    }
    public boolean isSuperVip() {
        return roles != null? roles.contains("SuperVIP"):false;
    }
    public boolean isSuperAdmin() {
        return roles != null? roles.contains("SuperAdmin"):false;
    }

    /**
     * Clears only token, username and roles. Profile fields such as email and avatar, and the
     * stock list, keep their values until the next login overwrites them.
     */
    public void logOut() {
        token = null;
        username = null;
        roles = null;
    }

    /**
     * Needs no login. It is a GET with an empty body, so nothing is written to the connection, and
     * the catch only covers errors raised while starting the task.
     */
    public void currentAppVersion(EasyTradingApiCallback postCallback) {
        try {
            String destURL = urlHome + "/api/Account/appversionandroid";
            String jsonString = "";
            HTTPPostJSON(destURL, jsonString, "GET", postCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postLike(String idPost, EasyTradingApiCallback postCallback) {
        // The guard used across the request methods: when not logged in, the callback fires at
        // once on the caller's own thread with 511, empty data and an error text, and no task
        // starts.
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Market/postlike";
        try {
            JSONObject rowObject = new JSONObject();
            // Sent as {"id": ...}; a null idPost makes put drop the key, which leaves an empty
            // object.
            rowObject.put("id", idPost);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the intro text under the key id, the same shape as postLike. The local selfIntro field
     * is not updated and keeps the login value.
     */
    public void setSelfIntro(String idPost, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Account/setselfintro";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", idPost);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the avatar id; the local avatar bitmap is unchanged.
     */
    public void setAvatar(String avatarID, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Account/setavatar";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", avatarID);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports to no caller: it returns silently when not logged in and its only effect is setting
     * apiSource.
     */
    public void getStockLoaderApiSource() {
        if(!isLogin()) {
            return;
        }

        String destURL = urlHome + "/api/Market/priceboardapisource";
        HTTPPostJSON(destURL, "", "GET", new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int resultStatus, String data, String error) {
                // error == null means Post read a body, so data is non-null by the time isEmpty
                // runs. The body is parsed as a bare decimal integer; for example, "2" sets
                // apiSource to 2.
                if(resultStatus == 200 && error == null && !data.isEmpty()) {
                    apiSource = Integer.valueOf(data);
                }
            }
        });
    }

    public void getFutureStocks(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        try {
            String destURL = urlHome + "/api/Market/getfuturestocks";
            String jsonString = "";
            HTTPPostJSON(destURL, jsonString, "GET", postCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changePassWord(String pwd, String npwd, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Account/changePassword";
        try {
            JSONObject rPMObject = new JSONObject();
            rPMObject.put("currentPassword", pwd);
            rPMObject.put("newPassword", npwd);
            HTTPPostJSON(destURL, rPMObject.toString(), "POST",postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type picks a user list: 0 admins, 1 VIP, 2 registered, 3 purchases in the last seven days, 4
     * guests. Any other value, negatives included, keeps the allusers default.
     */
    public void getAllUsers(int type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Account/allusers";
        if(type == 0) {
            destURL = urlHome + "/api/Account/adminusers";
        } else if(type == 1) {
            destURL = urlHome + "/api/Account/vipusers";
        } else if(type == 2) {
            destURL = urlHome + "/api/Account/registeredusers";
        } else if(type == 3) {
            destURL = urlHome + "/api/Account/last7dayspurchasedusers";
        } else if(type == 4) {
            destURL = urlHome + "/api/Account/guestusers";
        }
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    /**
     * role is sent as a number and expiredDate as given. deleteUserRole sends an identical body to
     * clearrole.
     */
    public void postUserRole(String email, int role, String expiredDate, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Account/setrole";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("userName", email);
            rowObject.put("role", role);
            rowObject.put("expiredDate", expiredDate);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteUserRole(String email, int role, String expiredDate, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Account/clearrole";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("userName", email);
            rowObject.put("role", role);
            rowObject.put("expiredDate", expiredDate);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no login. The same password fills both Password and ConfirmPassword, so the two values
     * always match in the body.
     */
    public void postSigUp(String txtName, String txtEmail, String txtPhone, String txtPwd, EasyTradingApiCallback postCallback) {
        String destURL = urlHome + "/api/Account/Register";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("UserName", txtName);
            rowObject.put("Email", txtEmail);
            rowObject.put("PhoneNumber", txtPhone);
            rowObject.put("Password", txtPwd);
            rowObject.put("ConfirmPassword", txtPwd);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id is unboxed for the comparisons, so it must be non-null. An id outside 0–3 leaves destURL
     * equal to urlHome, so the GET goes to the bare base address and, failing the urlHome + "/"
     * test, carries no token.
     */
    public void getWorldStocks(Integer id, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        if(id == 0) {
            destURL += "/api/Market/getworldindexes";
        } else if(id == 1) {
            destURL += "/api/Market/getworldfutures";
        } else if(id == 2) {
            destURL += "/api/Market/getworldbonds";
        } else if(id == 3) {
            destURL += "/api/Market/getworldetfs";
        }
        HTTPPostJSON(destURL, "", "GET", postCallback);
    }

    /**
     * type 0–3 selects the section to search by title. Other values leave the bare urlHome as the
     * target, as in getWorldStocks.
     */
    public void searchTitleMarketOverView(String idSearch, int type, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/searchoverviewbytitle";
                break;
            case 1:
                destURL += "/api/Market/searchanalysesbytitle";
                break;
            case 2:
                destURL += "/api/Market/searchvipnewsbytitle";
                break;
            case 3:
                destURL += "/api/Market/searchdiscussnewsbytitle";
                break;
        }

        // JSONObject.quote escapes the text and wraps it in quotes, so a"b becomes "a\"b" and the
        // body {"id": "a\"b"} stays valid JSON.
        String postJson = String.format("{\"id\": %1$s}", JSONObject.quote(idSearch));
        HTTPPostJSON(destURL, postJson, "POST", postCallback);
    }

    /**
     * Uses the same section numbering and body as searchTitleMarketOverView but posts to the
     * full-search endpoints.
     */
    public void enterSearchMarketOverView(String idSearch, int type, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/searchoverviews";
                break;
            case 1:
                destURL += "/api/Market/searchanalyses";
                break;
            case 2:
                destURL += "/api/Market/searchvipnews";
                break;
            case 3:
                destURL += "/api/Market/searchdiscussnews";
                break;
        }

        String postJson = String.format("{\"id\": %1$s}", JSONObject.quote(idSearch));
        HTTPPostJSON(destURL, postJson, "POST", postCallback);
    }

    /**
     * Sections 0–3 match the search methods and 4 adds the approved discussion list. The body is
     * empty and a GET never writes it.
     */
    public void getMarketOverviews(int type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/overviews";
                break;
            case 1:
                destURL += "/api/Market/analyses";
                break;
            case 2:
                destURL += "/api/Market/vipnewss";
                break;
            case 3:
                destURL += "/api/Market/discussnewss";
                break;
            case 4:
                destURL += "/api/Market/approvediscussnewss";
                break;
        }

        // Formatting an empty pattern yields an empty body.
        String postJson = String.format("");
        HTTPPostJSON(destURL, postJson, "GET",postCallback);
    }

    /**
     * Type 5 exists only here and targets the approved-discussion comment delete. The id is quoted
     * the same way as in the search bodies.
     */
    public void deleteMarketOverview(String id, int type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/deleteoverview";
                break;
            case 1:
                destURL += "/api/Market/deleteanalysis";
                break;
            case 2:
                destURL += "/api/Market/deletevipnews";
                break;
            case 3:
                destURL += "/api/Market/deletediscussnews";
                break;
            case 4:
                destURL += "/api/Market/deleteapprovediscussnews";
                break;
            case 5:
                destURL += "/api/Market/deleteapprovediscusscomment";
                break;
        }

        String postJson = String.format("{\"id\": %1$s}", JSONObject.quote(id));
        HTTPPostJSON(destURL, postJson, "POST", postCallback);
    }

    /**
     * A null idCommentReply removes replyCommentId from the body, since put with a null value
     * drops the key. Any exception is swallowed; in that case no request starts and the callback
     * is never called.
     */
    public void postComment(String idPost, String comment, String idCommentReply, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/postcomment";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("discussId", idPost);
            rowObject.put("comment", comment);
            rowObject.put("replyCommentId", idCommentReply);
            HTTPPostJSON(destURL, rowObject.toString(), "POST",postCallback);
        } catch (Exception e) {
        }
    }

    /**
     * isApprove travels under the key name, the id/name pair shape that several endpoints here
     * share.
     */
    public void postCommentApproveStatus(String idPost, int isApprove, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updatecommentapprovestatus";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", idPost);
            rowObject.put("name" , isApprove);
            HTTPPostJSON(destURL, rowObject.toString(), "POST",postCallback);
        } catch (Exception e) {
        }
    }

    /**
     * Types 3, 4 and 5 all fetch from the same discussnews endpoint; only types 0–2 have their own
     * endpoints.
     */
    public void getMarketOverview(String id, int type, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/overview";
                break;
            case 1:
                destURL += "/api/Market/analysis";
                break;
            case 2:
                destURL += "/api/Market/vipnews";
                break;
            case 3:
                destURL += "/api/Market/discussnews";
                break;
            case 4:
                destURL += "/api/Market/discussnews";
                break;
            case 5:
                destURL += "/api/Market/discussnews";
                break;
        }

        String postJson = String.format("{\"id\": %1$s}", JSONObject.quote(id));
        HTTPPostJSON(destURL, postJson, "POST", postCallback);
    }

    /**
     * A GET with no body that lists the comments waiting for approval.
     */
    public void getDiscussComment(EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome +  "/api/Market/getneedapprovecomments";
        HTTPPostJSON(destURL, "", "GET", postCallback);
    }

    /**
     * Same id/name body shape as postCommentApproveStatus, with the status number under name.
     */
    public void updateDiscussApproveStatus(String id,int documentApproveStatus, EasyTradingApiCallback postCallback){
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updatediscussapprovestatus";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", id);
            rowObject.put("name" , documentApproveStatus);
            HTTPPostJSON(destURL, rowObject.toString(), "POST",postCallback);
        } catch (Exception e) {
        }
    }

    /**
     * The parameters map crosswise: desc is sent as html and html as htmlThumbnail, the reverse of
     * how postMarketOverview uses them, so callers must pass values in this order. idPost selects
     * the item, and the section numbering matches postMarketOverview.
     */
    public void updateMarketOverview(String idPost, String desc, String html, String title, String keyword, String source, int isPin, int type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/updateoverview";
                break;
            case 1:
                destURL += "/api/Market/updateanalysis";
                break;
            case 2:
                destURL += "/api/Market/updatevipnews";
                break;
            case 3:
                destURL += "/api/Market/updatediscussnews";
                break;
            case 4:
                destURL += "/api/Market/updateapprovediscussnews";
                break;
        }
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  idPost);
            rowObject.put("html", desc);
            rowObject.put("title", title);
            rowObject.put("tags", keyword);
            rowObject.put("source", source);
            rowObject.put("pin", isPin);
            rowObject.put("htmlThumbnail", html);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (Exception e) {
        }
    }

    /**
     * html fills the html key and desc fills htmlThumbnail; pin is sent as the given number. As in
     * the update, any exception skips the request without calling back.
     */
    public void postMarketOverview(String html, String desc, String title, String keyword, String source, int isPin, int type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome;
        switch (type){
            case 0:
                destURL += "/api/Market/postoverview";
                break;
            case 1:
                destURL += "/api/Market/postanalysis";
                break;
            case 2:
                destURL += "/api/Market/postvipnews";
                break;
            case 3:
                destURL += "/api/Market/postdiscussnews";
                break;
            case 4:
                destURL += "/api/Market/postapprovediscussnews";
                break;
        }

        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("html", html);
            rowObject.put("title", title);
            rowObject.put("tags", keyword);
            rowObject.put("source", source);
            rowObject.put("pin", isPin);
            rowObject.put("htmlThumbnail", desc);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (Exception e) {
        }
    }

    public void getAllNotification(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/notifications";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }
    public void getSmartTPlus(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getsmarttplus";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    /**
     * Counterpart of getSmartTPlus under the getmy path; both are bodiless GETs.
     */
    public void getMySmartTPlus(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getmysmarttplus";

        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    /**
     * Builds the body from the item's id, status and current price, putting the getter results in
     * unchanged.
     */
    public void upDateSmartTPlus(SmartTPlusItem item, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updatesmarttplus";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  item.getID());
            rowObject.put("status",item.getStatus());
            rowObject.put("atprice",item.getPriceCurrent());
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type here is a path, not a number: it is appended to urlHome, so it must start with "/" for
     * the token to be attached. For example, "/api/Market/x" targets urlHome + "/api/Market/x".
     */
    public void deleteSmartT(String id, String type, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + type;
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void upDateSmartT365(String id, int status, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updatesmartt365";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            rowObject.put("status", status);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * destURLRoot is appended to urlHome the same way as deleteSmartT's path. Each Float goes into
     * the body as given: a null one drops its key, while NaN or infinity makes put throw
     * JSONException, so no request starts and the callback is not called.
     */
    public void postSmartTPlus(String destURLRoot, String name, Float priceBuySLow, Float priceBuySmart, Float priceBuySHigh,Float priceSellLow, Float priceSellSmart, Float priceSellSHigh , int status, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + destURLRoot;
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("stockID", name);
            rowObject.put("priceBuyLow", priceBuySLow);
            rowObject.put("priceBuy", priceBuySmart);
            rowObject.put("priceBuyHigh", priceBuySHigh);
            rowObject.put("priceSellLow", priceSellLow);
            rowObject.put("priceSell", priceSellSmart);
            rowObject.put("priceSellHigh", priceSellSHigh);
            rowObject.put("status", status);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getSmartT365(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getsmartt365";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void getMySmartT365(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getmysmartt365";

        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void closeSmartT365(String id, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/closesmartt365";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as postSmartTPlus. The three sell prices go to priceSell1 through priceSell3, and
     * no status is sent.
     */
    public void postSmartT365(String destURLRoot, String name, Float priceBuySLow, Float priceBuySmart, Float priceBuySHigh,Float priceSellSmart, Float priceSellSmart2, Float priceSellSmart3 , EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + destURLRoot;
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("stockID", name);
            rowObject.put("priceBuyLow", priceBuySLow);
            rowObject.put("priceBuy", priceBuySmart);
            rowObject.put("priceBuyHigh", priceBuySHigh);
            rowObject.put("priceSell1", priceSellSmart);
            rowObject.put("priceSell2", priceSellSmart2);
            rowObject.put("priceSell3", priceSellSmart3);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ////SMARTFTPLUS
    public void upDateSmartFTPlus(String id, int status, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        // Sends only id and status, the same shape as upDateSmartT365.
        String destURL = urlHome + "/api/Market/updatesmartftplus";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            rowObject.put("status",status);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void getSmartFTPlus(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getsmartftplus";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void getMySmartFTPlus(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getmysmartftplus";

        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void closeSmartFTPlus(String id, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/closesmartftplus";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type here is a number sent under the key type, unlike deleteSmartT, where it is a path. The
     * other rules match postSmartTPlus.
     */
    public void postSmartFTPlus(String destURLRoot, String name,int type, Float priceBuySmart, Float priceSellSmart, Float priceSellSmart2, Float priceSellSmart3 , EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + destURLRoot;
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("stockID", name);
            rowObject.put("type", type);
            rowObject.put("priceBuy", priceBuySmart);
            rowObject.put("priceSell1", priceSellSmart);
            rowObject.put("priceSell2", priceSellSmart2);
            rowObject.put("priceSell3", priceSellSmart3);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Keys the body by stockID rather than id, unlike upDateSmartVN30, which sends the same prices
     * under id.
     */
    public void upDateInfoSmartVN30(String id,int status, Float priceBuyLow,Float priceBuy, Float priceBuyHigh, Float priceSell1, Float priceSell2, Float priceSell3, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updateinfosmartvn30";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("stockID",  id);
            rowObject.put("status", status);
            rowObject.put("priceBuyLow", priceBuyLow);
            // priceBuy is unboxed for this test, so it must be non-null. A value of 0 or less
            // leaves the priceBuy key out, while the other prices are sent as given. For example,
            // priceBuy 0 sends priceBuyLow and priceBuyHigh but no priceBuy.
            if(priceBuy > 0) {
                rowObject.put("priceBuy", priceBuy);
            }

            rowObject.put("priceBuyHigh", priceBuyHigh);
            rowObject.put("priceSell1", priceSell1);
            rowObject.put("priceSell2", priceSell2);
            rowObject.put("priceSell3", priceSell3);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends every price including priceBuy, with no positivity test; a null Float drops its key.
     */
    public void upDateSmartVN30(String id,int status, Float priceBuyLow,Float priceBuy, Float priceBuyHigh, Float priceSell1, Float priceSell2, Float priceSell3, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/updatesmartvn30";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            rowObject.put("status", status);
            rowObject.put("priceBuyLow", priceBuyLow);
            rowObject.put("priceBuy", priceBuy);
            rowObject.put("priceBuyHigh", priceBuyHigh);
            rowObject.put("priceSell1", priceSell1);
            rowObject.put("priceSell2", priceSell2);
            rowObject.put("priceSell3", priceSell3);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public void getSmartVN30(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getsmartvn30";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void getMySmartVN30MyQueue(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getmyqueuesmartvn30";
        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    public void getMySmartVN30(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/getmysmartvn30";

        HTTPPostJSON(destURL, "", "GET",postCallback);
    }

    /**
     * Closing sends only the id, the same body as closeSmartT365 and closeSmartFTPlus.
     */
    public void closeSmartVN30(String id, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/closesmartvn30";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id",  id);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite their names, priceBuy fills priceBuyLow and priceBuySmart fills priceBuyHigh, and no
     * priceBuy key is sent.
     */
    public void postSmartVN30(String destURLRoot, String name, Float priceBuy, Float priceBuySmart, Float priceSellSmart, Float priceSellSmart2, Float priceSellSmart3 , EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + destURLRoot;
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("stockID", name);
            rowObject.put("priceBuyLow", priceBuy);
            rowObject.put("priceBuyHigh", priceBuySmart);
            rowObject.put("priceSell1", priceSellSmart);
            rowObject.put("priceSell2", priceSellSmart2);
            rowObject.put("priceSell3", priceSellSmart3);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //End SMART VN30

    public void getPortfolio(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Market/getportfolio";
        try {
            String jsonString = "";
            HTTPPostJSON(destURL, jsonString, "GET", postCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This portfolio and feedback group answers 400 instead of 511 when not logged in. The folder
     * name is sent under id.
     */
    public void createPortfolioFolder(String folderName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/addportfolio";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", folderName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs no login. The token is still attached when one is set, because the URL is under
     * urlHome.
     */
    public void loadDataFeedBack(EasyTradingApiCallback loadDataFeedBack) {
        String destURL = urlHome + "/api/Market/customerfeedbacks";
        String jsonString = "";
        HTTPPostJSON(destURL, jsonString, "GET", loadDataFeedBack);
    }


    public void sendFeedBack(String content, EasyTradingApiCallback sendFeedBack) {
        if(!isLogin()) {
            sendFeedBack.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/sendfeedback";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", content);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", sendFeedBack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The folder goes under id and the stock code under name, the pair shape shared with rename
     * and remove.
     */
    public void addStockToPortfolioFolder(String folderName, String stockCode, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/addtoportfolio";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", folderName);
                rowObject.put("name", stockCode);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The old name goes under id and the new name under name.
     */
    public void renamePortfolioFolder(String oldFolderName, String newFolderName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/renameportfolio";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", oldFolderName);
                rowObject.put("name", newFolderName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeStockFromPortfolioFolder(String folderName, String stockCode, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/removefromportfolio";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", folderName);
                rowObject.put("name", stockCode);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void deletePortfolio(String name, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/deleteportfolio";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", name);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Targets an external host read from a system property, with a default, outside urlHome, so no
     * token is sent. stockCode is appended without URL encoding, and the reply is whatever page
     * that host returns.
     */
    public void loadDataGeneralInfo(String stockCode, EasyTradingApiCallback postCallback) {
        String destURL = System.getProperty("easytrading.urlVcbsResearch", "https://vcbs.com.vn") + "/vn/Research/Index/0?stocksymbol=" + stockCode;
        HTTPPostJSON(destURL, "", "GET", postCallback);
    }


    /**
     * Company list filled by loadStocksDescription. It is null until that request succeeds and is
     * replaced whole by each successful load.
     */
    JSONArray stocksDescriptions;

    /**
     * Called only from login's parse and answers no caller. It keeps the previous array when the
     * status is not 200 or the body is not a JSON array.
     */
    private void loadStocksDescription() {
        String destURL = System.getProperty("easytrading.urlFptsPrice", "https://liveprice.fpts.com.vn") + "/data.ashx?s=company_name";
        HTTPPostJSON(destURL, "", "GET", new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int resultStatus, String data, String error) {
                if(resultStatus == 200) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        stocksDescriptions = jsonArray;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The target id and the notification text go under id and name.
     */
    public void postNotification(String id, String content, EasyTradingApiCallback callback) {
        if(!isLogin()) {
            callback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Market/postnotification";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", id);
            rowObject.put("name", content);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postDemoAccount(String     userName, Boolean isDemo, EasyTradingApiCallback callback) {
        if(!isLogin()) {
            callback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }
        String destURL = urlHome + "/api/Account/setdemoaccount";
        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("userName", userName);
            // isDemo is unboxed, so it must be non-null; true is sent as 1 and false as 0.
            rowObject.put("demo", isDemo? 1:0);
            HTTPPostJSON(destURL, rowObject.toString(), "POST", callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Searches stocksDescriptions in order for an entry whose stock_code equals the symbol and
     * returns its name, so the list must be loaded. If nothing matches, or an entry lacks
     * stock_code or name and getString throws, the symbol itself comes back. For example, "ABC"
     * with no matching entry returns "ABC".
     */
    public String descriptionOfStock(String stockSymbol) {
        try {
            for(int i = 0; i < stocksDescriptions.length(); i ++) {
                JSONObject jsonObject = stocksDescriptions.getJSONObject(i);
                String stock_code = jsonObject.getString("stock_code");
                if(stock_code.equals(stockSymbol)) {
                    return jsonObject.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stockSymbol;
    }

    /**
     * Takes the Ex code of the first matching entry and renames the three known codes: HO to HSX,
     * HA to HNX, UP to UPCOM. Any other code is returned unchanged, and an unknown symbol or a
     * JSON error returns an empty string.
     */
    public String marketOfStock(String stockSymbol) {
        String market = "";
        try {
            for(int i = 0; i < stocksDescriptions.length(); i ++) {
                JSONObject jsonObject = stocksDescriptions.getJSONObject(i);
                String stock_code = jsonObject.getString("stock_code");
                if(stock_code.equals(stockSymbol)) {
                    market = jsonObject.getString("Ex");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(market.equals("HO")) {
            market = "HSX";
        } else if(market.equals("HA")) {
            market = "HNX";
        } else if(market.equals("UP")) {
            market = "UPCOM";
        }
        return market;
    }

    /**
     * Uses the history host from its system property, outside urlHome, so no token is sent; the
     * symbol is appended unencoded.
     */
    public void loadChartData(String stockSymbol, EasyTradingApiCallback callback) {
        String destURL = System.getProperty("easytrading.urlFptsHistory", "http://www.fpts.com.vn") + "/dc/history/?s=" + stockSymbol;
        HTTPPostJSON(destURL, "", "GET", callback);
    }
    String[][] stocksChartData;

    /**
     * Builds the index symbol from the stock's market: HSX gives VNINDEX, HNX gives HNXINDEX and
     * UPCOM gives UPCOMINDEX. When the symbol has no match, market is empty and the request asks
     * for just INDEX.
     */
    public void loadIndexData(String stockSymbol, EasyTradingApiCallback callback) {
        String market = marketOfStock(stockSymbol);
        String destURL = System.getProperty("easytrading.urlFptsHistory", "http://www.fpts.com.vn") + "/dc/history/?s=" + (market.equals("HSX")? "VN" : market) + "INDEX";
        HTTPPostJSON(destURL, "", "GET", callback);
    }
    /**
     * The single entry point for every request. A new Post is built each time because an AsyncTask
     * instance may execute only once. execute runs tasks one after another on the default serial
     * executor, so a slow call delays every later one.
     */
    public void HTTPPostJSON(String destURL, String postString, String tagetUrlConnection, EasyTradingApiCallback postCallback) {
        Post mPost = new Post();
        mPost.postCallback = postCallback;
        mPost.destURL  = destURL;
        mPost.tagetUrlConnection = tagetUrlConnection;
        mPost.postString = postString;
        mPost.execute();
    }
    public void getReceiverGroup(EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(511, "",  "Not showFragmentLogin");
            return;
        }

        String destURL = urlHome + "/api/Market/getreceivergroup";
        try {
            HTTPPostJSON(destURL, "", "GET", postCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiver-group methods answer 400 when not logged in, like the portfolio group. The group
     * name goes under id.
     */
    public void createReceiverGroup(String mGroupName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/addreceivergroup";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", mGroupName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The group goes under id and the user under name.
     */
    public void addUserToReceiverGroup(String groupName, String userName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/addtoreceivergroup";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", groupName);
                rowObject.put("name", userName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void renameReceiverGroup(String oldName, String newName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/renamereceivergroup";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", oldName);
                rowObject.put("name", newName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * name is sent under id and groupName under name, the reverse of addUserToReceiverGroup, where
     * the group goes under id.
     */
    public void removeUserFromReceiverGroup(String name, String groupName, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/removefromreceivergroup";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", name);
                rowObject.put("name", groupName);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteReceiverGroup(String name, EasyTradingApiCallback postCallback) {
        if(!isLogin()) {
            postCallback.onEasyTradingApiResult(400, "",  "Not showFragmentLogin");
        } else {
            try {
                String destURL = urlHome + "/api/Market/deletereceivergroup";
                JSONObject rowObject = new JSONObject();
                rowObject.put("id", name);
                HTTPPostJSON(destURL, rowObject.toString(), "POST", postCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs no login, and sends the token when one is set.
     */
    public void getRecentNotificationsCount(EasyTradingApiCallback postCallback) {
        try {
            String destURL = urlHome + "/api/Market/recentnotificationscount";
            HTTPPostJSON(destURL, "", "GET", postCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text strictly between the first startStr and the first endStr. It returns an
     * empty string when either is missing, when endStr first occurs before startStr, or when
     * startStr sits at index 0. For example, "xx[ab]" with "[" and "]" gives fromIndex 2 and
     * afterIndex 5, so substring(3, 5) is "ab".
     */
    public String subString(String message, String startStr, String endStr) {
        int fromIndex = message.indexOf(startStr);
        int afterIndex = message.indexOf(endStr);
        String outStr = "";
        // indexOf returns -1 for a missing string, which the positive-index tests reject.
        if(afterIndex > fromIndex && afterIndex > 0 && fromIndex > 0) {
            outStr += message.substring(fromIndex + startStr.length(), afterIndex);
        }
        return outStr;
    }
}
