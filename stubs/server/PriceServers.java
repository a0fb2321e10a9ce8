// Part of the stand-in for the app's back end: the two third-party price servers (VCBS and stockprice.vn).
package server;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The price servers the boards read, served from the held quotes and needing no
 * account: POST /PriceBoard/Acc/amw answers in the VCBS JSON form, POST /v5.0.0/f/df.asmx/dom in
 * stockprice.vn's text records.
 */
final class PriceServers {
    /** The indexes in the order VCBS lists them: symbol in quotes.csv, stockprice.vn's code, the market counted. */
    private static final String[][] INDEXES = {{"VN", "VNINDEX", "HSX"}, {"HNX", "HNXINDEX", "HNX"},
            {"UPCOM", "UPCOMINDEX", "UPCOM"}, {"VN30", "VN30INDEX", "HSX"}};

    private final BackEnd backEnd;
    private final Quotes quotes;

    private PriceServers(BackEnd backEnd) {
        this.backEnd = backEnd;
        this.quotes = backEnd.quotes;
    }

    static void install(BackEnd backEnd) {
        PriceServers servers = new PriceServers(backEnd);
        backEnd.routeOpen("POST", "/PriceBoard/Acc/amw", servers::vcbs);
        backEnd.routeOpen("POST", "/v5.0.0/f/df.asmx/dom", servers::stockPrice);
    }

    /** The session by the server's clock (Mon-Fri): PRE-OPEN, CONT, BREAK, PRE-CLOSE, RUN-OFF, else CLOSED. */
    static String session(LocalDateTime now) {
        if (now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return "CLOSED";
        }
        int minute = now.getHour() * 60 + now.getMinute();
        if (minute < 9 * 60) {
            return "CLOSED";
        } else if (minute < 9 * 60 + 15) {
            return "PRE-OPEN";
        } else if (minute < 11 * 60 + 30) {
            return "CONT";
        } else if (minute < 13 * 60) {
            return "BREAK";
        } else if (minute < 14 * 60 + 30) {
            return "CONT";
        } else if (minute < 14 * 60 + 45) {
            return "PRE-CLOSE";
        } else if (minute < 15 * 60) {
            return "RUN-OFF";
        }
        return "CLOSED";
    }

    // ---------------------------------------------------------------- VCBS

    /**
     * {"selectedStocks": "AAA,BBB", "criteriaId": "-11" | "-12" | "-13" (HSX, HNX, UPCOM) or "-2" | "0" (the
     * selected stocks), ...}: {"pb": {"f": [stock...]}, "mi": [[index]...]}, all of them each time. Prices
     * in thousand VND, volumes in lots of 10 shares, value in VND.
     */
    private BackEnd.Reply vcbs(BackEnd.Request request) {
        String criteria = request.string("criteriaId").trim();
        synchronized (quotes) {
            List<Quotes.Quote> stocks;
            switch (criteria) {
                case "-11": stocks = quotes.market("HSX"); break;
                case "-12": stocks = quotes.market("HNX"); break;
                case "-13": stocks = quotes.market("UPCOM"); break;
                case "-2":
                case "0": stocks = selected(request.optString("selectedStocks", "").split(",")); break;
                default: throw BackEnd.fail(400, "unknown criteriaId " + criteria);
            }
            List<Object> f = new ArrayList<>();
            for (Quotes.Quote q : stocks) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("SB", q.symbol);
                s.put("RE", plain(q.reference));
                s.put("FL", plain(q.floor()));
                s.put("CL", plain(q.ceiling()));
                s.put("CP", plain(q.price));
                s.put("CV", lots(q.lastVolume));
                for (int i = 0; i < 3; i++) {
                    s.put("B" + (i + 1), plain(q.bid(i)));
                    s.put("V" + (i + 1), lots(q.bidVolume(i)));
                }
                for (int i = 0; i < 3; i++) {
                    s.put("S" + (i + 1), plain(q.ask(i)));
                    s.put("U" + (i + 1), lots(q.askVolume(i)));
                }
                s.put("HI", plain(q.high));
                s.put("LO", plain(q.low));
                s.put("TT", lots(q.volume));
                s.put("TV", Long.toString(Math.round(q.value)));
                s.put("FB", lots(q.foreignBuy));
                s.put("FS", lots(q.foreignSell));
                f.add(s);
            }
            String session = session(backEnd.now());
            List<Object> mi = new ArrayList<>();
            for (String[] index : INDEXES) {
                Quotes.Quote q = quotes.get(index[0]);
                Counts c = new Counts(quotes.market(index[2]));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("e", plain(q.price));
                m.put("f", plain(q.change()));
                m.put("i", Long.toString(c.volume));
                m.put("j", plain(c.value / 1e9));
                m.put("k", Long.toString(c.up));
                m.put("m", Long.toString(c.same));
                m.put("l", Long.toString(c.down));
                m.put("n", session);
                mi.add(List.of(m));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("pb", Map.of("f", f));
            reply.put("mi", mi);
            return BackEnd.Reply.json(reply);
        }
    }

    private static String lots(long shares) {
        return Long.toString(shares / 10);
    }

    // ---------------------------------------------------------------- stockprice.vn

    /**
     * {"acts": [{"A": "8", "P": [market, since]}, {"A": "4", "P": [since]}]} ("A": "c" and a list of symbols
     * for those stocks): {"d": [[sequence, stocks], [sequence, indexes]]}. The stocks are full records when
     * since is 0 or none of them changed after it, else change records ("SYM|f^v|...") of those that did; a
     * reply without stocks leaves the text out. The indexes are always full records. Prices in VND, volumes
     * in shares, index points and changes ×100.
     */
    @SuppressWarnings("unchecked")
    private BackEnd.Reply stockPrice(BackEnd.Request request) {
        List<Object> params;
        try {
            params = (List<Object>) ((Map<String, Object>) ((List<Object>) request.json().get("acts")).get(0)).get("P");
        } catch (RuntimeException e) {
            throw BackEnd.fail(400, "acts[0].P is needed");
        }
        if (params == null || params.size() < 2 || !(params.get(1) instanceof Number)) {
            throw BackEnd.fail(400, "acts[0].P must be [market or symbols, sequence]");
        }
        long since = ((Number) params.get(1)).longValue();
        synchronized (quotes) {
            List<Quotes.Quote> stocks;
            if (params.get(0) instanceof List) {
                List<String> symbols = new ArrayList<>();
                for (Object symbol : (List<Object>) params.get(0)) {
                    symbols.add(String.valueOf(symbol));
                }
                stocks = selected(symbols.toArray(new String[0]));
            } else {
                String market = String.valueOf(params.get(0));
                if (!market.equals("HSX") && !market.equals("HNX") && !market.equals("UPCOM")) {
                    throw BackEnd.fail(400, "unknown market " + market);
                }
                stocks = quotes.market(market);
            }
            List<Quotes.Quote> changed = new ArrayList<>();
            for (Quotes.Quote q : stocks) {
                if (since > 0 && q.changed > since) {
                    changed.add(q);
                }
            }
            List<String> records = new ArrayList<>();
            if (changed.isEmpty()) {
                for (Quotes.Quote q : stocks) {
                    records.add(String.join("|", q.symbol, vnd(q.reference), vnd(q.floor()), vnd(q.ceiling()),
                            Long.toString(q.volume), Long.toString(Math.round(q.value)), vnd(q.price), "0",
                            Long.toString(q.lastVolume), "0", book(q, true), "0", vnd(q.high), vnd(q.low), q.market,
                            Long.toString(q.foreignBuy), Long.toString(q.foreignSell)));
                }
            } else {
                for (Quotes.Quote q : changed) {
                    records.add(q.symbol + "|4^" + q.volume + "|5^" + Math.round(q.value) + "|6^" + vnd(q.price)
                            + "|8^" + q.lastVolume + "|" + book(q, false) + "|23^" + vnd(q.high) + "|24^" + vnd(q.low));
                }
            }
            long sequence = quotes.sequence();
            List<Object> trades = new ArrayList<>();
            trades.add(records.isEmpty() ? List.of(sequence) : List.of(sequence, String.join("#", records)));
            trades.add(List.of(sequence, indexRecords()));
            return BackEnd.Reply.json(Map.of("d", trades));
        }
    }

    /** The three bids then the three asks as "price|volume|...", or as change items "10^p|11^v|..." when not full. */
    private static String book(Quotes.Quote q, boolean full) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            String price = vnd(i < 3 ? q.bid(i) : q.ask(i - 3));
            String volume = Long.toString(i < 3 ? q.bidVolume(i) : q.askVolume(i - 3));
            if (full) {
                items.add(price);
                items.add(volume);
            } else {
                items.add((10 + 2 * i) + "^" + price);
                items.add((11 + 2 * i) + "^" + volume);
            }
        }
        return String.join("|", items);
    }

    private String indexRecords() {
        String session = session(backEnd.now());
        List<String> records = new ArrayList<>();
        for (String[] index : INDEXES) {
            Quotes.Quote q = quotes.get(index[0]);
            Counts c = new Counts(quotes.market(index[2]));
            records.add(String.join("|", index[1], "0", Long.toString(Math.round(q.price * 100)),
                    Long.toString(Math.round(q.change() * 100)), "0", plain(c.volume / 1e6), plain(c.value / 1e9),
                    Long.toString(c.up), Long.toString(c.same), Long.toString(c.down), session,
                    Long.toString(c.ceiling), Long.toString(c.floor), Long.toString(c.inactive)));
        }
        return String.join("#", records);
    }

    private static String vnd(double thousands) {
        return Long.toString(Math.round(thousands * 1000));
    }

    // ---------------------------------------------------------------- shared

    /** The held stocks among the symbols, in their order; unknown symbols and indexes are left out. */
    private List<Quotes.Quote> selected(String[] symbols) {
        List<Quotes.Quote> list = new ArrayList<>();
        for (String symbol : symbols) {
            Quotes.Quote q = quotes.get(symbol.trim());
            if (q != null && !q.market.equals("INDEX") && !list.contains(q)) {
                list.add(q);
            }
        }
        return list;
    }

    /** A number with at most two decimals, without trailing zeros or exponent. */
    static String plain(double value) {
        return BigDecimal.valueOf(Quotes.round(value)).stripTrailingZeros().toPlainString();
    }

    /** What an index line counts over its market's stocks. */
    private static final class Counts {
        long up, same, down, ceiling, floor, inactive, volume;
        double value;

        Counts(List<Quotes.Quote> stocks) {
            for (Quotes.Quote q : stocks) {
                if (q.price > q.reference) {
                    up++;
                } else if (q.price < q.reference) {
                    down++;
                } else {
                    same++;
                }
                if (q.price >= q.ceiling()) {
                    ceiling++;
                } else if (q.price <= q.floor()) {
                    floor++;
                }
                if (q.volume == 0) {
                    inactive++;
                }
                volume += q.volume;
                value += q.value;
            }
        }
    }
}
