// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The third-party data servers: the company list and the daily price history
 * (fpts.com.vn), and the research page of one stock (vcbs.com.vn), all from the held quotes.
 *
 * Each stock's and index's history is held from its first request: {@link #DAYS} trading days
 * (Monday to Friday) walked back from the reference price, which is the previous day's close; the
 * last row is today's and follows the held quote (open = reference, close = price, volume).
 * The research figures come from research.csv beside this class, the held price and history.
 */
public final class DataApi {
    /** Trading days held before today. */
    static final int DAYS = 499;

    /** Per symbol: the closes and volumes of the days before today, oldest first. */
    private static final class History {
        final double[] closes = new double[DAYS];
        final long[] volumes = new long[DAYS];
    }

    private final BackEnd backEnd;
    private final Map<String, History> histories = new HashMap<>();
    private final Map<String, long[]> research = new HashMap<>();

    private DataApi(BackEnd backEnd) {
        this.backEnd = backEnd;
        InputStream in = DataApi.class.getResourceAsStream("research.csv");
        if (in == null) {
            throw new IllegalStateException("research.csv is missing beside server.DataApi");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",");
                long[] figures = new long[f.length - 1];
                for (int i = 1; i < f.length; i++) {
                    figures[i - 1] = Long.parseLong(f[i].trim());
                }
                research.put(f[0].trim(), figures);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void install(BackEnd backEnd) {
        DataApi api = new DataApi(backEnd);
        backEnd.routeOpen("GET", "/data.ashx", api::companies);
        backEnd.routeOpen("GET", "/dc/history", api::history);
        backEnd.routeOpen("GET", "/vn/Research/Index/0", api::researchPage);
    }

    /** ?s=company_name: every held stock as {stock_code, name, Ex} with Ex HO / HA / UP. */
    private BackEnd.Reply companies(BackEnd.Request request) {
        if (!"company_name".equals(request.query.get("s"))) {
            throw BackEnd.fail(400, "unknown list");
        }
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Quotes.Quote q : backEnd.quotes.all()) {
            String ex = q.market.equals("HSX") ? "HO" : q.market.equals("HNX") ? "HA" : q.market.equals("UPCOM") ? "UP" : null;
            if (ex != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("stock_code", q.symbol);
                row.put("name", q.name);
                row.put("Ex", ex);
                reply.add(row);
            }
        }
        return BackEnd.Reply.json(reply);
    }

    /**
     * ?s=SYM or ?s=XINDEX (VNINDEX, HNXINDEX, UPCOMINDEX, VN30INDEX): rows of
     * [date, open, high, low, close, volume], oldest first; [] for a symbol the server doesn't hold.
     */
    private BackEnd.Reply history(BackEnd.Request request) {
        String s = request.query.get("s");
        if (s == null || s.isBlank()) {
            throw BackEnd.fail(400, "s is needed");
        }
        Quotes.Quote q = quoteOf(s.trim().toUpperCase(Locale.ROOT));
        return BackEnd.Reply.json(q == null ? List.of() : rows(q));
    }

    /** A stock by its symbol, or an index by its symbol followed by INDEX. */
    private Quotes.Quote quoteOf(String s) {
        Quotes.Quote q = backEnd.quotes.get(s);
        if (q != null && !q.market.equals("INDEX")) {
            return q;
        }
        if (s.endsWith("INDEX")) {
            q = backEnd.quotes.get(s.substring(0, s.length() - 5));
            if (q != null && q.market.equals("INDEX")) {
                return q;
            }
        }
        return null;
    }

    private History held(Quotes.Quote q) {
        return histories.computeIfAbsent(q.symbol, k -> {
            History h = new History();
            Random random = new Random(q.symbol.hashCode());
            double close = q.reference;
            for (int i = DAYS - 1; i >= 0; i--) {
                h.closes[i] = Quotes.round(close);
                h.volumes[i] = Math.round(q.volume * (0.5 + random.nextDouble()));
                // the day before closed so that this day's change was within +-2 %
                close = close / (1 + (random.nextDouble() - 0.5) * 0.04);
            }
            return h;
        });
    }

    /** The trading day of today (the last weekday on or before the server's date), then those before. */
    private List<LocalDate> tradingDays(int count) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate day = backEnd.now().toLocalDate();
        while (days.size() < count) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(0, day);
            }
            day = day.minusDays(1);
        }
        return days;
    }

    private List<List<Object>> rows(Quotes.Quote q) {
        History h = held(q);
        List<LocalDate> days = tradingDays(DAYS + 1);
        List<List<Object>> rows = new ArrayList<>();
        double open = h.closes[0];
        for (int i = 0; i <= DAYS; i++) {
            double close = i < DAYS ? h.closes[i] : q.price;
            long volume = i < DAYS ? h.volumes[i] : q.volume;
            rows.add(List.of(days.get(i).toString(), open, Math.max(open, close), Math.min(open, close), close, volume));
            open = close;
        }
        return rows;
    }

    /**
     * ?stocksymbol=SYM: an HTML table whose rows carry the labels the app looks for
     * and the figures in Vietnamese number form (1.234.567,5). A symbol without figures gets the
     * page without the table.
     */
    private BackEnd.Reply researchPage(BackEnd.Request request) {
        String symbol = request.query.getOrDefault("stocksymbol", "").trim().toUpperCase(Locale.ROOT);
        Quotes.Quote q = quoteOf(symbol);
        long[] f = research.get(symbol);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(symbol).append("</title></head>\n<body>\n");
        if (q != null && f != null) {
            double high = q.price, low = q.price;
            History h = held(q);
            for (int i = DAYS - 249; i < DAYS; i++) {
                high = Math.max(high, h.closes[i]);
                low = Math.min(low, h.closes[i]);
            }
            html.append("<table class=\"info\">\n");
            row(html, "KLCP đang ni&#234;m yết", vn(f[0], 0));
            row(html, "KLCP đang lưu h&#224;nh", vn(f[1], 0));
            row(html, "Vốn h&#243;a thị trường", vn(f[1] * q.price / 1e6, 1));
            row(html, "Gi&#225; trị cổ tức gần nhất", vn(f[2], 0));
            row(html, "Gi&#225; trị cao nhất 52 tuần", vn(high * 1000, 0));
            row(html, "Gi&#225; trị thấp nhất 52 tuần", vn(low * 1000, 0));
            row(html, "EPS cơ bản", vn(f[3], 0));
            row(html, "EPS pha lo&#227;ng", vn(f[4], 0));
            row(html, "P/E", vn(q.price * 1000 / f[3], 2));
            html.append("</table>\n");
        }
        html.append("</body></html>\n");
        return new BackEnd.Reply(200, html.toString(), "text/html; charset=utf-8");
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>\n");
    }

    /** Dots group the thousands and a comma marks the decimals: 1234567.5 gives 1.234.567,5. */
    static String vn(double value, int decimals) {
        return String.format(Locale.US, "%,." + decimals + "f", value).replace(',', '#').replace('.', ',').replace('#', '.');
    }
}
