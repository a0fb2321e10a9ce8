// Part of the stand-in for the app's back end: the price board's own paths and the price servers.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The price source selector, the VN30 futures board and the world markets, from the
 * held quotes; it also installs the third-party price servers ({@link PriceServers}).
 */
public final class MarketApi {
    /** The world-market paths, by group: indexes, futures, bonds, ETFs. */
    private static final String[] WORLD_PATHS = {"getworldindexes", "getworldfutures", "getworldbonds", "getworldetfs"};

    private final BackEnd backEnd;

    private MarketApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        MarketApi api = new MarketApi(backEnd);
        backEnd.route("GET", "/api/Market/priceboardapisource", api::apiSource);
        backEnd.route("GET", "/api/Market/getfuturestocks", api::futures);
        for (int i = 0; i < WORLD_PATHS.length; i++) {
            final int group = i;
            backEnd.route("GET", "/api/Market/" + WORLD_PATHS[i], request -> api.world(group));
        }
        PriceServers.install(backEnd);
    }

    /** The bare integer the client parses: which price server's format the boards read. */
    private BackEnd.Reply apiSource(BackEnd.Request request) {
        return new BackEnd.Reply(200, Integer.toString(backEnd.priceBoardApiSource), "text/plain; charset=utf-8");
    }

    /** The contracts: every value as text, prices ×100, maturity yyyyMMdd, the session as status. */
    private BackEnd.Reply futures(BackEnd.Request request) {
        String session = PriceServers.session(backEnd.now());
        List<Object> reply = new ArrayList<>();
        synchronized (backEnd.quotes) {
            for (Quotes.Quote q : backEnd.quotes.futures()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("stockName", q.symbol);
                m.put("doneDate", q.maturity);
                m.put("refPrice", hundredths(q.reference));
                m.put("floorPrice", hundredths(q.floor()));
                m.put("ceilPrice", hundredths(q.ceiling()));
                m.put("lastPrice", hundredths(q.price));
                m.put("lastQualtity", Long.toString(q.lastVolume));
                for (int i = 0; i < 3; i++) {
                    m.put("buy" + (i + 1) + "Price", hundredths(q.bid(i)));
                    m.put("buy" + (i + 1) + "Qualtity", Long.toString(q.bidVolume(i)));
                    m.put("sell" + (i + 1) + "Price", hundredths(q.ask(i)));
                    m.put("sell" + (i + 1) + "Qualtity", Long.toString(q.askVolume(i)));
                }
                m.put("highestPrice", hundredths(q.high));
                m.put("lowestPrice", hundredths(q.low));
                m.put("openPrice", hundredths(q.open));
                m.put("closedPrice", session.equals("CLOSED") ? hundredths(q.price) : "0");
                m.put("totalTradedQualtity", Long.toString(q.volume));
                m.put("totalAgreedQualtity", "0");
                m.put("foreignBuyQualtity", Long.toString(q.foreignBuy));
                m.put("foreignSellQualtity", Long.toString(q.foreignSell));
                m.put("openQualtity", Long.toString(q.openInterest));
                m.put("change", Long.toString(q.openInterestChange));
                m.put("status", session);
                m.put("controlCode", session.equals("PRE-OPEN") ? "P" : session.equals("PRE-CLOSE") ? "A" : "");
                reply.add(m);
            }
        }
        return BackEnd.Reply.json(reply);
    }

    private static String hundredths(double points) {
        return Long.toString(Math.round(points * 100));
    }

    /** One group's quotes: shortName, last, change, previous_day_closing, last_time, exchange, realTime. */
    private BackEnd.Reply world(int group) {
        List<Object> reply = new ArrayList<>();
        synchronized (backEnd.quotes) {
            for (Quotes.WorldQuote w : backEnd.quotes.world(group)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("shortName", w.shortName);
                m.put("last", w.last);
                m.put("change", w.change());
                m.put("previous_day_closing", w.previous);
                m.put("last_time", w.lastTime);
                m.put("exchange", w.exchange);
                m.put("realTime", w.realTime);
                reply.add(m);
            }
        }
        return BackEnd.Reply.json(reply);
    }
}
